package com.ec.rpc.widget;

import android.view.View;
import android.widget.BaseAdapter;

/** A list adapter of thumbnails whose size and click listener the owning gallery sets. */
public abstract class ThumbNailAdapter extends BaseAdapter {

	public abstract void setWidth(int w);

	public abstract void setHeight(int h);

	public abstract void setImageClickListener(View.OnClickListener onClickListener);
}
