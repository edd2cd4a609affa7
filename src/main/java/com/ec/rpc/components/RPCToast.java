/*
 * Shows a message as a centred toast, either the platform's standard toast for a long duration
 * (show) or a toast built from the app's toast layout with black text for a short duration
 * (showToast). setMessage must run first; until then, both show an empty message.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selravik.catalogue.android.R;

/**
 * Class to display a toast result message to the user
 * 
 */
public class RPCToast {

	/**
	 * Starts empty so show() works even if setMessage was never called.
	 */
	private String toastMessage = "";

	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param cntx
	 */
	public RPCToast(Context cntx) {
		mContext = cntx;
	}

	/**
	 * Sets the result message
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		toastMessage = message;

	}

	/**
	 * Shows the result message
	 */
	public void show() {

		Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	public void showToast() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( 
				  Context. LAYOUT_INFLATER_SERVICE ); 
				 // Call toast.xml file for toast layout 
				  View toastRoot = inflater.inflate( 
				    R.layout.toast, null); 
		
				  RelativeLayout toastLayoutRoot = (RelativeLayout) toastRoot 
				      .findViewById( R.id.toast_layout_root);
				  TextView textCToast = (TextView) toastRoot 
				      .findViewById( R.id.message);
		
				  // The message is parsed as HTML, so markup inside it is rendered; "<b>Saved</b>"
				  // shows in bold inside the black font.
				  String toastText1 = "<font color=#000000>" + this.toastMessage + "</font>"; 
		
				  textCToast.setText(Html.fromHtml(toastText1));
		
		
				 // A Toast built with new needs setView before show(); makeText is not used here
				 // because the custom layout replaces the standard one.
				 Toast toast = new Toast(mContext); 
				 toast.setGravity(Gravity. CENTER , 0, 0); 
				  toast.setDuration(Toast. LENGTH_SHORT ); 
				  toast.setView(toastRoot); 
				  toast.show(); 
	}

}
