/*
 * A FrameLayout header that shows the logo. initHeader inflates the logo_header layout into itself
 * and keeps references to the logo frame and image. setParams sizes the logo frame from screen
 * size and density and sets its padding.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.R;

public class RPCHeader extends FrameLayout {

	public static final String	TAG				= RPCHeader.class.getSimpleName();

	/**
	 * Replaced by initHeader, so setParams measures against the context passed there once
	 * initHeader has run.
	 */
	private Context				context;

	protected ImageView			logo;

	protected FrameLayout		logoLayout;

	public RPCHeader(Context context) {
		super(context);
		this.context = context;
	}

	public RPCHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RPCHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void inflateHeader() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.logo_header, this);
		logoLayout = (FrameLayout) findViewById(R.id.logo_layout);
		logo = (ImageView) findViewById(R.id.logo);

	}

	/**
	 * Example on a phone 1080 by 1920 at density 3.0: the shorter side is 1080, so 1080 / 7.5 =
	 * 144 for both sides. The height is capped to 120, giving a 288 by 120 frame. Padding is 20,
	 * giving a top of 20 / 0.65 = 30 and a right and bottom of 10. On a tablet 1280 by 800 at
	 * density 1.0: 800 / 7.5 = 106, and the height is 106 - (109 - 106) = 103. Caps of 67 by 53
	 * then give a 134 by 53 frame.
	 */
	private void setParams() {
		float scale = SystemUtils.getDensity();
		int mEntryPageWidth = ViewManager.getScreenWidth(context);
		int mEntryPageHeight = ViewManager.getScreenHeight(context);
		if (SystemUtils.isTablet()) {
			if (mEntryPageHeight >= mEntryPageWidth) { // use the shorter screen side
				mEntryPageHeight = mEntryPageWidth;
			}

			mEntryPageWidth = (int) (mEntryPageHeight / 7.5);
			double difference = (scale == 1.0) ? 1.03 : ((scale == 1.5) ? 1.2 : 1.1);
			mEntryPageHeight = mEntryPageWidth - ((int) (difference * mEntryPageWidth) - mEntryPageWidth);

			int iconWidth = (scale > 1) ? 88 : 67;
			int iconHeight = (scale > 1) ? 72 : 53;

			if (mEntryPageWidth > iconWidth)
				mEntryPageWidth = iconWidth;

			if (mEntryPageHeight > iconHeight)
				mEntryPageHeight = iconHeight;
		} else {
			if (mEntryPageHeight >= mEntryPageWidth) { // use the shorter screen side
				mEntryPageHeight = mEntryPageWidth;
			}
			mEntryPageWidth = (int) (mEntryPageHeight / 7.5);
			mEntryPageHeight = mEntryPageWidth;
			int iconWidth = (scale >= 3.0f) ? 150 : ((scale > 2.0f) ? 105 : ((scale > 1.0) ? 88 : 67));
			int iconHeight = (scale >= 3.0f) ? 120 : ((scale > 2.0f) ? 105 : ((scale > 1.0) ? 88 : 67));

			if (mEntryPageWidth > iconWidth)
				mEntryPageWidth = iconWidth;

			if (mEntryPageHeight > iconHeight)
				mEntryPageHeight = iconHeight;
		}

		int iconBoxPadding = SystemUtils.isTablet() ? 15
				: (scale > 1.5 ? 20 : 15);

		LayoutParams fParams = new LayoutParams(mEntryPageWidth * 2, mEntryPageHeight);
		fParams.gravity = Gravity.CENTER_VERTICAL;
		logoLayout.setLayoutParams(fParams);

		logoLayout.setPadding(iconBoxPadding, (int) (iconBoxPadding
				/ ((scale >= 3.0f) ? 0.65 : ((scale > 1.5) ? 2.0 : 1.5))), (int) (iconBoxPadding
				/ ((scale > 1.5) ? 2.0 : 1.5)),

		(int) (iconBoxPadding / ((scale > 1.5) ? 2.0 : 1.5)));

	}

	/**
	 * Each call inflates the layout into this header again, so a second call adds a second copy of
	 * the logo views.
	 */
	public void initHeader(Context mctx) {
		context = mctx;
		inflateHeader();
	}

}
