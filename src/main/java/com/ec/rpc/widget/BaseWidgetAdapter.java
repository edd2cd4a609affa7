package com.ec.rpc.widget;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The data of an embedded gallery widget: the hotspot's JSON data set, and the image lists and
 * hotspot JSON the gallery controllers fill from it. Each entry of an image list is
 * {server path, local path}.
 */
public abstract class BaseWidgetAdapter {

	private JSONObject mDataSet;
	private String mGalleryHotspot = "";
	private final ArrayList<String[]> mImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mThumbImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mFrontGalleryImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mBackGalleryImageUrlList = new ArrayList<String[]>();

	public void registerDataSet(JSONObject dataSet) {
		mDataSet = dataSet;
	}

	public JSONObject getDataSet() {
		return mDataSet;
	}

	public ArrayList<String[]> getImageUrlList() {
		return mImageUrlList;
	}

	public ArrayList<String[]> getThumbImageUrlList() {
		return mThumbImageUrlList;
	}

	public ArrayList<String[]> getFrontGalleryImageUrlList() {
		return mFrontGalleryImageUrlList;
	}

	public ArrayList<String[]> getBackGalleryImageUrlList() {
		return mBackGalleryImageUrlList;
	}

	public void setGalleryHotspots(String galleryHotspot) {
		mGalleryHotspot = galleryHotspot;
	}

	public String getgalleryHotspot() {
		return mGalleryHotspot;
	}
}
