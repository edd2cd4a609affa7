/*
 * Acts as one process-wide holder for the search screen's views, the current activity, the result
 * adapter and the catalogue id. Through it, separate search classes share these objects via plain
 * getters and setters. Each getter returns null, or 0 for the id, until its setter has run, and a
 * value stays until it is replaced. getMinimumChar reads ViewManager each time instead of storing
 * anything.
 */
package com.ec.rpc.search;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.core.view.ViewManager;

public class ValueCollection {

	private ImageView backImage, top_close_image, closeImag;
	private EditText suggestEdit;
	private TextView searchResult;
	private ListView suggestList;
	private RelativeLayout headerLayout, closeLayout, topbarLayout;
	ListAdapter adapter;
	private View footerView;
	/**
	 * The single shared instance, created on first getInstance call.
	 */
	private static ValueCollection getterSetter;
	private Activity activity;
	/**
	 * Defaults to 0 until setCatalogueID is called.
	 */
	private int catalogueID;

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity act) {
		this.activity = act;
	}

	private ValueCollection() {

	}

	/**
	 * The first call creates the instance; every later call returns the same one.
	 */
	public static ValueCollection getInstance() {
		if (getterSetter == null) {
			getterSetter = new ValueCollection();
			return getterSetter;
		} else {
			return getterSetter;
		}

	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public View getFooterView() {
		return this.footerView;
	}

	public RelativeLayout getTopBarSearch() {
		return this.topbarLayout;
	}

	public void setTopBarSearch(RelativeLayout value) {
		this.topbarLayout = value;
	}

	public void setTopSearchBack(ImageView value) {
		this.backImage = value;
	}

	public ImageView getTopSearchback() {
		return this.backImage;
	}

	public void setTopSearchClose(ImageView value) {
		this.top_close_image = value;
	}

	public ImageView getTopSearchClose() {
		return this.top_close_image;
	}

	public void setCloseImag(ImageView value) {
		this.closeImag = value;
	}

	public ImageView getCloseImag() {
		return this.closeImag;
	}

	public void setSuggestEdit(EditText value) {
		this.suggestEdit = value;
	}

	public EditText getSuggestEdit() {
		return this.suggestEdit;
	}

	public void setSuggestList(ListView value) {
		this.suggestList = value;
	}

	public ListView getSuggestList() {
		return this.suggestList;
	}

	public void setSearchResult(TextView value) {
		this.searchResult = value;
		// Padding is applied as soon as the view is stored, so a null value throws here. The
		// padding is left 20, top 10, right 0 and bottom 10 pixels.
		this.searchResult.setPadding(20, 10, 0, 10);
	}

	public TextView getSearchResult() {
		return this.searchResult;
	}

	public void setHeaderLayout(RelativeLayout value) {
		this.headerLayout = value;
	}

	public RelativeLayout getHeaderLayout() {
		return this.headerLayout;
	}

	public void setCloseLayout(RelativeLayout value) {
		this.closeLayout = value;
	}

	public RelativeLayout getCloseLayout() {
		return this.closeLayout;
	}

	public void setResultAdapter(ListAdapter value) {
		this.adapter = value;
	}

	public ListAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Not cached; each call asks ViewManager again.
	 */
	public int getMinimumChar() {
        return ViewManager.getSearchMinChar();
	}

	public void setCatalogueID(int catalogueID) {
		this.catalogueID = catalogueID;
	}

	public int getCatalogueID() {
		return this.catalogueID;
	}

}
