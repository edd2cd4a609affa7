/*
 * Hotspot addon that turns a cell's internal AddonHotspot rows into transparent Buttons that jump
 * to another cell's page. hasExtended reads the rows and converts each percentage frame into
 * pixels of the view pager for the current position and orientation. It appends each button to the
 * static internalHotspotBox. The shared click listener reads the target cell's page_no and turns
 * it into a pager screen index. hasExtended only appends to the static list, so each call adds
 * more buttons to it.
 */
package com.ec.rpc.controller.addons;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCLayout;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotspot extends Init {

	public BaseModel model;
	public String model_name;

	// Navigates to the page of the cell whose id is the clicked view's id
	private static View.OnClickListener navigateListner = new View.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {

		}

		@Override
		public void onClick(View v) {

			int pno = 0;
			try {
				// The button's view id carries the target cell id; hasExtended sets it from
				// navigate_to_cell_id.
				int navigate_to_cell_id = v.getId();
				// page_no may be a range such as "4-5"; only the part before the first "-" is
				// used, giving 4.
				pno = Integer.parseInt(BaseModel.objectForId(
						"eccatalogues.Cell", navigate_to_cell_id, "id")
						.get("page_no").toString().split("-")[0]);
				Logger.log(String.valueOf(pno));
				// Landscape shows two pages per screen, so page 4 maps to screen 2; portrait shows
				// one page per screen with pages counted from 1, so page 4 maps to screen 3.
				if (Configuration.ORIENTATION_LANDSCAPE == BaseActivity.getOrientation()) {
					pno = pno / 2;
				} else {
					pno--;
				}

			} catch (Exception e) {
				Logger.error("Error on Hotspot : ", e);
				// On any failure the pager does not move.
				return;
			}
			FreeScrollView.mViewPager.setCurrentScreen(pno, true);
		}
	};

	public static ArrayList<Button> externalHotspotBox = new ArrayList<Button>();
	public static ArrayList<Button> internalHotspotBox = new ArrayList<Button>();

	public Hotspot(String namespace, int catalogue_id, int addon_id) {
		super(namespace, catalogue_id, addon_id);
		// Sets this class's own model_name, which hides the field of the same name in Init.
		model_name = DbUtil.getModelname(namespace);
	}

	@Override
	public void on_cell_show(int cell_id) {

	}

	public boolean hasExtended(int cell_id) {
		JSONArray dataAaddonHotspot = null;
		// If the query fails, no buttons are made and the result is false.
		try {
			dataAaddonHotspot = BaseModel.objectsForId(
					"eccatalogues.AddonHotspot", cell_id, "cell_id", "id");

		} catch (Exception e) {
			Logger.error("Error while reading AddonHotspot for Extended content ", e);
			return false;
		}
		for (int i = 0; i < dataAaddonHotspot.length(); i++) {
			JSONObject hotspotDefinition = dataAaddonHotspot.optJSONObject(i);

			try {
				// Only rows of type "internal" with content_type "any" get a button; other rows
				// are skipped.
				if (hotspotDefinition.getString("type").compareTo("internal") == 0) {
					String contentType = hotspotDefinition
							.getString("content_type");
					if (contentType.compareTo("any") == 0) {
						Button button = new Button(FreeScrollView.mContext);
						button.setOnClickListener(navigateListner);
						button.setId(hotspotDefinition
								.getInt("navigate_to_cell_id"));
						button.setBackgroundColor(Color.TRANSPARENT);

						// frame is "x,y,w,h" in percent of the spread; each part goes through
						// abs() and is truncated to int. A non-numeric part throws
						// NumberFormatException, which leaves hasExtended because only
						// JSONException is caught.
						String values = hotspotDefinition.getString("frame");
						String valueArray[] = values.split(",");
						int frameXPos = (int) Math.abs(Float.parseFloat(valueArray[0]));
						int frameYPos = (int) Math.abs(Float.parseFloat(valueArray[1]));
						int framewidth = (int) Math.abs(Float.parseFloat(valueArray[2]));
						int frameheight = (int) Math.abs(Float.parseFloat(valueArray[3]));

						int boxXPos, boxYPos, boxWidth, boxHeight;

						// On the first screen or in landscape the whole spread fills the pager;
						// x=25 on a 1000px pager gives 250px. Multiplying before dividing limits
						// integer rounding loss.
						if (FreeScrollView.pager.currentPosition == 0
								|| Configuration.ORIENTATION_LANDSCAPE == BaseActivity.getOrientation()) {
							// FOR FIRST SCREEN
							boxXPos = frameXPos * FreeScrollView.mViewPager.getWidth() / 100;
							boxYPos = frameYPos * FreeScrollView.mViewPager.getHeight() / 100;
							boxWidth  = framewidth * FreeScrollView.mViewPager.getWidth() / 100;
							boxHeight = frameheight * FreeScrollView.mViewPager.getHeight() / 100;
							button.setLayoutParams(new RPCLayout.LayoutParams(boxWidth, boxHeight, boxXPos, boxYPos));

							internalHotspotBox.add(button);
						} else if (Configuration.ORIENTATION_PORTRAIT == BaseActivity.getOrientation()) {
							// In portrait one half of the spread is shown: even positions show the
							// right half, odd positions the left. Hotspots on the hidden half get
							// no button.
							if (FreeScrollView.pager.currentPosition % 2 == 0) {
								// FOR RIGHT SCREEN ONLY
								if (frameXPos >= 50) {
									// A right-half frame is shifted by 50 and scaled by width/50;
									// x=75 on a 1000px pager gives 25*1000/50 = 500px.
									frameXPos -= 50;
									boxXPos = frameXPos * FreeScrollView.mViewPager.getWidth() / 50;
									boxYPos = frameYPos * FreeScrollView.mViewPager.getHeight() / 100;
									boxWidth = framewidth * FreeScrollView.mViewPager.getWidth() / 50;
									boxHeight = frameheight * FreeScrollView.mViewPager.getHeight() / 100;
									button.setLayoutParams(new RPCLayout.LayoutParams(boxWidth, boxHeight, boxXPos, boxYPos));
									internalHotspotBox.add(button);
								}
							} else {
								// FOR LEFT SCREEN ONLY
								if (frameXPos < 50) {
									boxXPos = frameXPos * FreeScrollView.mViewPager.getWidth() / 50;
									boxYPos = frameYPos * FreeScrollView.mViewPager.getHeight() / 100;
									boxWidth =framewidth * FreeScrollView.mViewPager.getWidth() / 50;
									boxHeight = frameheight * FreeScrollView.mViewPager.getHeight() / 100;
									button.setLayoutParams(new RPCLayout.LayoutParams(boxWidth, boxHeight, boxXPos, boxYPos));
									internalHotspotBox.add(button);
								}
							}
						}
					}
				}
			}

			catch (JSONException e) {
				Logger.error("Error while parsing Extended content : ", e);
			}

		}

		// True whenever the cell has any AddonHotspot rows, even if none produced a button.
		return dataAaddonHotspot.length() > 0;

	}
}
