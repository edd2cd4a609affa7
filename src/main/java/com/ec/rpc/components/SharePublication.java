package com.ec.rpc.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.popup.QuickActionView;

import java.util.ArrayList;

/**
 * The dashboard's share menu for a publication: a quick action list of email, Facebook and
 * Twitter. The catalogue id is the tag of the view tapped. Email works offline; the social apps
 * need the network, and one that isn't installed leads to its store page.
 */
public class SharePublication {

	private final Context mContext;
	private final ArrayList<String[]> mItems = new ArrayList<String[]>();

	public SharePublication(Context context) {
		mContext = context;
	}

	private void fillItems() {
		mItems.clear();
		mItems.add(new String[] { Dictionary.getWord("LABEL_CATALOGUE_EMAIL"), "" });
		mItems.add(new String[] { Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"),
				"com.facebook.katana&com.facebook.composer" });
		mItems.add(new String[] { Dictionary.getWord("LABEL_CATALOGUE_TWITTER"), "com.twitter" });
	}

	public void buildMoreActions(final View view) {
		fillItems();
		final int catalogueId;
		int id = 0;
		try {
			id = Integer.parseInt(String.valueOf(view.getTag()));
		} catch (NumberFormatException e) {
			Logger.error("SharePublication: no catalogue id on the view");
		}
		catalogueId = id;
		final QuickActionView quickAction = QuickActionView.builder(view);
		quickAction.setBackGroundColor(Color.WHITE);
		quickAction.setAdapter(new ShareAdapter());
		quickAction.setNumColumns(1);
		quickAction.show(true);
		quickAction.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < 0 || which >= mItems.size()) {
					return;
				}
				String name = mItems.get(which)[0];
				String packageName = mItems.get(which)[1];
				boolean isEmail = packageName.length() == 0;
				if (!isEmail && !SystemUtils.isNetworkConected()) {
					ViewManager.alertNoNetwork(mContext);
				} else if (isEmail || SystemUtils.isAppInstalled(packageName)) {
					ViewManager.shareItems(name, "catalogue", mContext, catalogueId);
				} else {
					ViewManager.SocialAppCheck(name, mContext);
				}
				dialog.dismiss();
			}
		});
	}

	private class ShareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = convertView instanceof TextView ? (TextView) convertView
					: new TextView(parent.getContext());
			int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setTextColor(Color.BLACK);
			text.setText(mItems.get(position)[0]);
			text.setTag("SHARE_" + position);
			return text;
		}
	}
}
