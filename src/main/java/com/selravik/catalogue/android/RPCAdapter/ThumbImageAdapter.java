/*
 * Backs a thumbnail strip in which each item is an image loaded through
 * FileManager.checkAndDownloadImage from a String pair. All items share one width and height and
 * one click listener. These are set through the constructor or the ThumbNailAdapter setters and
 * apply to items built after the change.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.ThumbNailAdapter;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;

public class ThumbImageAdapter extends ThumbNailAdapter {

    ArrayList<String[]> thumbGallery;

	FragmentManager mContext;
	int height = 0;
	int width = 0;
	
	View.OnClickListener onClick;

    public ThumbImageAdapter(FragmentManager fragmentManager, ArrayList<String[]> dataCollection, int h, int w) {
        this.mContext = fragmentManager;
        thumbGallery = dataCollection;
		height = h;
		width = w;
    }
    
    /**
     * Width and height stay 0 and the listener stays null until the setters run.
     */
    public ThumbImageAdapter(ArrayList<String[]> dataCollection) {
        thumbGallery = dataCollection;
    }


	@Override
	public void setWidth(int w) {
		width = w;
	}

	@Override
	public void setHeight(int h) {
		height = h;
	}

	@Override
	public void setImageClickListener(View.OnClickListener onClickListener) {
		onClick = onClickListener;
	}
	
	@Override
	public int getCount() {
		return thumbGallery.size();
	}

	@Override
	public Object getItem(int position) {
		return thumbGallery.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.embed_gallery_layout, null);
		LinearLayout thumbLayout = (LinearLayout) view
				.findViewById(R.id.thumb_layout);
		ImageView sImage = (ImageView) view.findViewById(R.id.enbeded_image);
		sImage.setImageDrawable(FileManager.checkAndDownloadImage(
                thumbGallery.get(position)[0],
                thumbGallery.get(position)[1]));
		// The outer layout is sized width by height, so with zero values an item takes no space.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				width, height);
		thumbLayout.setLayoutParams(buttonLayoutParams);
		// Every image shares the one listener. A null listener leaves the images without a click
		// action.
		sImage.setOnClickListener(onClick);
		// The freshly inflated image has not been laid out, so its own width and height log as 0.
		Logger.log("Adapter Image Width " + sImage.getWidth()
				+ " Image Height " + sImage.getHeight() + "  " + width + "  "
				+ height);
		return view;
	}
	
	 

}
