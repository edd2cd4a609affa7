package com.ec.rpc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress bar of the rpc progress dialog: a ProgressBar that always runs
 * indeterminate.
 */
public class RPCCustomProgress extends ProgressBar {

	public RPCCustomProgress(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public RPCCustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public RPCCustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(true);
	}
}
