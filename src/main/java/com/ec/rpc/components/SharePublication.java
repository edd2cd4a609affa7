/*
 * Turns a tapped view into a share sheet: the view's tag is read as a numeric catalogue id, which
 * gives both the shared name and the link.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;

/**
 * Shares a publication: the clicked view's tag is the catalogue id; the share sheet gets the
 * catalogue's name and its download link.
 */
public class SharePublication {

	private final Context mContext;

	public SharePublication(Context context) {
		mContext = context;
	}

	public void buildMoreActions(View v) {
		// With no tag there is no catalogue to share, so the tap is ignored.
		if (v == null || v.getTag() == null) {
			return;
		}
		try {
			int catalogueId = Integer.parseInt(v.getTag().toString());
			String name = DbUtil.getAddonGalleryCatalogueName(catalogueId);
			// Puts the id into the link template and drops the cell-source query, so the link
			// names the whole catalogue.
			String link = ClientSettings.shareLink.replace("[CATALOGUE_ID]", String.valueOf(catalogueId))
					.replace("?cellsource_id=[CELLSOURCE_IDS]", "");
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, name);
			share.putExtra(Intent.EXTRA_TEXT, name + "\n" + link);
			Intent chooser = Intent.createChooser(share, Dictionary.getWord("SHARE"));
			// Starting an activity from a context that need not be an activity requires this flag.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(chooser);
		} catch (Exception e) {
			Logger.error("SharePublication: " + e.toString());
		}
	}
}
