package com.ec.rpc.widget.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * A quick action popup anchored under a view: a grid of the adapter's items. Choosing an item
 * tells the listener its position; closing the popup without a choice tells it
 * DialogInterface.BUTTON_POSITIVE (-1). The listener gets this view as the DialogInterface, so it
 * can dismiss it.
 */
public class QuickActionView implements DialogInterface {

	private final View mAnchor;
	private final GridView mGrid;
	private final PopupWindow mWindow;
	private DialogInterface.OnClickListener mListener;
	private boolean mItemChosen;

	private QuickActionView(View anchor) {
		mAnchor = anchor;
		Context context = anchor.getContext();
		mGrid = new GridView(context);
		mGrid.setNumColumns(1);
		mWindow = new PopupWindow(mGrid, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mItemChosen = true;
				if (mListener != null) {
					mListener.onClick(QuickActionView.this, position);
				}
			}
		});
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!mItemChosen && mListener != null) {
					mListener.onClick(QuickActionView.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}

	/** A new quick action popup for the view; it shows on show(). */
	public static QuickActionView builder(View anchor) {
		return new QuickActionView(anchor);
	}

	public void setBackGroundColor(int color) {
		mGrid.setBackgroundColor(color);
	}

	public void setAdapter(ListAdapter adapter) {
		mGrid.setAdapter(adapter);
	}

	public void setNumColumns(int numColumns) {
		mGrid.setNumColumns(numColumns);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	/** The grid of items, where each item's views can be found. */
	public View getContentView() {
		return mGrid;
	}

	/** Shows the popup under the anchor; animated uses the platform's drop-down animation. */
	public void show(boolean animated) {
		mItemChosen = false;
		mWindow.setAnimationStyle(animated ? android.R.style.Animation_Dialog : 0);
		if (mAnchor.getWindowToken() != null) {
			mWindow.showAsDropDown(mAnchor);
		}
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	@Override
	public void dismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	@Override
	public void cancel() {
		dismiss();
	}
}
