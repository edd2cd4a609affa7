/*
 * A scroll view that loads cell images for the pager's current catalogue through FileManager.
 * Thumbnail and zoom lookups take a cell index; a missing drawable is logged but still returned.
 * init clears the cache after the parent's initialisation.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ECMatrix;

public class CatalogueGridView extends ECScrollView {

	public CatalogueGridView(Context context) {
		super(context);
	}

	public CatalogueGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogueGridView(Context context, ECMatrix mx) {
		super(context);
		// The matrix is applied only after base construction has finished.
		this.initWithMatrix(mx);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public BitmapDrawable getThumbImage(int i) {
		BitmapDrawable bd = FileManager.getCellThumbImage(FreeScrollView.pager.catalougeId, i, getContext());
		if (bd == null) {
			Logger.log("Drawable is null for thumb");
		}
		return bd;
	}

	public BitmapDrawable getZoomImage(int i) {
		BitmapDrawable bd = FileManager.getCellZoomImage(FreeScrollView.pager.catalougeId, i, getContext());
		// A zoom drawable that exists but holds no bitmap is logged as missing too, yet it is
		// still returned.
		if (bd == null || bd.getBitmap() == null) {
			Logger.log("Drawable is null for zoom");
		}
		return bd;
	}

	public void init(){
		super.init();
		clearCache();
	}
}
