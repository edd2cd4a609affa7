/*
 * Fills a grid with one RPCThumbImageView per cell reported by FreeScrollView.pager, loading each
 * thumbnail by position and labelling it with that position's page number.
 */
package com.rpc.ec.toc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.image.lazylist.ImageLoader;
import com.selravik.catalogue.android.FreeScrollView;

public class GridAdapter extends BaseAdapter {
	Context context;
    public  ImageLoader loader;
    RPCThumbImageView thumbViewObj ;

	
	/**
	 * Builds its own ImageLoader from the context for the thumbnails.
	 */
	public GridAdapter(Context cntx,ImageLoader loader) {
		context=cntx;
		this.loader=new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return FreeScrollView.pager.getCellSize();
	}

	/**
	 * Rows are addressed by position only; this returns null for every position, and getItemId
	 * returns 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused; image, page number and favourite icon are set for this
		// position either way.
		if (convertView == null) { 
			// The RTL flag is applied only when a view is created, so a recycled view keeps the
			// direction it was built with.
			thumbViewObj = new RPCThumbImageView(context, FreeScrollView.pager.isRtl);
        } else {
        	thumbViewObj = (RPCThumbImageView) convertView;
        }
		
		loader.DisplayImage(position, thumbViewObj.getThumbImage());
		thumbViewObj.setPageNumber(0, FreeScrollView.pager.getPageNo(position));
		thumbViewObj.setFavIconVisibility(View.VISIBLE);
		
		Logger.log("PageFragment Adapter Success");
        
        return thumbViewObj;
	}

}
