package com.ec.rpc.widget;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * A list adapter of thumbnails whose cell size and click listener the gallery sets.
 */
public abstract class ThumbNailAdapter extends BaseAdapter {

	public abstract void setWidth(int width);

	public abstract void setHeight(int height);

	public abstract void setImageClickListener(View.OnClickListener onClickListener);
}
