/*
 * Wraps a themed Dialog built from a layout with a title, a message, an edit field and ok, cancel
 * and rate buttons. Callers pass the context and texts, may set the button orientation and click
 * listeners, and then call show(), which creates the Dialog and looks up every view. Setters that
 * touch views or the dialog work only after show(), because those fields are null before it. A
 * button without a listener dismisses the dialog, and dismissing a dialog built by show() calls
 * hideProcessing on a BaseActivity or BaseFragmentActivity context. showProgressView instead shows
 * a caller-supplied view in a progress-themed dialog that consumes every key.
 */
package com.ec.rpc.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.R;

/**
 * This class is responsible for managing all dialogue window in Application
 */
public class CustomDialog {

	/**
	 * Zero is LinearLayout.HORIZONTAL, so buttons sit side by side unless VERTICAL is set before
	 * show().
	 */
	int orientation = 0;
	/**
	 * Static, so it is shared by all instances; each show() overwrites it, and getEditTextValue
	 * returns the field of the most recently shown dialog.
	 */
	public static EditText editMessage;
	LinearLayout btnLayout;
	TextView alerTitleText;
	TextView alertMessageText;
	String alertMessage, alertTitle;
	Button ok, cancel, rate;
	Context cntx;
	View.OnClickListener okClickListener;
	View.OnClickListener cancelClickListener;
	View.OnClickListener rateClickListener;
	Dialog dialog;
	boolean isRedownloadEnable = false;
	int buttonType;

	public CustomDialog() {
	}

	/**
	 * The single text becomes the title and alertMessage stays null; the status argument is not
	 * stored.
	 */
	public CustomDialog(Context mContext, String message, boolean status) {
		this.cntx = mContext;
		this.alertTitle = message;
	}

	public CustomDialog(Context mContext, String title, String message, boolean status) {
		this.cntx = mContext;
		this.alertTitle = title;
		this.alertMessage = message;
	}

	/**
	 * dialog is null until show() or showProgressView() has run.
	 */
	public boolean isAlterWindowShowing() {
		return dialog.isShowing();
	}

	public int getButtonLayOrientation() {
		return this.orientation;
	}

	public String getEditTextValue() {
		return editMessage.getText().toString();
	}

	public void setButtonLayOrientation(int type) {
		this.orientation = type;
	}

	public void setCancelButtonClickListener(View.OnClickListener listener) {
		cancelClickListener = listener;
	}

	/**
	 * The button fields are assigned in show(), so this and the other caption and visibility
	 * setters must be called after it.
	 */
	public void setCancelButtonVisible(int status) {
		cancel.setVisibility(status);
	}

	public void setCancelCaption(String caption) {
		cancel.setText(caption);
	}

	public void setDialogMessage(String message) {
		this.alertMessage = message;
	}

	public void setDialogTitle(String title) {
		this.alertTitle = title;
	}

	public void setDialogueMessageVisible(int status) {
		alertMessageText.setVisibility(status);
	}

	public void setCanceledOnTouchOutside(Boolean status) {
		dialog.setCanceledOnTouchOutside(status);
	}

	public void setDialogueTitleVisible(int status) {
		alerTitleText.setVisibility(status);
	}

	public void setEditTextValue(String message) {
		editMessage.setText(message);
	}

	public void setEditTextVisible(int status) {
		editMessage.setVisibility(status);
	}

	public void setDialogCancelable(boolean status) {
		dialog.setCancelable(status);
	}

	public void setOkButtonClickListener(View.OnClickListener listener) {
		okClickListener = listener;
	}

	public void setOkButtonVisible(int status) {
		ok.setVisibility(status);
	}

	public void setOkCaption(String caption) {
		ok.setText(caption);
	}

	public void setRateButtonClickListener(View.OnClickListener listener) {
		rateClickListener = listener;
	}

	public void setRateButtonVisible(int status) {
		rate.setVisibility(status);
	}

	public void setRateCaption(String caption) {
		rate.setText(caption);
	}

	public Dialog getDialog() {

		return dialog;

	}

	/**
	 * Builds and shows the dialog
	 */

	public void show() {

		dialog = new Dialog(cntx);
		dialog = new Dialog(cntx, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.custom_dialog);

		RelativeLayout root = (RelativeLayout) dialog.findViewById(R.id.alert_layout_root);
		RelativeLayout outerContainer = (RelativeLayout) dialog.findViewById(R.id.alert_layout);

		btnLayout = (LinearLayout) dialog.findViewById(R.id.buttons_layout);
		alerTitleText = (TextView) dialog.findViewById(com.ec.rpc.widget.R.id.title);
		alertMessageText = (TextView) dialog.findViewById(R.id.message);
		TextView divider = (TextView) dialog.findViewById(R.id.divider);
		editMessage = (EditText) dialog.findViewById(R.id.edit_message);
		editMessage.setGravity(Gravity.TOP);
		editMessage.requestFocus();
		// Every dismissal of this dialog goes through DialogDismissListener, which ends the
		// owner's processing state.
		dialog.setOnDismissListener(new DialogDismissListener());

		btnLayout.setOrientation(getButtonLayOrientation());
		if (Utils.isTablet(cntx) == true) {
			alerTitleText.setTextAppearance(cntx, android.R.style.TextAppearance_Medium);

			alertMessageText.setTextAppearance(cntx, android.R.style.TextAppearance_Medium);
		} else {
			alerTitleText.setTextAppearance(cntx, android.R.style.TextAppearance_Small);
			alertMessageText.setTextAppearance(cntx, android.R.style.TextAppearance_Small);
		}

		alerTitleText.setTypeface(null, Typeface.BOLD);
		alertMessageText.setTypeface(null, Typeface.BOLD);
		alerTitleText.setTextColor(Color.GRAY);
		alertMessageText.setTextColor(Color.GRAY);

		ok = (Button) dialog.findViewById(R.id.bt_ok);
		cancel = (Button) dialog.findViewById(R.id.bt_cancel);
		rate = (Button) dialog.findViewById(R.id.bt);

		// The rate button is hidden on every show(), so setRateButtonVisible must be called
		// afterwards to display it.
		setRateButtonVisible(View.GONE);

		// Widen the buttons when they are stacked vertically
		if (getButtonLayOrientation() == LinearLayout.VERTICAL) {
			// setWidth takes pixels, so stacked buttons get a fixed 380 px regardless of screen
			// density.
			ok.setWidth(380);
			cancel.setWidth(380);
			rate.setWidth(380);
		}

		String okText;
		String cancelText;

		// A missing word, an empty word or a returned lookup key falls back to "OK" or "Cancel",
		// and any exception sets both defaults. Captions set before show() are therefore
		// overwritten here.
		try {
			okText = Dictionary.getWord("LABEL_DOWNLOAD_OK");
			cancelText = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");

			if (okText == null || okText.isEmpty() || okText.equals("LABEL_DOWNLOAD_OK"))
				okText = "OK";

			if (cancelText == null || cancelText.isEmpty() || cancelText.equals("LABEL_DOWNLOAD_CANCEL"))
				cancelText = "Cancel";
		} catch (Exception e) {
			okText = "OK";
			cancelText = "Cancel";
		}

		ok.setText(okText);
		cancel.setText(cancelText);

		// Before Honeycomb MR1, the outer container is set to the maximum screen width minus 20.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			RelativeLayout.LayoutParams params = ViewManager.relativeLayoutParams(ViewManager.getScreenWidthMax(cntx) - 20, RelativeLayout.LayoutParams.WRAP_CONTENT);
			outerContainer.setLayoutParams(params);
		}

		// Make the width of dialog Fixed size for tablet
		if (Utils.isTablet(cntx) == true) {

			// Tablets get a fixed root width of 480, or 400 for stacked buttons; the cast assumes
			// the root's parent uses FrameLayout parameters.
			int width = 480;

			if (getButtonLayOrientation() == LinearLayout.VERTICAL)
				width = 400;

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
			lp.width = width;
			lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			root.setLayoutParams(lp);
		}

		// With no title the divider is hidden; the message is set even when null.
		if (alertTitle != null)
			alerTitleText.setText(alertTitle);
		else
			divider.setVisibility(View.GONE);

		alertMessageText.setText(alertMessage);

		if (okClickListener != null)
			ok.setOnClickListener(okClickListener);
		else
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

		if (cancelClickListener != null)
			cancel.setOnClickListener(cancelClickListener);
		else
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		if (rateClickListener != null)
			rate.setOnClickListener(rateClickListener);
		else
			rate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		if (cntx != null)
			dialog.show();
	}

	/**
	 * show progress view
	 */

	public void showProgressView(View view) {
		// Replaces the dialog field, so a later dismiss() closes this progress dialog.
		dialog = new Dialog(cntx, R.style.Theme_CustomProgress);
		dialog.setContentView(view);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// The back key ends processing only when the view belongs to a
				// BaseFragmentActivity. Returning true consumes every key, so back never cancels
				// the dialog by itself.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (view.getContext() != null && view.getContext() instanceof BaseFragmentActivity) {
						((BaseFragmentActivity) view.getContext()).hideProcessing();
					}
				}
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when neither show method has run.
	 */
	public void dismiss() {

		if (dialog != null)
			dialog.dismiss();

	}

	/**
	 * Only stored here for callers to read back through getRedownload.
	 */
	public void setRedownload(boolean status) {
		this.isRedownloadEnable = status;
	}

	public boolean getRedownload() {
		return this.isRedownloadEnable;
	}

	public class DialogDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Logger.log("Dialog Dismissed" + cntx);
			if (cntx instanceof BaseActivity) {
				((BaseActivity) cntx).hideProcessing();
			} else if (cntx instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) cntx).hideProcessing();
			}

		}
	}

}
