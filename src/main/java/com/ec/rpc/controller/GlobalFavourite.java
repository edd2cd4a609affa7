/*
 * Stores, queries and removes favourites (catalogue pages or products) as rows in the
 * GloblaFavourites table through JsonToDB, and keeps a local image for each one. To add a
 * favourite, createJsonStructure first reads the current pager cell or the first product hotspot
 * into the m-fields and sets itemId. addFavourite then saves the image and a row keyed by item_id.
 * That row wraps the JSON as a string, together with market, language, catalogue, type and
 * active_mode 0. The read methods filter rows by type, market, language, catalogue and
 * active_mode, and getFavouritesData picks one of them for each display group. Several paths read
 * the static FreeScrollView pager and hotspots, so these must be set up before the matching
 * constructors and methods run.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one favourite's details from construction, through createJsonStructure, to
 * the save or delete call; the static methods work on stored rows without an instance.
 */
public class GlobalFavourite {

	/**
	 * Stored in the "type" column and compared with mType; PAGE favourites are keyed by cell id,
	 * PRODUCT favourites by product info id.
	 */
	public static int PAGE = 1;
	public static int PRODUCT = 2;
	/**
	 * Groups in which favourites are displayed
	 */
	public enum DISPLAYGROUP{ACTIVE_PUB,ACTIVE_OTHER_PUB,CROSS_MARKET_PUB,DELETED_PUB}
	
	/**
	 * Used only to show toasts.
	 */
	Context mContext = null;
	
	/**
	 * Either PAGE or PRODUCT; any other value makes createJsonStructure return null, so adding
	 * fails.
	 */
	int mType=0;
	
	String mTitle ="";
	String mComments = "";
	String mImageUrl = "";
	String mProductInfoId = "";
	String mArticleNumber = "";
	String mProductId = "";
	String mItemName = "";
	String mThumbImage = "";
	
	/**
	 * Catalogue whose market and language are stored with a favourite and used to filter
	 * active-publication queries; the product-info-id constructor leaves it at 0.
	 */
	int activeCatalogueId = 0;
	/**
	 * Id of the pager cell the favourite belongs to; stored as "cell_id" and, for pages, also used
	 * as the item id and the image file name.
	 */
	int callId = 0;
	
	/**
	 * Primary-key value of the row; it stays empty until createJsonStructure sets it, so the save
	 * and copyPageImage must run after that call.
	 */
	String itemId = "";
	
	boolean isDashboard = false;
	
	/**
	 * Optional icon that changeBookmarkIcon resets when a page save fails.
	 */
	private ImageView favImageView = null;
	
	/**
	 * Set only by the product-info-id constructor; BookmarkTask passes it to the favourites
	 * fragment when it refreshes.
	 */
	DISPLAYGROUP mGroup; 
	
	/**
	 * With no FreeScrollView context it uses the dashboard's scan catalogue id, otherwise the
	 * catalogue of the open pager; callId stays 0 here.
	 */
	public GlobalFavourite(Context cntx,int type){
		mContext = cntx;
		mType = type; 
				
		if(FreeScrollView.mContext == null){
			BaseApp.getDashboardActivity();
			activeCatalogueId = DashboardActivityV2.mainCatalogueIdForScan;
			Logger.log("New1 "+activeCatalogueId);
			isDashboard = true;
		}else{
			activeCatalogueId = FreeScrollView.pager.catalougeId;
			Logger.log("New0 "+activeCatalogueId);
			isDashboard = false;
		}
	}

	/**
	 * To delete product favourite, we need product Info ID because it's easy way to delete favourite item
	 * @param cntx
	 * @param type
	 * @param group
	 * @param productInfoId
	 * @param comment
	 */
	public GlobalFavourite(Context cntx,int type,DISPLAYGROUP group,String productInfoId,String comment){
		// Leaves activeCatalogueId and callId at 0, so this form suits deleting or toggling by
		// product info id rather than the queries that filter on the active catalogue.
		mContext = cntx;
		mType =   type;
		mComments = comment;
		mProductInfoId = productInfoId;
		mGroup = group;
	}
	
	public GlobalFavourite(Context cntx,int type,String comment){
		mContext = cntx;
		mType =  type;
		mComments = comment;
		
		// Requires FreeScrollView.pager with a current cell; the favourite is tied to whichever
		// cell is showing now.
		activeCatalogueId = FreeScrollView.pager.catalougeId;
		callId = FreeScrollView.pager.currentCell.id;
	}
	/**
	 * Same as the comment constructor, but takes an explicit cell id and uses an empty comment.
	 */
	public GlobalFavourite(Context cntx,int type,int cellId){
		mContext = cntx;
		mType =  type;
		mComments = "";
		activeCatalogueId = FreeScrollView.pager.catalougeId;
		callId = cellId;
	}
	
	/**
	 * save the current page or product as favourite
	 * @return true on success
	 */
	public boolean addFavourite(){
		boolean isSuccess = true;
		try {
			// Must run first because it fills the product fields and sets itemId, which
			// copyPageImage parses and the row stores. A null result makes toString throw, which
			// the catch turns into a false return.
			JSONObject jsData = createJsonStructure();
			String items = jsData.toString();
			
			if(mType == PRODUCT){
				// Product favourites are tracked as an action stat with the product id, then their
				// remote image is downloaded into the favourites folder.
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION) ;
				ClientSettings.getStatsHandler().trackfavorites("", mProductId, "");
				downloadProductImage();
			}else if(mType == PAGE){
				// Page thumbnails come from the pager's in-memory thumbnail of the cell whose
				// navigation id is itemId.
				copyPageImage();
			}
			JSONObject saveObject = new JSONObject();
			// Rows are keyed on item_id, so a page favourite of cell 42 is stored with item_id
			// "42" and deleteFavourite("42") removes it.
			JsonToDB saveBookmark = new JsonToDB("GloblaFavourites","item_id");
			saveObject.put("data", items);
			// Market and language are looked up from activeCatalogueId here, whereas the array
			// overload uses the current settings.
			saveObject.put("market_id", DbUtil.getMarketId(activeCatalogueId));
			saveObject.put("language_id", DbUtil.getLanguageId(activeCatalogueId));
			saveObject.put("catalogue_id", activeCatalogueId);
			saveObject.put("item_id", itemId);
			saveObject.put("type", mType);
			saveObject.put("active_mode", 0);
			saveBookmark.save(saveObject,true);
		} catch (Exception e) {
			Logger.error("Error in global DB",e);
			isSuccess = false;
			changeBookmarkIcon();
		}
		
		return isSuccess;
	}
	
	/**
	 * save the given product as favourite
	 * @param storeProdInfo
	 * @return true on success
	 */
	public boolean addFavourite(JSONArray storeProdInfo){
		// Product favourites marked outside the pager take their product data from the given
		// array; for PAGE type createJsonStructure(JSONArray) returns null, so the call fails and
		// returns false.
		boolean isSuccess = true;
		try {
			JSONObject jsData = createJsonStructure(storeProdInfo);
			String items = jsData.toString();
			
			if(mType == PRODUCT){
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION) ;
				ClientSettings.getStatsHandler().trackfavorites("", mProductId, "");
				downloadProductImage();
			}else if(mType == PAGE){
				copyPageImage();
			}
			JSONObject saveObject = new JSONObject();
			JsonToDB saveBookmark = new JsonToDB("GloblaFavourites","item_id");
			saveObject.put("data", items);
			// Market and language come from the current settings, not from activeCatalogueId.
			saveObject.put("market_id", SettingsInitializer.currentMarketID);
			saveObject.put("language_id", SettingsInitializer.currentLanguageID);
			saveObject.put("catalogue_id", activeCatalogueId);
			saveObject.put("item_id", itemId);
			saveObject.put("type", mType);
			saveObject.put("active_mode", 0);
			saveBookmark.save(saveObject,true);
			
			// Shown only after the save succeeds, since an exception skips this line.
			Toast.makeText(mContext, Dictionary.getWord("LABEL_FAVORITES_ADDED"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.error("Error in global DB",e);
			isSuccess = false;
			changeBookmarkIcon();
		}
		
		return isSuccess;
	}
	/**
	 * To delete product favourite, we need product Info ID because it's easy way to delete favourite item
	 * @param storeProdInfo 
	 * @return
	 */

	public boolean removeFavouriteFromPIYR(JSONArray storeProdInfo) {
		// Returns true without deleting anything when the type is not PRODUCT or the array has no
		// first object.
		boolean isSuccess = true;
		try{
			if(mType == PRODUCT && getProductDetailInformation(storeProdInfo)){
				// The product info id read from the array is the item_id the row was saved under.
				itemId = mProductInfoId;
				deleteFavourite(itemId);
				Toast.makeText(mContext, Dictionary.getWord("LABEL_BOOKMARKS_REMOVED"), Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Logger.error("Error in global DB",e);
			isSuccess = false;
			changeBookmarkIcon();
		}
		return isSuccess;
	}
	
	/**
	 * Only page favourites with a view set get their icon reset; product failures leave the view
	 * alone.
	 */
	private void changeBookmarkIcon(){
		if(getFavouriteView() != null && mType == PAGE)
			getFavouriteView().setImageResource(R.drawable.actionbar_bookmark);
	}
	
	private void copyPageImage(){				
		// Integer.parseInt throws on an empty or non-numeric itemId, and addFavourite catches it.
		Bitmap b = CataloguePager.getThumbImageDrawable(FreeScrollView.pager.getSelectionPositionByNavigationId(Integer.parseInt(itemId)));
		// The file name is itemId, which matches the favImagePath()/callId path that
		// createJsonStructure writes as image_url.
		FileManager.storeImage(b, favImagePath(), itemId);
	}
	
	/**
	 * Deletes the row whose item_id matches: the product info id for products, the cell id for
	 * pages.
	 */
	public static void deleteFavourite(String productInfoId){
		JsonToDB jsonDelete = new JsonToDB("GloblaFavourites","item_id");
		jsonDelete.deleteItem(productInfoId);
	}
	
	/**
	 * Deletes every favourite row of one catalogue, pages and products alike.
	 */
	public static void deleteAllCatalogueFav(int catalogueId){
		JsonToDB jsonDelete = new JsonToDB("GloblaFavourites","catalogue_id");
		jsonDelete.deleteItem(catalogueId);
	}
	
	public void updateFavourite(String productInfoId,JSONObject updatedObject){
		JsonToDB jsonUpdate = new JsonToDB("GloblaFavourites","item_id");
		jsonUpdate.updateBookmark(updatedObject,productInfoId);
	}
	
	/**
	 * Sets columnName to mode on all rows of the catalogue; setting "active_mode" to 1, for
	 * example, moves them out of activePublicationFavourites and into deletetedCatalogue.
	 */
	public static void forceUpdateFavourite(String columnName,int catalogueId,int mode){
		JsonToDB jsonUpdate = new JsonToDB("GloblaFavourites","catalogue_id");
		jsonUpdate.updateValue(catalogueId+"",columnName,mode);
	}
	
	/**
	 * retrive all favourites
	 * @return JSONArray
	 */
	public JSONArray allFavourites(){
		
		// A null result from BaseModel makes the log line throw, so the catch covers that case too
		// and returns an empty array.
		JSONArray allValues = null;
		try{
			allValues = BaseModel.objects("eccatalogues.GloblaFavourites");
			Logger.log("All Fav: "+allValues.toString());
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}
		return allValues;
	}
	
	/**
	 * True only when a row with that item_id exists, e.g. "1234&x" is looked up as "1234"; a null
	 * id or a lookup error is logged and reported as false.
	 */
	public static boolean isFavourited(String productInfoId){
		boolean isFav = false;
		try{
			// only the part before the first '&' is the stored item id
			String[] splitIt = productInfoId.split("&");
			String itemID = splitIt[0];
			
			JSONObject singleObject = BaseModel.objectForId("eccatalogues.GloblaFavourites", itemID,"item_id");
			Logger.log("Item ID + "+itemID);
			if(singleObject != null)
				isFav = true;
		}catch(Exception e){
			Logger.error("Error while read isFavourited :", e);
		}
		return isFav;
	}
	
	/**
	 * Products and pages keep their images in separate folders.
	 */
	public String favImagePath(){
		if(mType == PRODUCT)
			return FileManager.favProductPath();
		else
			return FileManager.favPagePath();
    }
    
    /**
     * Fills the favourite JSON for the current type and sets itemId as a side effect; returns null
     * when mType matches neither type or no product hotspot is found.
     */
    public JSONObject createJsonStructure(){
    	try{
    		JSONObject productInfo = new JSONObject();
    		
    		if(mType == PAGE){
    			productInfo.put("title",publicationTitle());
    			productInfo.put("comments", mComments);
    			// Local path of the thumbnail that copyPageImage writes under the cell id.
    			productInfo.put("image_url", favImagePath()+"/"+callId);
    			productInfo.put("cell_id", callId);
    			
    			// For pages the item id is the cell id as text, e.g. 42 becomes "42".
    			itemId = callId+"";
    			// getCellData must return data for callId; a null here throws a
    			// NullPointerException, which addFavourite catches.
    			productInfo.put("page_no",FreeScrollView.pager.getCellData(callId).pageNo);
    			
    			return productInfo;
    		}
    		
    		// Product data comes from the first hotspot of the product SetterGetter currently
    		// holds; if none is found, control falls through to return null.
    		if(mType == PRODUCT)
    		if(getProductDetailInformation()){
    			
    			productInfo.put("name", mItemName);
    			productInfo.put("product_info_id", mProductInfoId);
    			// Products are keyed by product info id, the same id that isFavourited and
    			// deleteFavourite expect.
    			itemId = mProductInfoId;
    			
    			productInfo.put("product_id", mProductId);
    			// Remote image URL; downloadProductImage saves the local copy separately under the
    			// product info id.
    			productInfo.put("image_url", mImageUrl);
    			productInfo.put("comments", mComments);
    			productInfo.put("cell_id", callId);
    			productInfo.put("art_no", mArticleNumber);
    				
    			productInfo.put("page_no", FreeScrollView.pager.getCellData(callId).pageNo);
    			
    			return productInfo;
    		}
			
		}catch(JSONException e){
			Logger.error("Error while forming favourite object");
		}
    	
    	return null;
    	
    }
    
    /**
     * Reads product data from the given array instead of the hotspots; for pages or an empty array
     * it returns null.
     */
    public JSONObject createJsonStructure(JSONArray jsArray){
    	try{
    		JSONObject productInfo = new JSONObject();
			    		
    		if(mType == PRODUCT && getProductDetailInformation(jsArray)){
    			
    			productInfo.put("name", mItemName);
    			productInfo.put("product_info_id", mProductInfoId);
    			itemId = mProductInfoId;
    			
    			productInfo.put("product_id", mProductId);
    			productInfo.put("image_url", mImageUrl);
    			productInfo.put("comments", mComments);
    			productInfo.put("cell_id", callId);
    			productInfo.put("art_no", mArticleNumber);
    				
    			productInfo.put("page_no", 0); //page number will be zero on from PIYR favourite mark
    			
    			return productInfo;
    		}
			
		}catch(JSONException e){
			Logger.error("Error while forming favourite object");
		}
    	
    	return null;
    	
    }
    
    /**
     * Reads only the first hotspot object, and each null or missing key becomes an empty string.
     * Returns true whenever that object exists, even if every field ends up empty. Returns false
     * when the array or its first object is missing or a JSON read fails.
     */
    private boolean getProductDetailInformation(){
    	//Find from hotSpotInfo
		try{
			JSONArray hotSpotInfo = FreeScrollView.hotspots.getProductHotspotObject(SetterGetter.getProductId(),"large");
			
			if(hotSpotInfo != null){
				if(hotSpotInfo.optJSONObject(0) != null){
					JSONObject productObj = hotSpotInfo.optJSONObject(0);
					
					// The null check looks at the same image key that is read for this density.
					String imageKey = (SystemUtils.getDensity() >= 3) ? "detailimage":"thumbimage";
					// A density of 3 or more reads "detailimage"; a lower one reads "thumbimage".
					mImageUrl = productObj.isNull(imageKey)?"":productObj.getString(imageKey);
					mProductId = productObj.isNull("product_id")?"":productObj.getString("product_id");
					mItemName = productObj.isNull("name")?"":productObj.getString("name");
					mArticleNumber = productObj.isNull("articlenumber")?"":productObj.getString("articlenumber");
					mProductInfoId = productObj.isNull("id")?"":productObj.getString("id");
					
					return true;
				}
			}
		}catch (JSONException e) {
			Logger.error("Error while getProductDetailInformation");
		}	
    	return false;
    }
    
    /**
     * Same field extraction as the hotspot version, but on an array the caller supplies.
     */
    private boolean getProductDetailInformation(JSONArray arra){
    	//Find from hotSpotInfo if it fetch from PIYR field 
		try{
			JSONArray hotSpotInfo =arra;
			if(hotSpotInfo != null){
				if(hotSpotInfo.optJSONObject(0) != null){
					JSONObject productObj = hotSpotInfo.optJSONObject(0);
					
				
					mImageUrl = productObj.isNull("detailimage")?"":productObj.getString((SystemUtils.getDensity() >= 3) ? "detailimage":"thumbimage");
					mProductId = productObj.isNull("product_id")?"":productObj.getString("product_id");
					mItemName = productObj.isNull("name")?"":productObj.getString("name");
					mArticleNumber = productObj.isNull("articlenumber")?"":productObj.getString("articlenumber");
					mProductInfoId = productObj.isNull("id")?"":productObj.getString("id");
					
					return true;
				}
			}
		}catch (JSONException e) {
			Logger.error("Error while getProductDetailInformation");
		}	
    	return false;
    }
    
    private String publicationTitle(){
    	return JsonUtil.getAddonGalleryCatalogueName(activeCatalogueId);
    }
    
    /**
     * Returns the "id" of the product's first large hotspot, or an empty string when there is none
     * or it has no id.
     */
    public static String getProductInfoIdbyProductId(String productId){
    	
    	try{
    		JSONArray hotSpotInfo = FreeScrollView.hotspots.getProductHotspotObject(productId,"large");
    		
    		if(hotSpotInfo != null){
    			if(hotSpotInfo.optJSONObject(0) != null){
    				JSONObject productObj = hotSpotInfo.optJSONObject(0);    				
    				return productObj.isNull("id")?"":productObj.getString("id");
    			}
    		}
    	}catch(JSONException e){
    		Logger.error("Error while getProductInfoId");
    	}
    	return "";
    }
    

    /**
     * Makes sure the favourites folder exists, then writes the product image to
     * <folder>/<productInfoId>.jpg, the same name BookmarkTask deletes. Errors are only logged, so
     * a failed download does not stop addFavourite from saving the row.
     */
    public void downloadProductImage(){
    	
    	File imagePath = new File(favImagePath());
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
    	
    	try{
    	File oldFile = new File(favImagePath()+"/"+mProductInfoId+".jpg");								    	
    	
	    	if(!oldFile.exists())
	    		oldFile.createNewFile();
	    	
	    	FileManager.downloadAndSaveImages(mImageUrl, oldFile.getAbsolutePath());
    	}catch(Exception e){
    		Logger.log("Error while Save "+e.toString());
    	}
    }
    
    /**
     * Toggles the favourite: an existing one is deleted (action 0), otherwise it is added (action
     * 1), with the work done in an AsyncTask.
     */
    public void bookmarkProduts() {
    	if(isFavourited(mProductInfoId))
			new BookmarkTask(0,mProductInfoId).execute();
		else
			new BookmarkTask(1,mProductInfoId).execute();
	}
    
    /**
     * Runs the add or delete off the UI thread, then refreshes the favourites list on the UI
     * thread.
     */
    class BookmarkTask extends AsyncTask<Boolean,Void, Void>{
    
    	/**
    	 * 1 adds through addFavourite and 0 deletes the row and its image; any other value does
    	 * nothing in the background.
    	 */
    	int action = -1;
		
		String productInfoId;
		
		public BookmarkTask(int actionType,String productId){
			this.action = actionType;
			productInfoId = productId;
		}
		
    	@Override
		protected Void doInBackground(Boolean... doSaveBookmark) {
    		
			try{
				if(action == 1){
					addFavourite();
				}else if(action == 0){
					
					GlobalFavourite.deleteFavourite(productInfoId);
					// The image name matches the one downloadProductImage uses, so the cached file
					// is removed along with the row.
					FileManager.deleteFile(FileManager.favProductPath()+"/"+productInfoId+".jpg");
				}
			}catch (Exception e){
				Logger.error("Error on BookmarkTask : ", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((ViewAllFavouriteActivity)ViewAllFavouriteActivity.mContext).getProductFragment().notifyAdapter(mGroup);
			FavouriteProductFragment.checkNShowNoFavMessage();
		}
    }
    public void setFavouriteView(ImageView v){
    	favImageView = v;
    }
    
    public ImageView getFavouriteView(){
    	return favImageView;
    }

	/**
	 * 
	 * get all page favourites
	 * 
	 * @return JSONArray
	 */
	public JSONArray allPageFavourites() {
		// Rows whose type column equals PAGE; a null result or an error gives an empty array.
		JSONArray allValues = null;
		try{
			allValues = BaseModel.objectsForId("eccatalogues.GloblaFavourites",PAGE,"type", "id");
			
			Logger.log("All Page Fav: "+allValues.toString());
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}

		return allValues;

	}
	
	/**
	 * Same as allPageFavourites, but for PRODUCT rows.
	 */
	public JSONArray allProductFavourites() {
		JSONArray allValues = null;
		try{
			allValues = BaseModel.objectsForId("eccatalogues.GloblaFavourites",PRODUCT,"type", "id");
			
			Logger.log("All Product Fav: "+allValues.toString());
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}

		return allValues;

	}
	
	/**
	 * favourites for the given parent view and display group
	 */
	public JSONArray getFavouritesData(RPCActionSettings.ActionGroup mParentView,DISPLAYGROUP group){

		// Starts empty, so groups or parent views not handled below return an empty array;
		// CROSS_MARKET_PUB reaches the default branch.
		JSONArray favouriteValues = new JSONArray();
				
				switch (group) {
				// In the catalogue view this lists the open catalogue's favourites; elsewhere it
				// lists every favourite of this type for the current market and language.
				case ACTIVE_PUB:
					if(mParentView == RPCActionSettings.ActionGroup.CATALOGUE){
						favouriteValues = activePublicationFavourites();
					}else{
						favouriteValues = otherAndDeletedPublication();
					}
					break;
				case ACTIVE_OTHER_PUB:
					
					// Only the catalogue view fills this group. If the open catalogue's market
					// code matches the settings market, favourites of the other catalogues in that
					// market are shown; otherwise the cross-market query is used.
					if(mParentView == RPCActionSettings.ActionGroup.CATALOGUE){
						if(ViewManager.getCurrentCatalogueMarketCode().equalsIgnoreCase(JsonUtil.getMarketCode(SettingsInitializer.getMarketId()))){
							favouriteValues = activeMarketOtherpublicationFavourites();
							
						}else{
							favouriteValues = crossMarketPublicationFavourites();
						}
					}
					
					break;
					
				case DELETED_PUB:
					favouriteValues = deletetedCatalogueFavourites();
					break;

				default:
					break;
				}
			
		return favouriteValues;
	}
	  
	/**
	 * 
	 * To get current allactive publication favourites
	 * 
	 * @return JSONArray
	 */
	public JSONArray activePublicationFavourites() {
		
		// Returns favourites of the open catalogue with active_mode 0 and this type, filtered by
		// the catalogue's own market and language and ordered by id descending. A missing
		// catalogue object throws, which yields an empty array.
		JSONArray allValues = null;
		try{
			JSONObject cuurentObj = JsonUtil.getCatalogueObject(activeCatalogueId);
			
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			
			query.put("type", mType);
			query.put("active_mode", 0);
			query.put("catalogue_id", activeCatalogueId);
			query.put("market_id", cuurentObj.getInt("market_id"));
			query.put("language_id", cuurentObj.getInt("language_id"));
			
			allValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}

		return allValues;

	}
	
	/**
	 * To get cross market favourite items
	 * @return JSONArray
	 */
	public JSONArray crossMarketPublicationFavourites() {
		// Matches type plus the settings' market and language, ordered by id descending; with no
		// catalogue or active_mode filter, rows with active_mode 1 are included too.
		JSONArray allValues = null;
		try{
			
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			
			query.put("type", mType);
			query.put("market_id", SettingsInitializer.getMarketId());
			query.put("language_id", SettingsInitializer.getLanguageId());
			allValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}
		return allValues;
	}
	/**
	 * To get other marketand deleted favourites
	 * @return JSONArray
	 */
	public JSONArray otherAndDeletedPublication() {
		// Builds the same query as crossMarketPublicationFavourites: type, settings market and
		// language, ordered by id descending.
		JSONArray allValues = null;
		try{
			
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			query.put("type", mType);
			query.put("market_id", SettingsInitializer.getMarketId());
			query.put("language_id", SettingsInitializer.getLanguageId());
			allValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}
		return allValues;
	}
	
	/**
	 * To get fav product items for export
	 * @return JSONArray
	 */
	public JSONArray exportFavItems() {
		// Export uses the same type, market and language filter, ordered by id descending.
		JSONArray allValues = null;
		try{
			
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			query.put("type", mType);
			query.put("market_id", SettingsInitializer.getMarketId());
			query.put("language_id", SettingsInitializer.getLanguageId());
			allValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}
		return allValues;
	}
	
	/**
	 * 
	 * To get other than current and deleted publication favourites
	 * 
	 * @return JSONArray
	 */
	public JSONArray activeMarketOtherpublicationFavourites() {
		// The "catalogue_id!" key is passed to JsonToDB as it stands; per the method's doc, the
		// open catalogue is left out of these results.
		JSONArray allValues = null;
		try{
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			
			query.put("type", mType);
			query.put("catalogue_id!", activeCatalogueId);
			query.put("market_id", SettingsInitializer.getMarketId());
			query.put("language_id", SettingsInitializer.getLanguageId());
			allValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			allValues = new JSONArray();
		}

		return allValues;

	}
	
	/**
	 * To get deleted catalogue favourite items
	 * @return JSONArray
	 */
	public JSONArray deletetedCatalogueFavourites(){
		JSONArray deletedPublicationsValues = null;
		try{
			deletedPublicationsValues = new JSONArray();
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			deletedPublicationsValues = new JSONArray();
		}
		return deletedPublicationsValues;
	}
	/**
	 * To get deleted catalogue
	 * @return JSONArray
	 */
	public JSONArray deletetedCatalogue(){
		// Lists rows with active_mode 1, the value forceUpdateFavourite can set, for this type and
		// the current market and language.
		JSONArray catalogueValues = null;
		try{
			JsonToDB saveBookmark = new JsonToDB(DbUtil.getModelname("eccatalogues.GloblaFavourites"),  "catalogue_id");
			Hashtable<String, Integer> query = new Hashtable<String, Integer>();
			query.put("type", mType);
			query.put("active_mode", 1);
			query.put("market_id", SettingsInitializer.getMarketId());
			query.put("language_id", SettingsInitializer.getLanguageId());
			catalogueValues = saveBookmark.getObjects(query, "id desc");
		}catch (Exception e){
			Logger.error("Error while get alla bookamrks");
			catalogueValues = new JSONArray();
		}
		
		return catalogueValues;
	}
}
