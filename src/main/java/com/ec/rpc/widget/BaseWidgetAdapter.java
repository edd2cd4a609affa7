package com.ec.rpc.widget;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The data of an embedded widget: its JSON data set and the image lists its gallery controller
 * fills from it (each entry a String[] of {url, local path}): the images of a single gallery, its
 * thumbnails, and the back and front images of a split gallery, with the gallery's hotspots.
 */
public abstract class BaseWidgetAdapter {

	private JSONObject mDataSet;
	private final ArrayList<String[]> mImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mThumbImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mBackGalleryImageUrlList = new ArrayList<String[]>();
	private final ArrayList<String[]> mFrontGalleryImageUrlList = new ArrayList<String[]>();
	private String mGalleryHotspot = "";

	/** Takes the widget's data; the image lists start again empty for the new data. */
	public void registerDataSet(JSONObject dataSet) {
		mDataSet = dataSet;
		mImageUrlList.clear();
		mThumbImageUrlList.clear();
		mBackGalleryImageUrlList.clear();
		mFrontGalleryImageUrlList.clear();
		mGalleryHotspot = "";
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

	public ArrayList<String[]> getBackGalleryImageUrlList() {
		return mBackGalleryImageUrlList;
	}

	public ArrayList<String[]> getFrontGalleryImageUrlList() {
		return mFrontGalleryImageUrlList;
	}

	public void setGalleryHotspots(String galleryHotspot) {
		mGalleryHotspot = galleryHotspot;
	}

	public String getgalleryHotspot() {
		return mGalleryHotspot;
	}
}
