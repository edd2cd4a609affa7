/*
 * Shows a full-screen translucent dialog that blocks key input while one of four progress
 * indicators is displayed. Each constructor fixes the mode and attribute set and then calls init,
 * which builds that mode's views inside a lazily created centered RelativeLayout from getContainer
 * and installs it as the content view. The public setters post their work through runOnUithread,
 * so the context must be an Activity, and calls from any thread run later on its UI thread in the
 * order posted. Mode and attribute changes clear root so that init builds a fresh container.
 */
package com.ec.rpc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.R;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.UIUtils;
import com.koushikdutta.ion.Ion;

public class RPCProgressView extends Dialog {
	
	public static enum Mode{ INDETERMINATE, CIRCULAR, HORIZONTAL, FLOWER}
	
	
	/**
	 * Stays CIRCULAR when no mode string is given or the string does not match a constant.
	 */
	Mode mMode = Mode.CIRCULAR;
	Context mContext;
	ProgressBar horizontalProgress;
	ProgressWheel mProgress;
	/**
	 * Assigned only by the INDETERMINATE and FLOWER branches of init, so it stays null in the
	 * other modes.
	 */
	TextView txtProcess;
	/**
	 * Created on first use by getContainer. Setting it to null makes the next getContainer call
	 * build a new, empty layout.
	 */
	RelativeLayout root;
	/**
	 * Read only by the CIRCULAR branch of init.
	 */
	AttributeSet mAttributeSet;
	
	public RPCProgressView(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		mContext = context;
		Logger.log("Progress view " +mMode);
		// Returning true consumes every key event, including back, so the user cannot dismiss the
		// dialog with a key.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		init();
	}
	
	public RPCProgressView(Context context,AttributeSet attributeSet) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		mAttributeSet = attributeSet;
		Logger.log("Progress view " +mMode);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		init();
	}
	
	public RPCProgressView(Context context, String mode) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		if(mode!=null)
		{
			try {
				// valueOf is case-sensitive: "HORIZONTAL" selects HORIZONTAL, but "horizontal" or
				// "bar" throws and falls back to CIRCULAR.
				mMode = Mode.valueOf(mode);
			} catch (IllegalArgumentException e) {
				mMode = Mode.CIRCULAR;
			}
		}
		Logger.log("Progress view " +mMode);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override					
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		init();
	}
	
	protected void init(){
		switch (mMode) {
		case INDETERMINATE:
			LinearLayout layout=new LinearLayout(Application.getContext());
			RPCCustomProgress progressBar=new RPCCustomProgress(Application.getContext(),null,android.R.attr.progressBarStyleLarge);
			progressBar.setVisibility(View.VISIBLE);
			// Side length of the square spinner, derived from 34 by UIUtils.toPix.
			int progressWH=(int) UIUtils.toPix(34, Application.getContext());
			progressBar.setLayoutParams(new RelativeLayout.LayoutParams(progressWH,progressWH));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_VERTICAL;
			layout.addView(progressBar);
			txtProcess=new TextView(Application.getContext());
			txtProcess.setTextColor(Application.getContext().getResources().getColor(android.R.color.black));
			// Leaves a 25-pixel gap between the spinner and the message text.
			txtProcess.setPadding(25, 0, 0, 0);
			layout.addView(txtProcess,params);
			// The same wrap-content, vertically centered params are shared by the text view and
			// the row.
			getContainer().addView(layout, params);
			setContentView(getContainer());
			break;
		case CIRCULAR:
			// Custom progressBar(CircularProgress)
			if(mAttributeSet!=null)
			{
				mProgress=new ProgressWheel(mContext,mAttributeSet);
			}else{
			mProgress = new ProgressWheel(mContext);
			}
			// Uses one dimension resource for both width and height, so the wheel is square.
			mProgress.setLayoutParams(new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.circular_progressbar_size), mContext.getResources().getDimensionPixelSize(R.dimen.circular_progressbar_size)));
			getContainer().addView(mProgress);
			setContentView(getContainer());
			break;
		case HORIZONTAL:
			horizontalProgress =  (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.horizontal_progressbar,null);
			horizontalProgress.setLayoutParams(new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_width),mContext.getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_height)));
			getContainer().addView(horizontalProgress);
			setContentView(getContainer());
			break;
		case FLOWER:
			View child = getLayoutInflater().inflate(R.layout.indeterminate_progress_layout, null);
			ImageView im = (ImageView)child.findViewById(R.id.loader);
			txtProcess=(TextView)child.findViewById(R.id.txt_prepare);
			// Builds an android.resource URI from the package name and the drawable id, and Ion
			// loads the loader image through it.
			Ion.with(im).load("android.resource://" + Application.getContext().getPackageName() + "/" + R.drawable.loader);
			
			getContainer().addView(child);
			setContentView(getContainer());
			break;
		}
	}
	
	public void setProgressView(final View v)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// Swaps out whatever init built for the caller's view. mMode and the progress
				// fields keep their old values, so later setProgress or spin calls still reach the
				// replaced widgets.
				getContainer().removeAllViews();
				getContainer().addView(v);
				setContentView(getContainer());
			}
		});
	}
	
	public void setAttributes(final AttributeSet attributeSet)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// Clearing root makes init rebuild into a new container with the new attributes.
				// Only CIRCULAR mode uses them.
				root=null;
				mAttributeSet=attributeSet;
				init();
			}
		});
	}
	
	protected ViewGroup getContainer() {
		if (root == null) {
			root = new RelativeLayout(mContext);
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			root.setGravity(Gravity.CENTER);
			root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		} 
		
		return root;
	}

	public void setProgressMode(final Mode mode)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				mMode = mode;
				root=null;
				// Clearing the wheel lets setProgress fall through to the horizontal bar when the
				// new mode has no wheel.
				mProgress=null;
				init();
			}
		});	
	}

	public void setGravity(final int gravity)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// Only TOP and BOTTOM are honored. Any other value, including combined flags such
				// as TOP|LEFT, centers the content.
				switch (gravity) 
				{
				case Gravity.TOP:
					root.setGravity(Gravity.TOP);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;

				case Gravity.BOTTOM: 
					root.setGravity(Gravity.BOTTOM);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;
					
				default:
					root.setGravity(Gravity.CENTER);
					root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					break;
				}
			}
		});
	}
	
	public void setPadding(final int paddingLeft,final int paddingTop,final int paddingRight,final int paddingBottom)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// root is non-null here because every init branch goes through getContainer.
				root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
		});
	}
	
	public void setProgress(final int progress)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				Logger.log("Calling setProgress :" + progress);
				// The wheel takes priority over the horizontal bar. In INDETERMINATE and FLOWER
				// modes neither may exist, and then the call only logs.
				if(mProgress!=null)
				{
					mProgress.setProgress(progress);
				}else if(horizontalProgress!=null)
				{
					horizontalProgress.setProgress(progress);
				}
			}
		});
	}
	
	public void spin()
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				if(mProgress!=null)
				{
					mProgress.spin();	
				}
			}
		});
	}
	
	public void setLoadingText(final String text)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// Text is shown only on the circular wheel. Other modes ignore it.
				if(mProgress!=null)
				{
					mProgress.setText(text);	
				}
			}
		});	
	}
	
	public void setProcessingVisibile(final int visibility)
	{
		runOnUithread(new Runnable() {
			
			@Override
			public void run() {
				// Only View.VISIBLE has an effect: it shows the message view and fills it from the
				// "app.PROCESS_MESSAGE" resource. GONE or INVISIBLE does nothing.
				if(visibility==View.VISIBLE)
				{
					if(txtProcess!=null)
					{
						txtProcess.setVisibility(visibility);
						txtProcess.setText(ResourceLoader.getString("app.PROCESS_MESSAGE"));
					}
				}
			}
		});	
	}
	
	/**
	 * Runs the given task on the UI thread of the owning activity.
	 */
	protected void runOnUithread(Runnable r)
	{
		((Activity)mContext).runOnUiThread(r);
	}
}
