/*
 * Keeps tracking state shared across the app in static fields: a track type that starts at
 * DEFAULT, a previous page view and a product id. Each setter replaces the value, so the last
 * write wins.
 */
package com.ec.rpc.controller.statistics;

public class StatsTrackType {
	public enum sType {
		STATE, ACTION, BOTH,DEFAULT
	}
	public static sType trackType = sType.DEFAULT;
	
	public static String pageView = "";
	
	public static String productId ="";
	
	public static void setTrackType(sType type){
		trackType = type;
	}
	
	public static sType getTrackType(){
		return trackType;
	}
	
	
	public static void setPreviousPageView(String page){
		pageView = page;
	}
	
	public static String getPreviousPageView(){
		return pageView;
	}
	
	public static void setProductId(String id){
		productId = id;
	}
	
	
}
