/*
 * Shows map markers with tap balloons and opens a store-details screen for a tapped store. Markers
 * are kept in the overlay's own list, and the base overlay reads them through size() and
 * createItem() after each populate(). When a balloon is tapped, store fields are copied from the
 * parallel lists in StoreLocator.data into the extras of the launch intent. The marker titled "My
 * Location" is the only one that opens nothing.
 */
package com.ec.rpc.controller.mapoverlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.ec.rpc.core.log.Logger;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selravik.catalogue.android.StoreDetails;
import com.selravik.catalogue.android.StoreLocator;

import java.util.ArrayList;

public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem>
{
	private Context context;
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter anchors the marker image so that its centre sits on the map point.
		super(boundCenter(defaultMarker), mapView);
		context = mapView.getContext();
        populate();
        show_ballon=true;
	}

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>(); 
	

	public boolean show_ballon = true;
	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}
    @Override
	public int size() {
		return m_overlays.size();
	}
    public void addOverlay(OverlayItem overlay) {
        m_overlays.add(overlay);
        // populate() must follow each change to the list, or the base overlay keeps the old item
        // count and the new marker is not drawn.
        populate();
    }
@Override
protected boolean onBalloonTap(int index, OverlayItem item) {
	Logger.log(item.getTitle().toString());
	if(!item.getTitle().toString().equals("My Location"))
	{
		Intent intent = new Intent(context,StoreDetails.class);
		Bundle extra = new Bundle();
		item.getSnippet().split(",");
		extra.putString("title",item.getTitle());
		// A store matches when the title contains its name and the snippet contains its address.
		// If several stores match, the last one's fields overwrite the earlier ones. If none
		// match, only the title is passed.
		for(int iCnt = 0;iCnt < StoreLocator.data.getStorename().size();iCnt++)
		{
			
			if(item.getTitle().contains(StoreLocator.data.getStorename().get(iCnt)) && 
				item.getSnippet().contains(StoreLocator.data.getAddress().get(iCnt)))
			{
				
				extra.putString("city", StoreLocator.data.getCity().get(iCnt));
				extra.putString("address", StoreLocator.data.getAddress().get(iCnt));
				extra.putString("zipcode", StoreLocator.data.getZipcode().get(iCnt));
				extra.putString("lat", StoreLocator.data.getLatitude().get(iCnt).toString());
				extra.putString("long", StoreLocator.data.getlongtitude().get(iCnt).toString());
			}
		}
		intent.putExtras(extra);
		context.startActivity(intent);
	}
		// Returns true for every tap, including "My Location", so the tap counts as handled.
		return true;
	  }
	

}
