/*
 * Init addon that stores its namespace and looks up the model name for it during construction; its
 * action-button setup and cell-show hook do nothing.
 */
package com.ec.rpc.controller.addons;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ec.rpc.core.data.DbUtil;

import java.io.IOException;

public class Basic extends Init {
	boolean ruuning_status = false;
	static EditText go_text = null;
	public static int count = 0;
	public static Dialog dialog = null;
	public static View myview = null;
	public String model_name;
	public String namespace;
	public static Button navigationGoto;
	public static Button navigationGoto_land;

	/**
	 * Init receives the arguments first; the model name is then resolved from the namespace with
	 * DbUtil, and get_action_button runs last.
	 */
	public Basic(String namespace, int cat_id, int addon_id) throws IOException {
		super(namespace, cat_id, addon_id);
		this.namespace = namespace;
		this.model_name = DbUtil.getModelname(this.namespace);
		get_action_button();

	}

	private void get_action_button() throws IOException {

	}

	@Override
	public void on_cell_show(int position) {

	}

}
