/*
 * Shows a seamless image collection as one image driven by a seek bar, with one bar position for
 * each entry of the source array. The fragment is built with newInstance(Context, String[]) and
 * its view is inflated in onCreateView. After that, the seek bar listener swaps the displayed
 * bitmap and the left and right end markers as the position moves. Each change is reported to the
 * hosting SeamlessCollection, as 1 at the last entry and 0 elsewhere, and the position is kept in
 * seekProgress for getChildProgress. The source array, content and resource id are stored in the
 * saved instance bundle so they survive recreation.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.SGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.SeemlessAdapter;
import com.selravik.catalogue.android.extend.SeamlessCollection;

import org.json.JSONObject;

public class SeamlessCollectionFragment extends Fragment {
    private String mContent = "???";
    private int mResId = -1;
    private Context mContext;
    /**
     * Assigned in onCreateView; setSliderLayoutParams and both listeners dereference it, so they
     * can run only after the view has been created.
     */
    public SGallery sGallery;
    /**
     * Last position reported by the seek bar listener. It is 0 until the bar first moves and is
     * not written to the saved bundle.
     */
    public int seekProgress = 0;
    /**
     * Source strings in seek bar order: index n is the image shown at progress n.
     */
    private String[] sourcePath;
    private static final String KEY_CONTENT = "GalleryFragment";
    private static final String KEY_RES_ID = "GalleryFragment:ResId";
    private static final String KEY_SOURCE = "GalleryFragment:Source";


    /**
     * Stores only the content text; this factory leaves sourcePath and mContext unset.
     */
    public static SeamlessCollectionFragment newInstance(String content, String source) {
        SeamlessCollectionFragment galleryFragment = new SeamlessCollectionFragment();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        galleryFragment.mContent = content;

        return galleryFragment;
    }


    /**
     * The array supplies one image per seek bar position. The context must be a
     * SeamlessCollection, because both listeners cast it to that type.
     */
    public static SeamlessCollectionFragment newInstance(Context mContext, String[] source) {
        SeamlessCollectionFragment galleryFragment = new SeamlessCollectionFragment();
        galleryFragment.sourcePath =source;
        galleryFragment.mContext = mContext;
        return galleryFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Restored first, so that a recreated fragment, which gets no factory arguments, still has
    	// its sources before onCreateView reads them.
    	if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_SOURCE)) {
    	    sourcePath = savedInstanceState.getStringArray(KEY_SOURCE);
    	}
    	// The context is not kept in the bundle, so after recreation the hosting activity is used
    	// in its place.
    	if (mContext == null) {
    	    mContext = getActivity();
    	}
    	// Content and resource id are restored only when a saved bundle exists and contains the content key.
    	if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
	            if(savedInstanceState.containsKey(KEY_RES_ID))
	            {
	                mResId = savedInstanceState.getInt(KEY_RES_ID);
	            }

  	    	} 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	return infalteSeemlesGallery(inflater); 
    	
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_RES_ID, mResId);
        // Saving the array is what lets onCreate restore the gallery after the fragment is
        // recreated.
        outState.putStringArray(KEY_SOURCE, sourcePath);
    }
    
    /**
     * Returns the position recorded by the seek bar listener; for example, after the user drags to
     * the third image it returns 2.
     */
    public int getChildProgress(){
    	Logger.log("Child Progress "+seekProgress);
    	return seekProgress;
    }


    /**
     * This Method responsible for adding seamless gallery to fragment layout
     *
     * @param inflater a LayoutInflater instance that responsible for inflating layouts and menus
     */
    private View infalteSeemlesGallery(LayoutInflater inflater) {

        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.seamless_collection_adapter, null);
        sGallery = (SGallery) view.findViewById(R.id.seamless_gallery);

        JSONObject data = GallerySettings.seemless_collection();

        sGallery.setSliderAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Progress runs from 0 to length - 1 so that each step is an index into sourcePath; with 5
        // sources the range is 0 to 4.
        sGallery.m_miniSeekbar.setMax(sourcePath.length - 1);
        sGallery.m_miniSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        sGallery.m_miniSeekbar.setVisibility(View.VISIBLE);
        sGallery.m_miniSeekbar.setThumbOffset(10);
        SeekBar seekbar=sGallery.m_miniSeekbar;
        // Seekbar padding depends on device size and screen density
        int sGalleryPaddingStart;
        int sGalleryPaddingEnd;

        // The values are pixels, as View.setPadding takes them, and the first matching case wins.
        // For example, a phone at density 3.0 gets 41 on both sides, while one at density 2.0
        // keeps 21.
        if(SystemUtils.isLargeTablet()){
        	sGalleryPaddingStart = 14;
        	sGalleryPaddingEnd = 15;
        }else if(SystemUtils.isTablet()){
        	sGalleryPaddingStart = 19;
        	sGalleryPaddingEnd = 19;
        }else{
        	sGalleryPaddingStart=21;
        	sGalleryPaddingEnd=21;
        	if(SystemUtils.getDensity() >= 3.0f){
        		sGalleryPaddingStart = 41;
        		sGalleryPaddingEnd = 41;
        	}
        }
        seekbar.setPadding(sGalleryPaddingStart, 0, sGalleryPaddingEnd, 0);

        
        sGallery.sliderSettings(R.drawable.slider_head_interaction, false);
        // Portrait centres the gallery layout; any other orientation uses the landscape
        // arrangement.
        if (BaseFragmentActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
            sGallery.setRelativelayoutCenter();
        else
        	sGallery.setRelativelayoutinlandscape();
        	
        try {
            // Shows the first image to match the starting progress of 0. If loading throws, the
            // exception is dropped and the image view keeps whatever it already shows.
            Bitmap mBitmap = FileManager.checkAndDownloadImage(sourcePath[0], sourcePath[0]).getBitmap();
            sGallery.imageContent.setImageBitmap(mBitmap);
        } catch (Exception e) {

        }

        // Progress starts at 0, so only the right marker is visible, which is the same state
        // onProgressChanged sets for position 0.
        sGallery.leftDot.setVisibility(View.GONE);
        sGallery.rightDot.setVisibility(View.VISIBLE);

        // The click listener compares against these tags to tell the two markers apart.
        sGallery.leftDot.setTag("left");
        sGallery.rightDot.setTag("right");

        sGallery.leftDot.setOnClickListener(seekbarOnClickListener);
        sGallery.rightDot.setOnClickListener(seekbarOnClickListener);

        // The adapter applies the seamless_collection settings read above to the gallery widget.
        SeemlessAdapter sAdapter = new SeemlessAdapter(data, mContext); //initiate apater
        /* Default Layout Settings */
        sAdapter.initiateSettings(sGallery);

        return view;
    }


    /*set slider Layout params*/

    public void setSliderLayoutParams() {
        // Tablets cap the slider width at ViewManager.getScreenWidthMax(), and other devices let
        // it span the parent. In both cases it sits bottom-centred with 50-pixel margins on every
        // side.
        RelativeLayout.LayoutParams lp = null;
        if (SystemUtils.isTablet()) {
            lp = new RelativeLayout.LayoutParams(ViewManager.getScreenWidthMax(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = 50;
        lp.rightMargin = 50;
        lp.topMargin = 50;
        lp.bottomMargin = 50;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sGallery.sliderRoot.setLayoutParams(lp);
    }


    /**
     * Jumps the bar to an end: the left marker sets progress 0 and the right marker the last
     * index. SeekBar.setProgress fires onProgressChanged when the value changes, which updates the
     * image and markers. The end-state report below repeats here so that it also happens when the
     * bar is already at that end.
     */
    private View.OnClickListener seekbarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getTag().toString().equals("left"))
                sGallery.m_miniSeekbar.setProgress(0);
            else if (v.getTag().toString().equals("right"))
                sGallery.m_miniSeekbar.setProgress(sourcePath.length - 1);

            if (sGallery.m_miniSeekbar.getProgress() == sGallery.m_miniSeekbar.getMax())
                ((SeamlessCollection) mContext).setCurrentSeekedItem(1);
            else
                ((SeamlessCollection) mContext).setCurrentSeekedItem(0);
        }
    };


    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Recorded before anything else, so getChildProgress is current even if the image load
            // below fails.
            seekProgress = progress;

            // Tells the host whether the last image is showing: 1 at the maximum, 0 otherwise.
            if (sGallery.m_miniSeekbar.getProgress() == sGallery.m_miniSeekbar.getMax())
                ((SeamlessCollection) mContext).setCurrentSeekedItem(1);
            else
                ((SeamlessCollection) mContext).setCurrentSeekedItem(0);

            // A marker is shown only when there are images in its direction. With 4 sources,
            // progress 0 hides the left marker, progress 3 hides the right one, and 1 or 2 shows
            // both. With a single source, progress 0 takes the first branch.
            if (progress == 0) {
                sGallery.leftDot.setVisibility(View.GONE);
                sGallery.rightDot.setVisibility(View.VISIBLE);
            } else if (sourcePath.length - 1 == progress) {

                sGallery.leftDot.setVisibility(View.VISIBLE);
                sGallery.rightDot.setVisibility(View.GONE);
            } else {
                sGallery.leftDot.setVisibility(View.VISIBLE);
                sGallery.rightDot.setVisibility(View.VISIBLE);
            }

            try {
                // Loads the image for the new position; on any exception the previous bitmap stays
                // on screen.
                Bitmap mBitmap = FileManager.checkAndDownloadImage(sourcePath[progress], sourcePath[progress]).getBitmap();
                sGallery.imageContent.setImageBitmap(mBitmap);

            } catch (Exception e) {

            }
        }
    };

}
