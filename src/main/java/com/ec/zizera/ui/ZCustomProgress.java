/*
 * A ProgressBar forced into indeterminate mode, defaulting to the platform's large style when no
 * style is given.
 */
package com.ec.zizera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The framework's spinning progress bar (indeterminate).
 */
public class ZCustomProgress extends ProgressBar {

	public ZCustomProgress(Context context) {
		this(context, null);
	}

	public ZCustomProgress(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleLarge);
	}

	public ZCustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Called after super so that it overrides any indeterminate setting read from the
		// attributes.
		setIndeterminate(true);
	}
}
