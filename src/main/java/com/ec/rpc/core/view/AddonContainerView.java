/*
 * A RelativeLayout that slides itself between a stored start point and end point when its
 * visibility is switched through translateVisibility. The two points must be set before a
 * visibility change, because getTranslateDirection compares them on every call to pick a vertical
 * slide, a horizontal slide or none. Entering and leaving currently issue the same EasingHelper
 * call.
 */
package com.ec.rpc.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ec.rpc.animation.easing.EasingHelper;

public class AddonContainerView extends RelativeLayout {

	protected int sTranslateX = 0;
	protected int sTranslateY = 0;

	protected int eTranslateX = 0;
	protected int eTranslateY = 0;

	public AddonContainerView(Context context) {
		super(context);
	}

	public AddonContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Animation is allowed by default.
	 */
	public void translateVisibility(int aVisibility) {
		translateVisibility(aVisibility, true);
	}

	/**
	 * Only VISIBLE calls setVisibility itself; GONE and INVISIBLE only run translateToGone, and
	 * each branch is skipped when the view is already in the target state.
	 */
	public void translateVisibility(int aVisibility, boolean aIsCanAnimate) {

		switch (aVisibility) {
		case VISIBLE: {
			if (this.getVisibility() != VISIBLE) {
				translateToVisible(aIsCanAnimate);
			}
			this.setVisibility(aVisibility);
		}
			break;

		case GONE:
			if (this.getVisibility() != GONE) {
				translateToGone(aIsCanAnimate);
			}
			break;

		case INVISIBLE:
			if (this.getVisibility() != GONE) {
				translateToGone(aIsCanAnimate);
			}
			break;

		default:
			break;
		}
	}

	public void setTranslateStartPoint(int aX, int aY) {

		this.sTranslateX = aX;
		this.sTranslateY = aY;

	}

	public void setTranslateEndPoint(int aX, int aY) {

		this.eTranslateX = aX;
		this.eTranslateY = aY;

	}

	/**
	 * Returns 1 when only Y differs, 2 when only X differs, and 0 when both or neither differ; for
	 * example start (0, 400) and end (0, 0) give 1.
	 */
	int getTranslateDirection() {
		int aDir = 0;

		if (this.sTranslateX == this.eTranslateX
				&& this.sTranslateY != this.eTranslateY) {
			aDir = 1;

		} else if (this.sTranslateX != this.eTranslateX
				&& this.sTranslateY == this.eTranslateY) {
			aDir = 2;
		}

		return aDir;
	}

	public void translateToVisible(boolean aIsCanAnimate) {

		switch (getTranslateDirection()) {
		case 1:
			if (aIsCanAnimate) {
				EasingHelper.makeEasingVertical(this, sTranslateY, eTranslateY);
			} else {
				// The trailing 0 is the only difference from the animated call.
				EasingHelper.makeEasingVertical(this, sTranslateY, eTranslateY,
						0);
			}
			break;

		case 2:
			// The horizontal slide receives only the end X and ignores aIsCanAnimate.
			EasingHelper.makeEasingHorizontal(this, eTranslateX);
			break;

		default:
			break;
		}

	}

	void translateToGone(boolean aIsCanAnimate) {

		switch (getTranslateDirection()) {
		case 1:
			if (aIsCanAnimate) {
				EasingHelper.makeEasingVertical(this, sTranslateY, eTranslateY);
			} else {
				EasingHelper.makeEasingVertical(this, sTranslateY, eTranslateY,
						0);
			}

			break;

		case 2:
			EasingHelper.makeEasingHorizontal(this, eTranslateX);
			break;

		default:
			break;
		}

	}

}
