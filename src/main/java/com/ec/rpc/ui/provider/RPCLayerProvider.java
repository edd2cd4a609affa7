/*
 * Builds a like-button view from layer options. createFBlikeView parses the options with the inner
 * getFBElements class. When the parsed element type, trimmed and compared without regard to case,
 * equals rpc.fblike.button, it asks RPCActivity to add a like view at the parsed left, top, right
 * and bottom, with the attribute URL and context. All style values stay as strings as they appear
 * in the JSON.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPCLayerProvider  implements LayerProvider {
		

	/**
	 * JSON key names read by getFBElements.parseElements. Note the hyphen in "z-index" and the
	 * plural "attributes".
	 */
	final String TAG_TYPE ="type";
	final String TAG_ELEMENTS ="elements";
	final String TAG_STYLE ="style";
	final String TAG_TOP ="top";
	final String TAG_LEFT ="left";
	final String TAG_WIDTH ="width";
	final String TAG_HEIGHT ="height";
	final String TAG_ZINDEX ="z-index";
	final String TAG_POSITION ="position";
	final String TAG_ATTRIBUT ="attributes";
	final String TAG_URL ="url";
	final String TAG_BOTTOM ="bottom";
	final String TAG_RIGHT ="right";
	final String TAG_CONTEXT ="context";
	final static String FB_LIKEBUTTON_ID ="rpc.fblike.button";
	final static String FB_LAYER_ID ="socialmedia";
	final String FB_DEFAULT_XPOS ="0";
	final String FB_DEFAULT_YPOS ="0";
	
	
public RPCLayerProvider(){};

@Override
public void create(String layerId, JSONObject mapStyle, DefaultProviderCallback callback) {			
}



/**
 * Creates the like button view from the layer options.
 */

private void createFBlikeView(JSONObject options)
{
	// If no element had a type, element_type is null and trim throws. The empty catch swallows
	// this and any parse error, so no view is added.
	try{
	getFBElements elem=new getFBElements().parseElements(options);
	if(elem!=null)
	{
		if(elem.element_type.trim().equalsIgnoreCase(FB_LIKEBUTTON_ID))
		{
		// Only the URL gets a "" default. The edges and the context may be passed as null when
		// their keys were missing.
		RPCActivity.addLikeView(elem.getLeft(), elem.getTop(),elem.getRight(),elem.getBottom(),elem.getAttributes_url()!=null?elem.getAttributes_url():"",elem.getContext());
		Logger.log("RPCLayerProvide:createFBlikeView elem:LT:"+elem.getLeft()+":TOP"+elem.getTop()+"elem:RT:"+elem.getRight()+":BOTTOM"+elem.getBottom()+";URL:"+elem.getAttributes_url());
		}
	}
	}catch(Exception e){
	}
}

/**
 * Parse the JSON elements 
 */

public class getFBElements{
	/**
	 * Filled only by parseElements. Any key missing from the JSON leaves its field null.
	 */
	String type;
	String style;
	String top;
	String left;
	String width;
	String height;
	String z_index;
	String position;
	String element_type;
	String attributes_url;
	String bottom;
	String right;
	String context;
	
	
	/**
	 * Reads the top-level type and then walks "elements". Each element overwrites the fields it
	 * has keys for, so later elements win, while values from earlier elements survive when later
	 * ones lack that key. For example, [{type:A, style:{top:"5"}}, {type:B, style:{left:"3"}}]
	 * gives element_type B, top "5" and left "3". A missing "elements" or "style" key, or an
	 * element that is not an object, throws. The catch then returns the object filled so far.
	 */
	public getFBElements parseElements(
			JSONObject obj) {
		getFBElements fbObj = new getFBElements();
		try {
			
		
		if(obj.has(TAG_TYPE))
		fbObj.type = obj.getString(TAG_TYPE);
		
		JSONArray mArry = obj.getJSONArray(TAG_ELEMENTS);
		for (int i = 0; i < mArry.length(); i++) {
			JSONObject mobj =(JSONObject) mArry.get(i);
		
		if(mobj.has(TAG_TYPE))
		fbObj.element_type = mobj.getString(TAG_TYPE);
		
		if(mobj.has(TAG_ATTRIBUT))
		if(mobj.getJSONObject(TAG_ATTRIBUT).has(TAG_URL))
		fbObj.attributes_url = mobj.getJSONObject(TAG_ATTRIBUT).getString(TAG_URL);
		
		if(mobj.has(TAG_CONTEXT))
		fbObj.context = mobj.getString(TAG_CONTEXT);
		
		// Each element must have a style object, or parsing stops at that element.
		JSONObject styleobj = mobj.getJSONObject(TAG_STYLE);
		if(styleobj.has(TAG_TOP))
		fbObj.top = styleobj.getString(TAG_TOP);
		if(styleobj.has(TAG_LEFT))
		fbObj.left = styleobj.getString(TAG_LEFT);
		if(styleobj.has(TAG_WIDTH))		
		fbObj.width = styleobj.getString(TAG_WIDTH);
		if(styleobj.has(TAG_HEIGHT))
		fbObj.height = styleobj.getString(TAG_HEIGHT);		
		if(styleobj.has(TAG_ZINDEX))
		fbObj.z_index = styleobj.getString(TAG_ZINDEX);
		if(styleobj.has(TAG_POSITION))
		fbObj.position = styleobj.getString(TAG_POSITION);
		if(styleobj.has(TAG_BOTTOM))		
		fbObj.bottom = styleobj.getString(TAG_BOTTOM);
		if(styleobj.has(TAG_RIGHT))
		fbObj.right = styleobj.getString(TAG_RIGHT);
		
	}
		
		}catch(Exception e){
			}
			return fbObj;
		
	}

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getZ_index() {
		return z_index;
	}

	public void setZ_index(String z_index) {
		this.z_index = z_index;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getElement_type() {
		return element_type;
	}

	public void setElement_type(String element_type) {
		this.element_type = element_type;
	}

	public String getAttributes_url() {
		return attributes_url;
	}

	public void setAttributes_url(String attributes_url) {
		this.attributes_url = attributes_url;
	}

	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

}

@Override
public void remove(String markerLayerId, DefaultProviderCallback callback) {
	
	
}

@Override
public void show(String markerLayerId, DefaultProviderCallback callback) {
	
}

@Override
public void hide(String markerLayerId, DefaultProviderCallback callback) {
	
}

}
