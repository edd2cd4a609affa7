/*
 * Clears stale cached catalogue data from the local database, using the rows of PR_QueryCache as
 * the record of what was cached, when and at which version. Each public method loads every
 * PR_QueryCache row through BaseModel.objects and picks rows by exact match on their r, f or
 * namespace value. It judges a row stale by the day age of updatedOn against a ClientSettings
 * threshold, by a version mismatch with Settings.version, or both. Most methods collect SQL delete
 * strings in a list during the scan and pass them one by one to JsonToDB.deleteCaches afterwards.
 * The private helpers append to the same instance lists that their callers then run; deleteStore
 * deletes as soon as it finds a match.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.database.DatabaseUtils;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each list holds the delete statements for one kind of cleanup, filled while scanning and then
 * run in insertion order.
 */
public class DeleteQueryCache {
ArrayList<String> deleteMotherHomeQuery = new ArrayList<String>();
ArrayList<String> deleteCountryChannelQuery = new ArrayList<String>();
ArrayList<String> deleteRelatedModelQuery = new ArrayList<String>();
ArrayList<String> deleteHotspotQuery = new ArrayList<String>();
ArrayList<String> deleteStoreQuery = new ArrayList<String>();
ArrayList<String> deleteChapter = new ArrayList<String>();
public Context context = BaseApp.getContext();
public DeleteQueryCache(){
	deleteMotherHomeQuery.clear();
	deleteCountryChannelQuery.clear();
	deleteRelatedModelQuery.clear();
	deleteHotspotQuery.clear();
	deleteStoreQuery.clear();
	deleteChapter.clear();
}
/** A catalogue withdrawn (or replaced) is marked deleted on the dashboard. */
public void updateDeletedCatalogue(int catalogueId) {
	Home.deleteCatalouge(catalogueId);
}
/**
 * Acts on cache rows whose r is exactly the four-model list, so a row listing the same models in
 * another order is ignored.
 */
public void deleteCountryChannel(){ 
	try{
	String currentRelated = "Market,Language,CountryChannel,Downloadfiles";
	JSONArray getChennelQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
	for (int i = 0; i < getChennelQuery.length(); i++) {
		JSONObject dataChennelQuery = getChennelQuery.optJSONObject(i);
		String relation ="";
		if(dataChennelQuery.has("r")){
			relation = dataChennelQuery.getString("r");
		}
		if(relation.compareTo(currentRelated) == 0){
			String related = dataChennelQuery.getString("r");
			String date= dataChennelQuery.getString("updatedOn");
			// Math.abs makes an updatedOn date in the future count as old as well: a date 40 days
			// ahead gives 40.
			int dateDiff = Math.abs(Utils.dayDifference(date));
			
			// The expected version is looked up by the r column. For example, a stored version
			// "2.1" gives "v=2.1", which must equal Settings.version after lowercasing or the row
			// is treated as stale.
			String versionCode = "v="+DbUtil.getCurrentVersion(currentRelated,"r").toLowerCase();
			String existingVersion = Settings.version.toLowerCase();
			
			
			if(dateDiff >= ClientSettings.countryChannelDeleteDay || !existingVersion.equals(versionCode)){
			    // The table deletes and related_id deletes are queued before the PR_QueryCache row
			    // delete, so they run first.
			    deleteChannelProcess(related);
				Logger.log("Delete Cache - doing country channel delete process");
				String prQueryCache = "Delete from PR_QueryCache where r= '"+currentRelated+"'";
				deleteCountryChannelQuery.add(prQueryCache);
			}
		}
	} 
	// Runs only after the whole scan. An exception while reading any row, such as a missing
	// updatedOn, jumps to the catch below, and none of the queued statements run.
	for (int i = 0; i < deleteCountryChannelQuery.size(); i++) {
		Logger.log("Delete Cache - CountryChannel : Query = "+deleteCountryChannelQuery.get(i));
		JsonToDB deleteCaches = new JsonToDB("", "");
		deleteCaches.deleteCaches(deleteCountryChannelQuery.get(i));
	}  
	}catch(Exception e){
		Logger.error("Error while deleteCountryChannel from DeleteQueryCache :"+e.getMessage());
	}
}
/**
 * Drops, with no age or version check, the cache rows whose r is this exact four-model list. The
 * model tables themselves are left alone.
 */
public void deleteISVersoinChanged(){
	String currentRelated = "Catalogue"
			+ ",GalleryCatalogueReplacementDetails"
			+ ",CatalogueDownloadDetail"
			+ ",AddonGalleryCatalogue";
try{

	
		String prQueryCache = "Delete from PR_QueryCache where r='"+currentRelated+"'";
		Logger.log("Delete Cache - deleteISVersoinChanged : Query = "+prQueryCache);
		JsonToDB deleteCaches = new JsonToDB("", "");
		deleteCaches.deleteCaches(prQueryCache);
	 
	}catch(Exception e){
		Logger.error("Error while deleteMotherHomeView from DeleteQueryCache :"+e.getMessage());
	}
}
public void deleteMotherHomeView(boolean isUpgrade){ 
	String filter = "";
	
	// The three filters cover the gallery filter with the client prefix, the bare
	// client/market/language filter, and the gallery filter with the "-IOS" suffix. A row matching
	// any one of them belongs to the dashboard cache.
	String currentFilter = "client="+ClientSettings.client_id+",market="+SettingsInitializer.getMarketId()+",language="+SettingsInitializer.getLanguageId()+",addongallerycatalogue__addongallery__name="+SettingsInitializer.currentMarketCode+ClientSettings.EC_CatalogueGalleryPrefix;
	String isUpgradeFilter = "client="+ClientSettings.client_id+",market="+SettingsInitializer.getMarketId()+",language="+SettingsInitializer.getLanguageId();
	String isUpgradeFilterC14 = "client="+ClientSettings.client_id+",market="+SettingsInitializer.getMarketId()+",language="+SettingsInitializer.getLanguageId()+",addongallerycatalogue__addongallery__name="+SettingsInitializer.currentMarketCode+"-IOS";
	
	// Computed once before the scan, from the currentFilter version only, and reused for every
	// matching row whatever its filter.
	String versionCode = "v="+DbUtil.getCurrentVersion(currentFilter,"f").toLowerCase();
	String existingVersion = Settings.version.toLowerCase();
	
	try{
	JSONArray getMotherHomeQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
	for(int i=0; i < getMotherHomeQuery.length(); i++){
		JSONObject dataMotherHomeQuery = getMotherHomeQuery.optJSONObject(i);
		filter = "";
		if(dataMotherHomeQuery.has("f"))
		{
			 filter = dataMotherHomeQuery.getString("f");
		}
		
		 if((filter.compareTo(currentFilter) == 0 || filter.compareTo(isUpgradeFilter) == 0 || filter.compareTo(isUpgradeFilterC14) == 0)){
 
	
			String related = dataMotherHomeQuery.getString("r");
			String date= dataMotherHomeQuery.getString("updatedOn");
			int dateDiff = Math.abs(Utils.dayDifference(date));
		
			// isUpgrade forces deletion of every matching row, whatever its age or version.
			if(dateDiff >= ClientSettings.dashBordDeleteDay || !existingVersion.equals(versionCode) || isUpgrade)
			{
		 
				
				Logger.log("Delete Cache - doing motherhome delete process");
				deleteProcess(related , date , isUpgrade);
				
				// The same three filter deletes are appended for every stale matching row, so two
				// matches queue each statement twice.
				String prQueryCache= "Delete from PR_QueryCache where f='"+isUpgradeFilter+"'";
				deleteMotherHomeQuery.add(prQueryCache);				
				
				prQueryCache= "Delete from PR_QueryCache where f='"+currentFilter+"'";
				deleteMotherHomeQuery.add(prQueryCache);
				
				// sqlEscapeString quotes the value and doubles any single quote inside it, unlike
				// the two hand-quoted filters above.
				prQueryCache= "Delete from PR_QueryCache where f="+DatabaseUtils.sqlEscapeString(isUpgradeFilterC14);
				deleteMotherHomeQuery.add(prQueryCache);
				
			}
			
			
		}
	} 
	for (int i = 0; i < deleteMotherHomeQuery.size(); i++) {
		Logger.log("Delete Cache - MotherHomeView : Query = "+deleteMotherHomeQuery.get(i));
		JsonToDB deleteCaches = new JsonToDB("", "");
		
		// Each statement has its own try, so one failing delete is logged and the remaining ones
		// still run.
		try{
			
		deleteCaches.deleteCaches(deleteMotherHomeQuery.get(i));
		
		}catch(Exception e){
			Logger.error("Error while deleteMotherHomeView from DeleteQueryCache :",e);
		}
	}  
	}catch(Exception e){
		Logger.error("Error while deleteMotherHomeView from DeleteQueryCache :"+e.getMessage());
	}
}
public void deleteStore(){
	
	String namespace= "";
	String currentNamespace = "eccatalogues.AddonStoreLocator";
 	// One JsonToDB instance is shared by both deletes below.
 	JsonToDB deleteCaches = new JsonToDB("", "");
	try{
	JSONArray getStoreQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
	for (int i = 0; i < getStoreQuery.length(); i++) {
		JSONObject dataStoreQuery = getStoreQuery.optJSONObject(i);
		if(dataStoreQuery.has("namespace"))
		{
		     namespace = dataStoreQuery.getString("namespace");
		}
		// Matches on namespace only; the r value of the row is read but not used to choose what to
		// delete.
		if(namespace.compareTo(currentNamespace) == 0){
			String related = dataStoreQuery.getString("r");
			String date= dataStoreQuery.getString("updatedOn");
			int dateDiff = Math.abs(Utils.dayDifference(date));
			
			// The expected version is looked up by namespace, unlike the country channel check,
			// which uses r.
			String versionCode = "v="+DbUtil.getCurrentVersion(currentNamespace,"namespace").toLowerCase();
			String existingVersion = Settings.version.toLowerCase();
			
			
			if(dateDiff >= ClientSettings.deleteStore || !existingVersion.equals(versionCode)){
				
				Logger.log("Delete Cache - doing storelocator delete process");
					String delQuery = "Delete from PR_QueryCache where namespace= 'eccatalogues.AddonStoreLocator' ";
				deleteCaches.deleteCaches(delQuery);
				
				String delQueryStore = "Delete from AddonStoreLocator";
				deleteCaches.deleteCaches(delQueryStore);
				// The method returns after the first stale match, so at most one pair of deletes
				// runs per call. These deletes run at once instead of being queued.
				return;	
			}
		}
	}
}catch(Exception e){
	Logger.log("Error while deleting StoreLocater :"+e.getMessage());
 }
}

public void deleteHotspot(){
	
	// A local list is used, so queued statements do not carry over between calls.
	ArrayList<String> deleteHotspotInfoQuery = new ArrayList<String>();
	
	try{ 
	JSONArray getHotspotQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
	for (int i = 0; i < getHotspotQuery.length(); i++) {
		JSONObject dataQuery = getHotspotQuery.optJSONObject(i);
		String namespace= "";
		if(dataQuery.has("namespace")){
			namespace = dataQuery.getString("namespace");
		}
		if(namespace.compareTo("eccatalogues.Cell") == 0){
			
			if(dataQuery.has("r"))
			{
 				// The r value must equal this two-model list exactly. Only then are the table
 				// names split from it.
 				if(dataQuery.getString("r").equals("AddonHotspot,HotspotProductinformation"))
				{
		
			String related = dataQuery.getString("r");
			String date= dataQuery.getString("updatedOn");
			int dateDiff = Math.abs(Utils.dayDifference(date));
			// Only age is checked here; there is no version comparison for hotspots.
			if(dateDiff >= ClientSettings.HotspotDeleteDay){
				
				String[] splitRelations = related.split(",");
				Logger.log("Delete Cache - Hotspot : DateDiff = "+dateDiff);
				for(int j=0;j<splitRelations.length; j++){
					// For "AddonHotspot,HotspotProductinformation" this queues Delete from
					// 'AddonHotspot' and Delete from 'HotspotProductinformation', followed by the
					// Cell cache delete.
					String delQuery = "Delete from '"+splitRelations[j]+"'";
					deleteHotspotInfoQuery.add(delQuery);
				}
				
				String delQuery = "Delete from PR_QueryCache where namespace= 'eccatalogues.Cell' ";				
				
				deleteHotspotInfoQuery.add(delQuery);
			}
		  }
		}
		}
	}
	if(deleteHotspotInfoQuery.size() > 0)
	{
		for (int i = 0; i < deleteHotspotInfoQuery.size(); i++) {
			Logger.log("Delete Cache - Hotspot : Query = "+deleteHotspotInfoQuery.get(i));
			JsonToDB deleteCaches = new JsonToDB("", "");
			deleteCaches.deleteCaches(deleteHotspotInfoQuery.get(i));
		} 
	}
	 
	}catch(Exception e){
		Logger.log("Error while deleting Hotspot :"+e.getMessage());
	}
}

/**
 * For each comma-separated model name it queues two statements: empty that table, and delete cache
 * rows whose related_id is the lowercased name. The four-model list therefore yields eight
 * statements.
 */
private void deleteChannelProcess(String related) {
	String[] splitRelations = related.split(",");
	for(int i=0;i<splitRelations.length; i++){
		String relatedModelName = splitRelations[i];
		 
			String delQuery = "Delete from '"+relatedModelName+"'";
		
		deleteCountryChannelQuery.add(delQuery);		
		
		String prQueryCacheRelated = "Delete from PR_QueryCache where related_id= '"+relatedModelName.toLowerCase()+"'";
		deleteCountryChannelQuery.add(prQueryCacheRelated);		
		
	}
}
/**
 * Queues dashboard deletes into deleteMotherHomeQuery for the caller to run. AddonGallery rows are
 * removed by the market gallery name, AddonGalleryCatalogue rows by the current gallery id, and
 * other model names get no table delete. Every name still gets a related_id delete limited to the
 * given updatedOn date.
 */
private void deleteProcess(String related,String date, boolean isUpgrade) {
	String[] splitRelations = related.split(",");
	String delQuery = null;
	for(int i=0;i<splitRelations.length; i++){
		String relatedModelName = splitRelations[i];
		if(relatedModelName.compareTo("AddonGallery") == 0){
		 delQuery = "Delete from '"+relatedModelName+"' where name='"+SettingsInitializer.currentMarketCode+ClientSettings.EC_CatalogueGalleryPrefix+"'";
		} else if(relatedModelName.compareTo("AddonGalleryCatalogue") == 0){
			 delQuery = "Delete from '"+relatedModelName+"' where addongallery_id='"+ ViewManager.getAddonGalleryId() +"'";
		}else if(relatedModelName.compareTo("GalleryCatalogueReplacementDetails") == 0){
			// GalleryCatalogueReplacementDetails rows are kept
		 
		}
		if(delQuery != null){
			deleteMotherHomeQuery.add(delQuery);
			// Resetting to null keeps a table delete from being queued again for a later name that
			// has no branch of its own.
			delQuery = null;
		}
		
		String prQueryCacheRelated = "Delete from PR_QueryCache where related_id= '"+relatedModelName.toLowerCase()+"' AND updatedOn='"+date+"'";
		deleteMotherHomeQuery.add(prQueryCacheRelated);		
	  
  }
	// For each catalogue of the current market and language, three deletes are queued: its
	// download details, the catalogue row and its dashboard row. With ids 7 and 9 that makes six
	// statements.
	int cataloguCount = getAllCatalagueIds().size();
	for(int i=0 ;i<cataloguCount;  i++){
		
		String delQueryCatalogueDownloadDetail = "Delete from CatalogueDownloadDetail where catalogue_id="+ getAllCatalagueIds().get(i);
		deleteMotherHomeQuery.add(delQueryCatalogueDownloadDetail);		

		String delQueryCatalogue = "Delete from Catalogue where id="+ getAllCatalagueIds().get(i);
		deleteMotherHomeQuery.add(delQueryCatalogue);		
		
		String delQueryDashBoard = "Delete from DashBoard where catalogue_id="+ getAllCatalagueIds().get(i);
		deleteMotherHomeQuery.add(delQueryDashBoard);	
	}
	
}
/**
 * Runs the cleanup only when the stored version, with its "v=" prefix, differs from
 * Settings.version. Both sides are lowercased before comparing.
 */
public void deleteRelatedModels(int catId) {

		String versionCode = "v="+DbUtil.getCurrentVersion().toLowerCase();
		String existingVersion = Settings.version.toLowerCase();
		if(!versionCode.equals(existingVersion))
		{
		 deleteRelation(catId);
		}
}
private void deleteRelation(int catId) {

	String relatedModelName = "";
	String nameSpace = null;
	// Cleared first, so each call runs only the statements it builds itself.
	deleteRelatedModelQuery.clear();
	try{

		JSONArray getRelatedModelQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
		for (int i = 0; i < getRelatedModelQuery.length(); i++) {
			JSONObject dataRelatedModelQuery = getRelatedModelQuery.optJSONObject(i);
			if(dataRelatedModelQuery.has("f"))
			{
				relatedModelName = dataRelatedModelQuery.getString("f");
				nameSpace = dataRelatedModelQuery.getString("namespace");

			}
			// Selects cache rows whose filter is exactly "id=<catId>" in the Catalogue namespace.
			// For catId 12 the filter must be "id=12".
			if(relatedModelName != "" && relatedModelName.compareTo("id="+catId) == 0)
			{
				
			if(nameSpace.compareTo("eccatalogues.Catalogue") == 0)
			{
				String date= dataRelatedModelQuery.getString("updatedOn");
				relatedModelName = dataRelatedModelQuery.getString("r");
				String[] splitRelated = relatedModelName.split(",");
				if(splitRelated.length > 0)
				{
					for(int j=0;j<splitRelated.length; j++){
						// Clears the related model caches that were written at the same updatedOn
						// as this catalogue row. For r "Chapter,Cell" it deletes related_id
						// 'chapter' and 'cell' rows with that date.
						String prQueryCacheRelated = "Delete from PR_QueryCache where related_id= '"+splitRelated[j].toLowerCase()+"' AND updatedOn='"+date+"'";
						Logger.log("delQuery"+ prQueryCacheRelated);
						deleteRelatedModelQuery.add(prQueryCacheRelated);
					}
				}
				// relatedModelName now holds the full r list, so this removes the catalogue's own
				// cache row, matched on its r value.
				String prQueryCache = "Delete from PR_QueryCache where r= '"+relatedModelName+"'";
				Logger.log("delQuery"+ prQueryCache);
				deleteRelatedModelQuery.add(prQueryCache);
			}

			}
		}
		for(int i=0; i <deleteRelatedModelQuery.size(); i++){
			Logger.log("delQuery"+deleteRelatedModelQuery.get(i));
			JsonToDB deleteCaches = new JsonToDB("", "");
			Logger.log("Chack : "+deleteRelatedModelQuery.get(i));
			deleteCaches.deleteCaches(deleteRelatedModelQuery.get(i));

		}
		
	}catch(Exception e){
		Logger.error("Error while deleteRelatedModels from DeleteQueryCache :"+e.getMessage());
	}

}
/**
 * The database query filters only by market. Language is filtered here by parsing language_id. A
 * parse failure stops the loop, and the ids collected so far are returned, which may be an empty
 * list.
 */
private ArrayList<Integer> getAllCatalagueIds() {
	ArrayList<Integer> catalogueIds = new ArrayList<Integer>();
	int languageId=SettingsInitializer.getLanguageId();
	try
	{
		catalogueIds.clear();
		JSONArray dataCatalogue = BaseModel.objectsForId("eccatalogues.Catalogue", SettingsInitializer.getMarketId(), "market_id", "id");

		if(dataCatalogue.length() != 0)
		{
			for( int i=0; i < dataCatalogue.length(); i++)
			{
				JSONObject catalogueDefinition = dataCatalogue.optJSONObject(i);
				if(languageId == Integer.parseInt(catalogueDefinition.getString("language_id")))
				{
					catalogueIds.add(Integer.parseInt(catalogueDefinition.getString("id")));

				}
			}		
		}
	} catch (Exception e) {
			Logger.log("Error while taking cellids from viewManager");
	}
	return catalogueIds;
}

/**
 * Uses the country channel day threshold. The cache delete is limited to the given catalogue, but
 * the Chapter table is emptied in full.
 */
public void deleteChapter(int catalogueId) {
	
	String namespace = "";
	deleteChapter.clear();

	try{
		JSONArray getChapterQuery = BaseModel.objects("eccatalogues.PR_QueryCache");


		for (int i = 0; i < getChapterQuery.length(); i++) {
			JSONObject dataQuery = getChapterQuery.optJSONObject(i);
			if(dataQuery.has("namespace")){
				namespace = dataQuery.getString("namespace");
			}


			if(namespace.compareTo("eccatalogues.Chapter") == 0){
				String date= dataQuery.getString("updatedOn");
				int dateDiff = Math.abs(Utils.dayDifference(date));
				if(dateDiff >= ClientSettings.countryChannelDeleteDay){
					Logger.log("Delete Cache - doing Chapter delete process");
					String delQueryChapter = "Delete from PR_QueryCache where catalogue='"+ catalogueId +"' AND namespace='eccatalogues.Chapter'";
					String delChapter =  "Delete from Chapter";
					// Each stale Chapter row adds the same pair again, so several stale rows
					// repeat these statements.
					deleteChapter.add(delQueryChapter);
					deleteChapter.add(delChapter);
				}
			}
		}
		if(deleteChapter.size() > 0)
		{
			for (int i = 0; i < deleteChapter.size(); i++) {
				Logger.log("Delete Cache - Chapter : Query = "+deleteChapter.get(i));
				
				JsonToDB deleteCaches = new JsonToDB("", "");
				deleteCaches.deleteCaches(deleteChapter.get(i));
				
			} 
		}

	}catch(Exception e){
		Logger.error("Error while deleteChapter from DeleteQueryCache :"+e.getMessage());
	}
}

public void deleteCustomNotification(int market) {
	
	String filter = "" ;
	String namespace = "" ;
	
	try{

		// For market 12 and client id 5 this builds
		// "client=5,market=12,target_platform=android||all", which must equal the stored f value
		// for the lookup to find the row.
		filter = "client="+ Settings.clientId +",market=" + market +",target_platform=android||all";
		namespace = "eccatalogues.Notification";
		JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.PR_QueryCache"), "id");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("namespace", namespace);
		params.put("f", filter);
		JSONObject objNotification = model.getObject(params);
		
		/* Compare the app's version code with the one stored with the cached notifications */
		String currentVersionCode = Settings.version.toLowerCase();
		// If the cached row has no v key, getString throws. The exception is caught below and
		// logged, and nothing is deleted.
		String cacheVersionCode = "v=" + objNotification.getString("v").toLowerCase();
		
		// A version mismatch removes only this one notification cache row. The notification data
		// itself is not touched here.
		if(!currentVersionCode.equalsIgnoreCase(cacheVersionCode)) {
			String delQuery = "Delete from PR_QueryCache where namespace=" + "'" + namespace  + "'" +" AND f=" + "'" + filter  + "'" ;
			model.deleteCaches(delQuery);
		}

	}catch(Exception e) {
		Logger.log("Error while deleting deleteCustomNotification :"+e.getMessage());
	}
}
}
