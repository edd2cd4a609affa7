package com.ec.rpc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rpc framework's progress wheel: the same circular progress view as zizera's, under this
 * package's name.
 */
public class ProgressWheel extends com.ec.zizera.ui.ProgressWheel {

	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
