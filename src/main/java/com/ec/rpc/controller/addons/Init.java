/*
 * Base class for addons, giving lifecycle hooks that subclasses override; the defaults do nothing
 * or return true, "" or false. The three-argument constructor stores the namespace and addon id,
 * resolves model_name and then calls on_init. Because on_init runs from this constructor, an
 * override runs before the subclass constructor body. The Context constructor sets nothing.
 */
package com.ec.rpc.controller.addons;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.ec.rpc.core.data.DbUtil;
import com.selravik.catalogue.android.FreeScrollView;

public class Init {
	public String namespace;
	public static int catalogue_id;
	public int addon_id;

	public Init(Context cntx) {

	}

	public Init(String namespace, int catalogue_id, int addon_id) {

		this.namespace = namespace;
		// catalogue_id is static, so every addon sees the value from the most recently constructed
		// one.
		Init.catalogue_id = catalogue_id;
		this.addon_id = addon_id;
		this.model_name = DbUtil.getModelname(namespace);
		this.on_init();
	}

	public boolean can_change_stage() {

		return true;
	}

	public boolean can_change_stage_to(FreeScrollView current, FreeScrollView next) {

		return true;
	}

	public boolean cell_can_change_stage_to(FreeScrollView current,
			FreeScrollView next) {

		return true;
	}

	public void on_load() {

	}

	public void on_init() {

	}

	public void on_data_load() {

	}

	public String data_onload_condition() {

		return "";
	}

	public void do_cell_data_load() {

	}

	public String cell_data_onload_condition() {

		return "";
	}

	public void on_cell_show(int cell_id) {

	}

	public void on_cell_tap(int cell_id) {

	}

	public void on_cell_touch(int cell_id) {

	}

	public void on_cell_scroll(int cell_id) {

	}

	public void on_zoom_start(int cell_id) {

	}

	public void on_zoom_stop(int cell_id) {

	}

	public void on_zoom_view_draw(int cell_id) {

	}

	public void on_zoom_view_loaded(int cell_id) {

	}

	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {

		return false;
	}

	public String model_name;

	public void onConfigurationChanged(Configuration newConfig) {

	}

}
