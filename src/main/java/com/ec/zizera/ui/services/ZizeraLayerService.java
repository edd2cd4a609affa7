/*
 * Handles layer requests from a page. The only layer acted on is "socialmedia": its config is
 * parsed into a getFBElements, and if the parsed element type is the like-button id, the position
 * and URL are logged and true is reported. Any other layer id, a null config or a thrown exception
 * gives false. Remove, show and hide do nothing and never answer their callback.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZizeraLayerService implements ILayerService {
	/**
	 * These TAG_ constants are the JSON keys that parseElements reads from the layer config and
	 * from each element.
	 */
	final String TAG_TYPE = "type";
	final String TAG_ELEMENTS = "elements";
	final String TAG_STYLE = "style";
	final String TAG_TOP = "top";
	final String TAG_LEFT = "left";
	final String TAG_WIDTH = "width";
	final String TAG_HEIGHT = "height";
	final String TAG_ZINDEX = "z-index";
	final String TAG_POSITION = "position";
	final String TAG_ATTRIBUT = "attributes";
	final String TAG_URL = "url";
	final String TAG_BOTTOM = "bottom";
	final String TAG_RIGHT = "right";
	final String TAG_CONTEXT = "context";
	final String FB_DEFAULT_XPOS = "0";
	final String FB_DEFAULT_YPOS = "0";
	/**
	 * create compares the layer id with this value, ignoring case.
	 */
	static final String FB_LAYER_ID = "socialmedia";
	/**
	 * The parsed element type must equal this value, trimmed and ignoring case, for create to
	 * report true.
	 */
	static final String FB_LIKEBUTTON_ID = "zizera.fblike.button";

	@Override
	public void create(String layerId, JSONObject layerConfig, DefaultServiceCallback callBack) {

		try {
			// A null layerId throws here, and the catch below turns that into false.
			if (layerConfig != null && layerId.equalsIgnoreCase(FB_LAYER_ID)) {
				createFBlikeView(layerConfig, callBack);
			}
			else if (callBack != null) {
				callBack.setData(false);

			}
		}catch (Exception e) {
			if (callBack != null) {
				callBack.setData(false);

			}
		}

	}

	/**
	 * This is an empty body, so the callback is never answered.
	 */
	@Override
	public void remove(String layerId, DefaultServiceCallback callBack) {
	}

	@Override
	public void show(String layerId, DefaultServiceCallback callBack) {
	}

	@Override
	public void hide(String layerId, DefaultServiceCallback callBack) {
	}

	private void createFBlikeView(JSONObject fbLikeJSON, DefaultServiceCallback callBack)
	{
		try {

			// parseElements does not change the object it is called on; it builds and returns a
			// new one, which is never null.
			getFBElements elem = (new getFBElements()).parseElements(fbLikeJSON);
			// element_type holds the type of the last element that has a "type" key. For example,
			// with elements [{"type":"x"}, {"type":"zizera.fblike.button"}] this matches.
			if (elem != null && elem.element_type != null && elem.element_type.trim().equalsIgnoreCase(FB_LIKEBUTTON_ID)) {

				Logger.log("ZIZERAayerProvide:createFBlikeView elem:" + "LT:" + elem.getLeft() + ":" + "TOP"
						+ elem.getTop() + "elem:" + "RT:" + elem.getRight() + ":" + "BOTTOM" + elem.getBottom() + ";"
						+ "URL:" + elem.getAttributes_url());

				if (callBack != null) {
					// Success is reported after the log line alone.
					callBack.setData(true);

				}
			}
			else if (callBack != null) {
				callBack.setData(false);

			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * This class holds the parsed layer values as raw strings. Its style field is never filled by
	 * parseElements.
	 */
	public class getFBElements {

		String type, style, top, left, width, height, z_index, position, element_type, attributes_url, bottom, right,
				context;

		public getFBElements parseElements(JSONObject obj) {

			// Values go into a new object, and any fields left unset stay null.
			getFBElements fbObj = new getFBElements();
			try {
				if (obj.has(TAG_TYPE)) {
					fbObj.type = obj.getString(TAG_TYPE);
				}
				// A missing "elements" array throws here, so the result keeps only the top-level
				// type.
				JSONArray mArry = obj.getJSONArray(TAG_ELEMENTS);

				// Each element overwrites the fields it has, so later elements win. Fields absent
				// from a later element keep earlier values, so the result can mix elements.
				for (int i = 0; i < mArry.length(); i++) {
					// A non-object element, or one without "style", stops the loop. Values already
					// set are kept.
					JSONObject mobj = (JSONObject) mArry.get(i);
					if (mobj.has(TAG_TYPE)) {
						fbObj.element_type = mobj.getString(TAG_TYPE);
					}
					if (mobj.has(TAG_ATTRIBUT) && mobj.getJSONObject(TAG_ATTRIBUT).has(TAG_URL)) {
						fbObj.attributes_url = mobj.getJSONObject(TAG_ATTRIBUT).getString(TAG_URL);
					}
					if (mobj.has(TAG_CONTEXT)) {
						fbObj.context = mobj.getString(TAG_CONTEXT);
					}
					// Style values are copied as strings without checking units or numbers.
					JSONObject styleobj = mobj.getJSONObject(TAG_STYLE);
					if (styleobj.has(TAG_TOP)) {
						fbObj.top = styleobj.getString(TAG_TOP);
					}
					if (styleobj.has(TAG_LEFT)) {
						fbObj.left = styleobj.getString(TAG_LEFT);
					}
					if (styleobj.has(TAG_WIDTH)) {
						fbObj.width = styleobj.getString(TAG_WIDTH);
					}
					if (styleobj.has(TAG_HEIGHT)) {
						fbObj.height = styleobj.getString(TAG_HEIGHT);
					}
					if (styleobj.has(TAG_ZINDEX)) {
						fbObj.z_index = styleobj.getString(TAG_ZINDEX);
					}
					if (styleobj.has(TAG_POSITION)) {
						fbObj.position = styleobj.getString(TAG_POSITION);
					}
					if (styleobj.has(TAG_BOTTOM)) {
						fbObj.bottom = styleobj.getString(TAG_BOTTOM);
					}
					if (styleobj.has(TAG_RIGHT)) {
						fbObj.right = styleobj.getString(TAG_RIGHT);
					}
				}
			}
			catch (Exception e) {
			}

			// Returned even after a parse failure, holding whatever was read before the failure.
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

}
