/*
 * Serves a looping image gallery to a view pager, one GalleryFragment per page, and reports
 * gallery views, swipes and clicks to the stats handler. Each page's url and local path come from
 * the matching entry of the path list; a shared GalleryCache is passed to every fragment.
 * setPrimaryItem only records the pager position, and finishUpdate then shows that page in HIGH
 * quality and every other attached page in LOW. A swipe is reported in two steps: onSwipeDelegate
 * raises fromSwipe, and the next finishUpdate that changes the primary page calls onLoadDelegate,
 * which sends the stat.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.RPCSupport.GalleryCache;
import com.selravik.catalogue.android.RPCSupport.GalleryFragment;
import com.selravik.catalogue.android.RPCSupport.GalleryLayout;
import com.polites.android.RPCLayout;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGalleryAdapter extends InfinitePagerAdapter implements IconPagerAdapter {


	private static final String TAG = "InfinitePagerAdapter";
	private static final boolean DEBUG = true;

	private static final int ITEM_NONE = -1;
	/**
	 * Pager position of the page now shown in HIGH quality; ITEM_NONE until a first finishUpdate
	 * or setImageSrc sets it.
	 */
	private int mPrimaryItem = ITEM_NONE;
	/**
	 * Position handed over by setPrimaryItem and applied by finishUpdate, which then resets it to
	 * ITEM_NONE so that later updates do nothing until a new primary item arrives.
	 */
	private int mNewPrimaryItem = 0;
	/**
	 * Primary position used as the base for swipe stats; set once by the first finishUpdate, by
	 * setImageSrc, or by resetPositions.
	 */
	private int mOldPrimaryItem = ITEM_NONE;

	JSONArray imagesCollection;
	JSONObject galleryItems = null;
	String mGallertHotspot = "";
	boolean canTrackOnmniture = false;
	
	
	FragmentManager fragementManager;
	ArrayList<String[]> mImagePaths;
	protected static final int[] ICONS = new int[0];
	protected static final int[] ITEMS = new int[0];
	protected GalleryCache gCache; 
	

	private int mCount;
	private Context mContext;
	private boolean isInfinitePager = true;
	/**
	 * Real number of images; the divisor in getVirtualPosition.
	 */
	public int PAGES = 0;
	public int FIRST_PAGE = 0;
	public static final int LOOPS = 1000;
	Hotspots.Frame frame = null;

	public DGalleryAdapter() {
		super(null);
	}

	@Override
	public void clearCache(){
		if(gCache!=null){
			Logger.log("DGalleryAdapter : clearCache");
			gCache.clearCache();
			
			gCache.flushCache();
			gCache.closeCache();
			gCache = null;
			FileManager.clearBitmapBucket();
			
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Needs gCache to be non-null, so it must run before clearCache.
		gCache.clearCache();
		super.notifyDataSetChanged();
	}
	

	@Override
	protected void finalize() throws Throwable {
        // Any exception in the cleanup is ignored so that super.finalize still runs.
        try {
        	Logger.log("DGalleryAdapter : finalize");
			clearCache();
			Runtime.getRuntime().gc();
			System.gc();
			Logger.logMemory("DGalleryAdapter");
		} catch(Exception e){
			
		}
		
		
		super.finalize();
		
	}

	public DGalleryAdapter(FragmentManager fm, ArrayList<String[]> imagePaths, String assertHotspot) {
        super(fm);
		fragementManager = fm;
		mCount = imagePaths.size();
		setRealCount(imagePaths.size());
		mImagePaths = imagePaths;
		mGallertHotspot = assertHotspot;
		// FreeScrollView's context is used when it is set, otherwise the dashboard context.
		gCache = new GalleryCache((FreeScrollView.mContext == null ? BaseApp.getDashboardContext() :FreeScrollView.mContext));
		gCache.clearCache();
	}

	RPCLayout.LayoutParams params = new RPCLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

	public void setLayoutParams(RPCLayout.LayoutParams p){
		params = p;
	}
	
	public void setFrame(Hotspots.Frame f){
		frame = f;
	}
	
	public void setTrackOnmniture(boolean value){
		canTrackOnmniture = value;
	}

	/**
	 * Describes one page: its pager position, its two paths and its current quality. finishUpdate
	 * reads it back from the page view's tag.
	 */
	public class ImgInfo {
		public int position;
		public String urlPath ="";
		public String localPath="";
		public Quality quality=Quality.LOW;;
		public String gallertHotspot = "";
		public Hotspots.Frame frame = new Hotspots.Frame("0,0,100,100");
	}

	public enum Quality {
		HIGH, LOW
	}

	@Override
	public void resetPositions(){
		// Forces the next finishUpdate to refresh page qualities even if the primary position has
		// not changed.
		resetPositions = true;
		mOldPrimaryItem = mPrimaryItem;
		mPrimaryItem = ITEM_NONE;
		mNewPrimaryItem = 0;
	}
	@Override
	public Fragment getItem(int position) {

		GalleryFragment fragment = null; 
		
		try{
			// Maps the looping pager position to a real index; any failure, such as an empty path
			// list, is logged and a null fragment is returned.
			String[] imagePath = mImagePaths.get(getVirtualPosition(position));

			ImgInfo info = new ImgInfo();
			info.position = position;
			info.urlPath = imagePath[0];
			info.localPath = imagePath[1];
			info.quality = Quality.LOW;
			info.gallertHotspot = mGallertHotspot;
			info.frame = frame;

			fragment = GalleryFragment.newInstance(gCache, getImgInfo(position));
			fragment.setLayoutParams(params);
		}
		catch(Exception e){
			Logger.error("Error :",e);
		}
		return fragment;
	}

	/**
	 * If the index lookup fails, the defaults come back, with position 0 and empty paths. For
	 * example, with mPrimaryItem at ITEM_NONE, -1 % PAGES is -1 in Java, so get(-1) throws and the
	 * default info is returned.
	 */
	private ImgInfo getImgInfo(int pos){
		ImgInfo info = new ImgInfo();
		
		try{
			String[] imagePath = mImagePaths.get(getVirtualPosition(pos));
			Logger.log("DGalleryAdapter ImageInfo Pos :" + pos  +"  " + getVirtualPosition(pos));
	
			info.position = pos;
			info.urlPath = imagePath[0];
			info.localPath = imagePath[1];
			info.quality = Quality.LOW;
			info.gallertHotspot = mGallertHotspot;
			info.frame = frame;
		}
		catch(Exception e){
			Logger.error("Error :",e);
		}
		return info;
	}
	public ImgInfo getCurrentImgInfo(){

		return getImgInfo(mPrimaryItem);
	}
	
	/**
	 * Rebuilds the page only when its quality actually changes, which avoids reloading a bitmap
	 * that is already at that quality.
	 */
	private void ensureImage(View view, Quality quality) {
		
		ImgInfo info = (ImgInfo) view.getTag();
		if (info != null && info.quality!=quality) {
			resetPositions = false;
			GalleryLayout imageView = (GalleryLayout) view;
			Logger.log("DGalleryAdapter : OffScreen pos - "+info.position +" Quality changed from "+info.quality + " to "+quality  );

			info.quality = quality;
			imageView.setView(info);
		}
		else{
			Logger.log("DGalleryAdapter : OffScreen pos - "+info.position +" Quality Not changed from "+info.quality + " to "+quality  );
		}
		
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		try{
			// Stops any pending image load for the page being removed; errors, such as a view that
			// is not a GalleryFragment, are ignored.
			GalleryLayout imageView = (GalleryLayout) ((GalleryFragment) view).getCurrentView();
			
			imageView.cancelPotentialWork();
		}
		catch(Exception e){
			
		}
		
		System.gc();
		
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		Logger.log("DGalleryAdapter :  finishUpdate - "+mPrimaryItem+", "+ mNewPrimaryItem );

		if (mNewPrimaryItem != ITEM_NONE) {
			if(mNewPrimaryItem != mPrimaryItem || resetPositions){
				// The new primary item is shown in high quality, all other pages in low quality
				Quality rValue = Quality.LOW;
				int count = container.getChildCount();
				for (int i = 0; i < count; i++) {
					ViewGroup parent = (ViewGroup) container.getChildAt(i);
					if (parent != null && parent.getChildCount() > 0) {
						// The page (a GalleryLayout tagged with its ImgInfo) is the fragment's view itself
						// with the support library in use, which no longer wraps fragment views.
						ViewGroup view = parent instanceof GalleryLayout ? parent : (ViewGroup)parent.getChildAt(0);
						if(view!=null && view.getTag()!=null){
							int position = ((ImgInfo)view.getTag()).position;
							
							// Compares pager positions, not real indexes, so only the one copy at
							// mNewPrimaryItem gets HIGH quality, even when another page shows the
							// same image.
							rValue = position == mNewPrimaryItem ? Quality.HIGH : Quality.LOW;
							ensureImage(view, rValue);
						}
					}
				}
				
				mPrimaryItem = mNewPrimaryItem;
				
				// Only the first primary item seeds the swipe base; later ones keep the previous
				// base.
				if(mOldPrimaryItem == ITEM_NONE){
					mOldPrimaryItem = mPrimaryItem;
				}
	
				// Swipe stats wait until here so that they describe the page that has just become
				// primary.
				if(fromSwipe){
					canTrackSwipe = true;
					onLoadDelegate();
				}
			}
			mNewPrimaryItem = ITEM_NONE;
		}
		super.finishUpdate(container);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so a data change makes the pager rebuild all of them.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so the matching restoreState has nothing to read.
		return null;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mNewPrimaryItem = position;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mNewPrimaryItem = position;
	}


	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public void setAsInfinitePager(boolean canSetInfinitePager) {
		isInfinitePager = canSetInfinitePager;
	}

	@Override
	public boolean isInfinitePager() {
		return isInfinitePager;
	}

	@Override
	public int getVirtualPosition(int position) {
		// Example: with 5 images, pager position 2503 gives 2503 % 5 = 3, the fourth image.
		// Non-looping pagers use the position as it is.
		return isInfinitePager ? (position % PAGES) : position;
	}

	@Override
	public int getCount() {
		if (isInfinitePager) {
			// Example: with 5 images the pager gets 5 * 1000 = 5000 positions.
			return getRealCount() * LOOPS;
		}
		return getRealCount();
	}

	@Override
	public void setRealCount(int realCount) {
		PAGES = realCount;
	}

	@Override
	public int getRealCount() {
		return PAGES;
	}

	@Override
	public int getStartScreen() {
		if (isInfinitePager) {
			// Starts in the middle, so about LOOPS/2 rounds are available in each direction. With
			// 5 images that is 2500, and 2500 % 5 = 0 shows the first image.
			return (getRealCount() * LOOPS) / 2;
		}
		return FIRST_PAGE;
	}

	int currentSwipePos = 0; 
	int lastSwipePos = 0; 
	boolean fromSwipe = false;
	boolean canTrackSwipe = false;
	boolean resetPositions = false;
	boolean fromClick = false;
	@Override
	public void onLoadDelegate() {
		Logger.log("DGalleryAdapter onLoadelegate");
		if(canTrackOnmniture){
			Logger.log("DGalleryAdapter onLoadelegate :" + getStatsImageAsset(contentType) + " > " + getVirtualPosition(getImgInfo(mOldPrimaryItem).position)
					+ ((currentSwipePos > lastSwipePos) ? 1 : -1) + "-" + getImgInfo(mOldPrimaryItem).position + "-" + getCount() + "-"+ mPrimaryItem+ "-" + mNewPrimaryItem);
				
			// canTrackSwipe is set only by finishUpdate, so a swipe that does not change the
			// primary page is never reported. Flags are cleared after reporting to avoid double
			// counts.
			if(fromSwipe && canTrackSwipe){
	            Logger.log("DirectionalViewPager : DGalleryAdapter - "+ lastSwipePos + "-" +currentSwipePos );
				int nextPos = getVirtualPosition(getImgInfo(mOldPrimaryItem).position) + ((currentSwipePos > lastSwipePos) ? 1 : -1);
				ClientSettings.getStatsHandler().trackExtendedStats(getStatsImageAsset(contentType), displayType, "actual", spreadID, contentType, "swipe");
				lastSwipePos = currentSwipePos;
				canTrackSwipe = false;
				fromSwipe = false;
			}
			else if(fromClick){
				ClientSettings.getStatsHandler().trackExtendedStats(getStatsImageAsset(contentType), displayType, "actual", spreadID, contentType, "click");
				fromClick = false;
			}
		}
	}

	private String statsImageAssets = "";
	// 1-based position of the shown image; for paired galleries "front,back"
	private String getStatsImageAsset(String contentType){
		
		statsImageAssets = (getVirtualPosition(getCurrentImgInfo().position)+1) +"";
		if(contentType.equalsIgnoreCase("mix_and_match")){

			// Example: back pager at 2500 with 5 images gives 0 + 1 = 1; front at 2502 gives 3;
			// the result is "3,1".
			int backPosition = ((DGalleryAdapter)(backPager.getAdapter())).getVirtualPosition(((DGalleryAdapter)(backPager.getAdapter())).getCurrentImgInfo().position);


			
			backPosition += 1;
			
			statsImageAssets = ((DGalleryAdapter)(frontPager.getAdapter())).getVirtualPosition(((DGalleryAdapter)(frontPager.getAdapter())).getCurrentImgInfo().position)+1 +","+backPosition;
		}
		if(contentType.contains("gallery_extend")){

			int backPosition = ((DGalleryAdapter)(backPager.getAdapter())).getVirtualPosition(((DGalleryAdapter)(backPager.getAdapter())).getCurrentImgInfo().position);
			
			
			backPosition += 1;
			
			statsImageAssets = ((DGalleryAdapter)(frontPager.getAdapter())).getVirtualPosition(((DGalleryAdapter)(frontPager.getAdapter())).getCurrentImgInfo().position)+1 +","+backPosition;
		}
		
		Logger.log("MIX:"+ getVirtualPosition(getCurrentImgInfo().position) +"-" + getCurrentImgInfo().position + "-" + getCount() +"-"+getRealCount());
		return statsImageAssets;
	}
	
	@Override
	public void onNextNavClickDelegate() {
		if(canTrackOnmniture){
			fromClick = true;
			trackStats("click");
		}
	}

	private void trackStats(String action){
		
	}
	@Override
	public void onPrevNavClickDelegate() {
		if(canTrackOnmniture){
			fromClick = true;
			trackStats("click");
		}
		
	}

	@Override
	public void onSwipeDelegate(int currentScreen) {
		Logger.log("DGalleryAdapter onSwipeDelegate");
		// Always recorded, even with tracking off, so that the next comparison with lastSwipePos
		// gives the swipe direction.
		currentSwipePos = currentScreen;
		if(canTrackOnmniture){
			fromSwipe = true;

		}
	}

	@Override
	public void onPageIndicatorClickDelegate() {
		Logger.log("DGalleryAdapter onPageIndicatorClickDelegate");
		if(canTrackOnmniture){
			// Reported right here, so fromClick is cleared to stop onLoadDelegate from counting
			// the same click again.
			fromClick = false;
			ClientSettings.getStatsHandler().trackExtendedStats(getStatsImageAsset(contentType), displayType, "actual", spreadID, contentType, "click");
			
			trackStats("click");

		}
	}

	@Override
	public void setImageSrc(Object view,int pos) {
		if (view instanceof GalleryFragment) {
			mPrimaryItem = pos;
			mOldPrimaryItem = mPrimaryItem;
			GalleryFragment fragment = (GalleryFragment)view;
			GalleryLayout imageView = (GalleryLayout)fragment.getCurrentView();
			imageView.setView(getImgInfo(pos));
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	private String spreadID = "";
	private String contentType = "";
	private String displayType = "";
	public void setExtendedValues(String spreadId,String content_type,String display_type) {
		Logger.log("Track Stats gallery "+spreadId+" , "+content_type+" , "+display_type );
		spreadID = spreadId;
		contentType = content_type;
		
		
		// Normalises the display type before the first stat, which reports asset "1".
		displayType = display_type.replace("embedded_content1", "embedded_content");

		ClientSettings.getStatsHandler().trackExtendedStats("1", displayType, "actual", spreadID, contentType, "");
	}

	public void setExtendedValuesMix(String spreadId,String content_type,String display_type) {
		Logger.log("Track Stats gallery "+spreadId+" , "+content_type+" , "+display_type );
		spreadID = spreadId;
		contentType = content_type;
		
		
		displayType = display_type.replace("embedded_content1", "embedded_content").replace("extended_content1", "extended_content");
		
		// The paired first view, "1,1", is sent only when the raw display type is neither of the
		// two suffixed variants; the check ignores case.
		if(!display_type.equalsIgnoreCase("embedded_content1") && !display_type.equalsIgnoreCase("extended_content1")){
			ClientSettings.getStatsHandler().trackExtendedStats("1,1", displayType, "actual", spreadID, contentType, "");
			
		}

				
	}

	DirectionalViewPager frontPager	;
	DirectionalViewPager backPager;
	/**
	 * Adapters of these two pagers supply the front and back positions for paired gallery stats.
	 */
	public void setGalleryPager(DirectionalViewPager fPager,
			DirectionalViewPager mPager) {
		frontPager = fPager;
		backPager = mPager;
	}
}
