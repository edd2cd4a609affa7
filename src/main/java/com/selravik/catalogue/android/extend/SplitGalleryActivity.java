/*
 * Builds a two-layer sliding gallery from the extended gallery JSON that a GalleryHotspots
 * controller holds for one hotspot. onCreate reads the catalogue, hotspot, content type and spread
 * ids from the intent extras, creates the controller and then calls readJsonGallery.
 * readJsonGallery splits the JSON children into front and back lists of [url, local path] pairs
 * and takes swipe percentages and the top layer from the virtual frames. setUp hands both lists to
 * adapters on the DGallery front and back pagers, sets the background image and applies the
 * gallery settings.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.GalleryAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a split gallery: a front and a back pager, both filled from the extended
 * gallery JSON of the hotspot, laid over a background image.
 */

public class SplitGalleryActivity extends BaseFragmentActivity {

	DGallery dGallery;
	String caption;
	JSONArray imagesCollection;
	int catalogueId, hotspotId;
	String thumbnail;
	DGalleryAdapter mAdapter, fAdapter;
	Boolean isUncoverBackGallery=false;
	int Height;
	InfinitePagerAdapter wrappedAdapter;
	TextView actionBar_Text;
	public Bundle bundle;	
	boolean isTopGallerySwipe=true,isBottomGallerySwipe=true;
	ActionBar actionBar;
	DirectionalViewPager mPager;

	GalleryHotspots controller;
	Context mContext;
	JSONObject gallerySettings;
	JSONObject exGalleryItems=new JSONObject();
	ArrayList<String[]> frontGalleryImages = new ArrayList<String[]>();
	ArrayList<String[]> backGalleryImages = new ArrayList<String[]>();
	String galleryHotspot="";	
	/**
	 * Pairs a remote image URL with its local file path; the gallery lists below hold the same
	 * pair as a two-element String array, URL first.
	 */
	public class ViewPagerImage {

		public String url;
		public String localPath;

		public ViewPagerImage(String imageUrl, String localbasePath) {
			url = imageUrl;
			localPath = localbasePath;
		}
	}
	
    /**
     * These 50 percent defaults stay in force when no frame is read because the JSON has no
     * children or no images.
     */
    int frontSwipePer=50, backSwipePer=50,topSwipePer=50;
	boolean isFrontTop=false,isBackTop=true;
	int scaledWidth=0, scaledHeight=0;
	/**
	 * Index 0 holds the background image URL and index 1 its local path; both stay null when the
	 * JSON has no background.
	 */
	String[] backGroundImage = new String[2];
	String spreadId=null;
	String content_type="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every id below is read from these extras, and the same bundle is passed to the
		// superclass in place of savedInstanceState.
		bundle = this.getIntent().getExtras();
		super.onCreate(bundle);	
		setContentView(R.layout.normal_gallery);
		mContext=this;

		buildGalleryACtionBar();
		startLoader(mContext);

		dGallery=(DGallery)findViewById(R.id.dynamic_gallery);

		catalogueId=bundle.getInt("catalogueId");
		hotspotId=bundle.getInt("hotspotId");
		content_type=bundle.getString("contentType");
		spreadId=bundle.containsKey("spreadId")?bundle.getString("spreadId"):null;			
		
		controller=new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));

		try {
			// A spread id from the extras is used unless it is missing or the literal text "null";
			// otherwise the hotspot's own spreadid is used, and if that lookup throws no spread id
			// is set.
			controller.setHotspotSpreadId((spreadId!=null && !spreadId.equalsIgnoreCase("null"))?spreadId:controller.getHotspotObj(hotspotId).getString("spreadid"));
			
		} catch (JSONException e) {							
		}
		
		// Reads controller.exGalleryItems right after the controller is built and always ends by
		// calling setUp.
		readJsonGallery();
	}
	
	private void buildGalleryACtionBar(){
		// On the first call actionBar is still null, so there are no earlier actions to remove.
		if(actionBar!=null)
			actionBar.removeAllActions();

		setActionListIndex(RPCActionSettings.ActionGroup.EXTENDED);
		buildActionBar(mContext, false,true);
		actionBar = getRPCActionBar();	
		setActionBarPadding();		
		actionBar.setShadowVisibility(View.GONE);
		actionBar_Text=(TextView)actionBar.findViewById(R.id.actionbar_title);
	}

	private void setActionBarPadding(){

		// Only the orientation decides the style, so onConfigurationChanged calls this again after
		// a rotation.
		if(getOrientation()==Configuration.ORIENTATION_PORTRAIT){
			actionBar.setActionBarStyles(8);
		}else{
			actionBar.setActionBarStyles(4);
		}

	}

	private void readJsonGallery(){
		stopLoader();
		try {			
			String mode = "horizontal";
			
			JSONObject json = controller.exGalleryItems;									
			JSONArray children=new JSONArray();										
			JSONObject galleryJsonObj;
			// Each JsonPath result is parsed back into a JSONArray; for background, mode, caption
			// and hotspots only the first match is used.
			children=new JSONArray(JsonPath.read(json.toString(), "parent..children[*]").toString());
			JSONArray backGroundArray=new JSONArray(JsonPath.read(json.toString(), "parent..background").toString());
			if(backGroundArray.length()>0){
				// A URL containing @res@ gets 480 in its place, and its local copy goes into the
				// shared sliding-rugs folder under the file name after the last slash. That name
				// comes from the unreplaced string, so img_@res@.jpg is fetched as img_480.jpg but
				// stored as img_@res@.jpg.
				if(backGroundArray.get(0).toString().contains("@res@")){
					backGroundImage[0] =  backGroundArray.get(0).toString().replace("@res@", "480");
					backGroundImage[1] =  FileManager.getExtendedHotspotImagePath(catalogueId,
							GalleryHotspots.ExGalleryTypes.gallery_extend_slidingrugs.name())+backGroundArray.getString(0).substring(backGroundArray.getString(0).lastIndexOf("/") + 1);
				}else{
					backGroundImage[0] =  backGroundArray.get(0).toString();
					backGroundImage[1] = FileManager.getExtendedHotspotImagePath(catalogueId, hotspotId, backGroundArray.get(0).toString());

				}
			}
			// Only the text vertical, in any case, changes which frame fields are read below;
			// anything else behaves as horizontal.
			JSONArray modeArray=new JSONArray(JsonPath.read(json.toString(), "parent..mode").toString());
			if(modeArray.length()>0)
				mode=modeArray.get(0).toString();

			// Frames are matched to children by index: the comma-separated frame string at index i
			// describes child i.
			JSONArray frame=new JSONArray(JsonPath.read(json.toString(), "parent..virtual_frame[*]").toString());

			Logger.log("Gallery Extend  assert : " + children);

			JSONArray mediaCollection = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes").toString());
			if(mediaCollection.length()>0){
				JSONArray captions=new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..caption").toString());
				caption= captions.optString(0, null);
			}

			// the first child feeds the front gallery, the others the back gallery
			for (int i = 0; i< children.length(); i++) {

				// The first key of each child, whatever its name, holds the array of image
				// descriptions whose assert entries are the image URLs.
				galleryJsonObj=new JSONObject(children.opt(i).toString());
				String firstKey=galleryJsonObj.names().get(0).toString();

				JSONArray eachImageDescObj =new JSONArray(galleryJsonObj.get(firstKey).toString());						

				Logger.log("Gallery Extend  assert : " + eachImageDescObj.optJSONObject(0));	                    	
				imagesCollection=new JSONArray(JsonPath.read(eachImageDescObj.toString(), "$..assert[*]").toString());

				for(int j=0; j<imagesCollection.length(); j++){

					String[] urlPaths = new String[2];
					String localPath;
					// Embedded, popup and preview hotspots keep images in the hotspot's own
					// folder; every other display type uses the sliding-rugs folder plus the file
					// name.
					if(Hotspots.HotspotDisplayTypes.embedded==controller.getHotspotDisplayType(hotspotId) || Hotspots.HotspotDisplayTypes.popup==controller.getHotspotDisplayType(hotspotId)
							|| Hotspots.HotspotDisplayTypes.preview==controller.getHotspotDisplayType(hotspotId)){
						localPath = FileManager.getExtendedHotspotImagePath(catalogueId, hotspotId, imagesCollection.getString(j));
					}else{
						localPath = FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.gallery_extend_slidingrugs.name())+imagesCollection.getString(j).substring(imagesCollection.getString(j).lastIndexOf("/") + 1);	                    			

					}
					String urlPath = imagesCollection.get(j).toString();	                    			               	

					urlPaths[0] = urlPath;
					urlPaths[1] = localPath;

					if(i==0){
						frontGalleryImages.add(urlPaths);
						// A vertical gallery reads the percent from field 2 and the top test from
						// field 0; otherwise fields 3 and 1 are used. For example, the horizontal
						// frame "0,0,100,40.6" gives frontSwipePer 41, and because field 1 rounds
						// to 0, isFrontTop is true and topSwipePer is 41.
						frontSwipePer=Math.round(Float.parseFloat(frame.getString(i).split(",")[mode.equalsIgnoreCase("vertical")?2:3]));
						isFrontTop=Math.round(Float.parseFloat(frame.getString(i).split(",")[mode.equalsIgnoreCase("vertical")?0:1]))==0;
						if(isFrontTop)
							topSwipePer=frontSwipePer;
						Logger.log("Split Gllery Front :"+frontGalleryImages+isFrontTop);
					}else{
						backGalleryImages.add(urlPaths);
						backSwipePer=Math.round(Float.parseFloat(frame.getString(i).split(",")[mode.equalsIgnoreCase("vertical")?2:3]));
						isBackTop=Math.round(Float.parseFloat(frame.getString(i).split(",")[mode.equalsIgnoreCase("vertical")?0:1]))==0;
						// Back children are handled after the front one, so if both layers report
						// top the back percent wins. With several back children, the last one's
						// frame sets backSwipePer.
						if(isBackTop)
							topSwipePer=backSwipePer;
						Logger.log("Split Gllery Back :"+urlPaths);
					}			
				}
			}		

			try{
				JSONArray hotspots=new JSONArray(JsonPath.read(json.toString(), "$..hotspots").toString());
				// A missing hotspots entry is only logged and leaves galleryHotspot empty for both
				// adapters.
				galleryHotspot=hotspots.get(0).toString();
			}catch (Exception e) {
				Logger.error( "No gallery Hotspots" );
			} 

			actionBar_Text.setText((caption==null || caption.equals(""))?"":caption);
		} catch (Exception e) {
			Logger.error("Error parsing json in seamless activity :", e );					
		}
		// A parse failure above is only logged, so setUp runs with whatever images were collected
		// up to that point.
		setUp();
	}	

	private void setUp() {									
		stopLoader();
		// Receives the top layer's percent and the back percent, with isFrontTop telling which
		// layer is on top.
		dGallery.attachTouchListenerForSplitGallery(true, topSwipePer, backSwipePer, isFrontTop);			

		dGallery.mPager.setVisibility(View.VISIBLE);
		dGallery.fPager.setVisibility(View.VISIBLE);

		// The front list goes to fPager and the back list to mPager. Both adapters share one
		// fragment manager and both receive both pagers, each with its own extended label.
		fAdapter = new DGalleryAdapter(getSupportFragmentManager(), frontGalleryImages,galleryHotspot);
		dGallery.setFrontGalleryAdapter(fAdapter);		
		mAdapter = new DGalleryAdapter(getSupportFragmentManager(), backGalleryImages,galleryHotspot);
		dGallery.setAdapter(mAdapter);

		dGallery.mPager.setOffscreenPageLimit(0);
		dGallery.fPager.setOffscreenPageLimit(0);

		mAdapter.setExtendedValuesMix(spreadId,content_type,"extended_content");
		fAdapter.setExtendedValuesMix(spreadId,content_type,"extended_content1");

		mAdapter.setGalleryPager(dGallery.fPager,dGallery.mPager);
		fAdapter.setGalleryPager(dGallery.fPager,dGallery.mPager);

		dGallery.uncoverBack.setVisibility(View.VISIBLE);
		
		// The image is read from or fetched to its local path; if no drawable comes back, the
		// uncover view keeps its current image.
		BitmapDrawable bm=FileManager.checkAndDownloadImage(backGroundImage[0], backGroundImage[1]);
		if(bm!=null){
			dGallery.uncoverBack.setImageBitmap(bm.getBitmap());	
		}

		if(bundle.containsKey("log_stats")){
			mAdapter.setTrackOnmniture(bundle.getBoolean("log_stats"));
			fAdapter.setTrackOnmniture(bundle.getBoolean("log_stats"));
		}

		dGallery.setAsCarouselGallery(true);
		dGallery.setAsCarouselGalleryFront(true);
		
		dGallery.setCurrentPage(0);
		dGallery.setCurrentPageFront(0);
				
		new GalleryAdapter(GallerySettings.getGallerySettings(catalogueId, hotspotId, GalleryHotspots.ExGalleryTypes.gallery_extend_slidingrugs),mContext).initiateSettings(dGallery);		
	}	

	public DirectionalViewPager getBackWidgetPager(){
		return dGallery.mPager;
	}

	public DirectionalViewPager getFrontWidgetPager(){
		return dGallery.fPager;
	}


	@Override
	public void onBackPressed() {
		setMainActivity(true);		
		finish();
	}
	
	public void onAccuracyChanged(int arg0, int arg1) {}


	/**
	 * Rounds half up to Rpl decimal places by scaling by 10^Rpl; for example, Round(2.346f, 2)
	 * scales to 234.6, rounds to 235 and returns 2.35, though float precision can shift the last
	 * digit.
	 */
	public static float Round(float Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		Rval = Rval * p;
		return Math.round(Rval)/p;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		refreshActionBar(true);
		setActionBarPadding();		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The image lists are emptied and then set to null, so nothing may touch them after
		// destroy.
		clearObjects();
		System.gc();
	}
	
	private void clearObjects() {
		caption=null;
		controller=null;
		dGallery=null;
		backGalleryImages.clear();
		backGalleryImages=null;
		exGalleryItems=null;
		fAdapter=null;
		frontGalleryImages.clear();
		frontGalleryImages=null;
		gallerySettings=null;
		imagesCollection=null;
		mAdapter=null;
		mContext=null;
		thumbnail=null;
		wrappedAdapter=null;
	}
}
