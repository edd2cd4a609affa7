package com.ec.rpc.controller;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.ec.rpc.controller.addons.Init;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CatalogueCell {

	public int current_y = 0;
	private Bitmap mBitmap;
	/**
	 * Each instance keeps its own id, set by the constructor and read by data_load,
	 * unload and on_assert_loaded.
	 */
	public int cell_id;
	public int grid_id;
	public static boolean ctrl_flag = false;
	public static ArrayList<String> viewer_id_array = new ArrayList<String>();
	public static ArrayList<String> type_array = new ArrayList<String>();
	public static ArrayList<String> file_name_array = new ArrayList<String>();
	public Hashtable add_ons;
	public BaseModel model;
	public CatalogueController parent;
	private boolean longpressZoom = false;
	ProgressDialog prg;
	public Object delegate; // receives the cataloguecell_on_* events
	public CatalogueCellStages cell_stage;

	public CatalogueCell() {

	}

	public CatalogueCell(int cell_id) {
		this.cell_id = cell_id;
	}

	@SuppressWarnings("unchecked")
	public CatalogueCell(int cell_id, int grid_id, Hashtable add_ons,
			CatalogueController parent, Object delegate) throws Exception {
		this.cell_id = cell_id;
		this.grid_id = grid_id;
		this.add_ons = add_ons;
		this.parent = parent;
		this.model = null;
		this.delegate = delegate;
		// Starting from begin, change_stage(init) moves to data_load and calls it. Its callback
		// moves to assert_load, whose loader shows the cell.
		this.cell_stage = CatalogueCellStages.begin;
		this.change_stage(CatalogueCellStages.init);
	}

	// **********************************EVENT
	// HANDLING STARTS****************************************//

	/**
	 * used to check whether to allow to change stage or not
	 * 
	 * @param to_stage
	 * @return boolean
	 */
	private boolean cell_can_change_stage(CatalogueCellStages to_stage) {
		if (to_stage.ordinal() < CatalogueCellStages.addons_data_load
				.ordinal()) {
		}
		// other stage limit controls goes here

		return true;
	}

	/**
	 * used to change stage of the cell
	 * 
	 * @param to_stage
	 */
	@SuppressWarnings("unchecked")
	private void change_stage(CatalogueCellStages to_stage) throws Exception {
		Logger.log("Catalogue Cell Stage : change_stage(" + to_stage.name()
				+ ")");
		change_stage(to_stage, new Hashtable());
	}

	/**
	 * used to change stage of the cell with some parameters; the method
	 * named after the next stage is invoked by reflection
	 * 
	 * @param to_stage
	 * @param params
	 */
	private void change_stage(CatalogueCellStages to_stage, Hashtable params)
			throws Exception {
		CatalogueCellStages next_stage = to_stage;
		// The last stage has no successor, so change_stage(load) leaves next_stage equal to
		// to_stage and does nothing.
		if (to_stage.ordinal() < CatalogueCellStages.values().length - 1) {
			next_stage = CatalogueCellStages.values()[to_stage.ordinal() + 1];
		}

		if (cell_can_change_stage(to_stage) && !next_stage.equals(to_stage)) {
			cell_stage = next_stage;
			// Both events get the same params table, stage_change first; with no delegate they are
			// dropped.
			triger_event("cataloguecell_on_stage_change", params);
			triger_event("cataloguecell_on_" + cell_stage.name(), params);

			Class[] args = new Class[0];
			// getMethod finds only public methods, so each stage name must match a public no-arg
			// method here. Otherwise NoSuchMethodException is thrown; errors inside the method
			// arrive as InvocationTargetException.
			this.getClass().getMethod(cell_stage.name(), args).invoke(this);
		}
	}

	/**
	 * used to triger any event passing some parameters
	 * 
	 * @param event
	 * @param params
	 */
	private void triger_event(String event, Hashtable params) {
		if (delegate != null) {
			CallbackProxy callback = new CallbackProxy(delegate, event);
			callback.call(params);
		}
	}

	// **********************************EVENT
	// HANDLING ENDS****************************************//

	// ******************************LIFE CYCLE
	// METHODS****************************************//
	/**
	 * used to load add-ons data
	 */
	@SuppressWarnings("unchecked")
	public void addons_data_load() throws Exception {
		Logger.log("Catalogue Cell Stage : addons_data_load()");
		Enumeration em = add_ons.keys();
		while (em.hasMoreElements()) {
			// Every add-on value must be an Init or the cast throws ClassCastException.
			Init addon = (Init) add_ons.get(em.nextElement());
			addon.do_cell_data_load();
		}
		// Moves to load, which calls load().
		this.change_stage(CatalogueCellStages.addons_data_load);
	}

	/**
	 * used to load assets for the cell
	 */
	public void assert_load() throws Exception {
		// invoke on_assert_loaded
		Logger.log("Catalogue Cell Stage : assert_load()");
		this.on_assert_loaded(null);
	}

	/**
	 * used to load all data for the cell
	 */
	@SuppressWarnings("unchecked")
	public void data_load() throws Exception {
		Logger.log("Catalogue Controller Stage : data_load()");
		String related = "CellSource";
		Enumeration em = add_ons.keys();
		String m = "";
		while (em.hasMoreElements()) {
			Init addon = (Init) add_ons.get(em.nextElement());
			m = addon.cell_data_onload_condition();
			// A null condition throws NullPointerException here. Add-ons returning A and B give
			// "CellSource,A,,B," with segments in Hashtable key order.
			if (m.length() > 0) {
				related += "," + m + ",";
			}
		}
		model = new BaseModel("eccatalogues.Cell", "Cell");
		Hashtable params = new Hashtable();
		params.put("f", "id=" + cell_id);
		params.put("r", related);
		model.filter(params, new CallbackProxy(this, "on_data_loaded"));
	}

	/**
	 * used after data load completed
	 */
	public void on_data_loaded(Object result) throws Exception {
		// invoke change_stage
		Logger.log("Catalogue Cell Stage : on_data_loaded()");
		this.change_stage(CatalogueCellStages.data_load);
	}

	/**
	 * used after assets load completed; starts the download if the
	 * catalogue is not fully downloaded and shows the cell
	 */
	@SuppressWarnings("unchecked")
	public void on_assert_loaded(Object event_params) throws Exception {
		Logger.log("Catalogue Cell Stage : on_assert_loaded()");

		// Any status other than exactly 100 starts a download.
		if (Home.getDownlodedStatus(parent.catalogue_id) != 100) {
			Logger.log("Catalogue Controller Stage : begin_download()");
			parent.begin_download();
		}
		// A center of 0 lets every cell fire show; otherwise only the centred cell does.
		if (parent.current_cell.center == 0
				|| cell_id == parent.current_cell.center) {
			parent.fireForCell(
					"show",
					Utils.createHashTable("id", cell_id + ""));
		}
	}

	/**
	 * load the cell on memory
	 */
	public void load() throws Exception {
		change_stage(CatalogueCellStages.load);
	}

	/**
	 * unload the cell from memory
	 */
	public void unload() {
		View view = parent.content_holder.findViewById(cell_id);
		parent.content_holder.removeView(view);
	}

	/**
	 * used to move cell based on parameters
	 * 
	 * @param y
	 */
	public void move_cell(int y, int cell_id) throws Exception {
	}

}
