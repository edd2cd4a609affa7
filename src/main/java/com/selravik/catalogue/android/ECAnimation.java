/*
 * Static helpers that build translate animations for sliding views in and out, a three-frame
 * loading drawable, and visibility toggles for paired on/off icons and a mask overlay. Each
 * builder returns a new Animation that the caller must attach and start. Only the slideAnimation
 * overload that takes an Activity acts on completion, by finishing that activity. The static
 * fields hold the mask flag and the most recent loading drawable, and all callers share them.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ECAnimation {
	/**
	 * Set by showHideMasking: true after an open call, false after a close call.
	 */
	public static Boolean isMaskEnable = false;
	/**
	 * Holds the drawable last built by startAnimation; each call replaces it.
	 */
	static AnimationDrawable animation;

	public static Animation setLayoutAnimslidedown() {
		AnimationSet set = new AnimationSet(true);
		// Moves the view from one own height above its place (Y factor -1.0) down to its resting
		// position, with X unchanged. A 200 px tall view starts 200 px higher.
		final Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(800);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.d("LA", "sliding down ended");
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		return animation;
	}

	public static Animation setLayoutAnimslideup() {
		AnimationSet set = new AnimationSet(true);
		// The reverse of the slide-down: it goes from the resting position up by the view's full
		// height and ends just above where it was laid out.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);

		animation.setDuration(800);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		return animation;
	}

	public static void showHideMasking(Boolean isOpen) {

		// Opening only raises the flag. Closing also sets FreeScrollView's masking view to GONE,
		// so it takes no layout space.
		if (isOpen) {
			isMaskEnable = true;
		} else if (!isOpen) {

			FreeScrollView.masking.setVisibility(View.GONE);
			isMaskEnable = false;
		}
	}

	public static Animation slideAnimation(String anim) {

		AnimationSet set = new AnimationSet(true);
		Animation animation = null;

		// Animation for slide down from top to bottom
		if (anim.contains("top_down")) {
			// Keys are matched as substrings, and the first hit wins in the order top_down,
			// top_up, bottom_down, bottom_up. Offsets are absolute pixels, so top_down starts 300
			// px above the view's place and ends there.
			animation = new TranslateAnimation(0, 0, -300, 0);
		}
		// Animation for slide up
		else if (anim.contains("top_up")) {
			animation = new TranslateAnimation(0, 0, 0, -300);
		} else if (anim.contains("bottom_down")) {
			animation = new TranslateAnimation(0, 0, 0, 300);
		}
		else if (anim.contains("bottom_up")) {
			animation = new TranslateAnimation(0, 0, 300, 0);
		}

		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		set.addAnimation(animation);

		return animation;
	}

	public static Animation slideAnimation(String anim, final android.app.Activity me, final boolean isFinish) {

		AnimationSet set = new AnimationSet(true);
		Animation animation = null;

		// Animation for slide down from top to bottom
		if (anim.contains("top_down")) {
			// Uses the same four keys and order as the single-argument overload, but with 100 px
			// offsets.
			animation = new TranslateAnimation(0, 0, -100, 0);
		}

		else if (anim.contains("top_up")) {
			animation = new TranslateAnimation(0, 0, 0, -100);
		}

		// Animation for slide down
		else if (anim.contains("bottom_down")) {
			animation = new TranslateAnimation(0, 0, 0, 100);
		}
		// Animation for slide up from bottom to top
		else if (anim.contains("bottom_up")) {
			animation = new TranslateAnimation(0, 0, 100, 0);
		}

		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// With isFinish set, the activity closes only after the slide has played.
				// overridePendingTransition(0, 0) suppresses the system exit animation, so the
				// slide is the only visible transition.
				if (isFinish)
				{
					me.finish();
					me.overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		set.addAnimation(animation);

		return animation;
	}

	/**
	 * Builds the loading animation.
	 * 
	 */
	public static AnimationDrawable startAnimation(
			android.app.Activity activtiy) {
		// Each frame shows for 100 ms, so one pass over the three frames takes 300 ms. The
		// drawable is returned unstarted.
		animation = new AnimationDrawable();

		animation.addFrame(activtiy.getResources().getDrawable(
				R.drawable.loading_flower1), 100);
		animation.addFrame(activtiy.getResources().getDrawable(
				R.drawable.loading_flower2), 100);
		animation.addFrame(activtiy.getResources().getDrawable(
				R.drawable.loading_flower3), 100);

		return animation;
	}

	public static void toggleGlobalIcon(ImageView offIconImage,
			ImageView onIconImage, ImageView onBg) {
		// Always switches to the on state: the off icon is removed from layout and the on icon and
		// its background are shown.
		offIconImage.setVisibility(View.GONE);
		onIconImage.setVisibility(View.VISIBLE);
		onBg.setVisibility(View.VISIBLE);
	}

	public static void toggleGlobalIcon(ImageView offIconImage,
			ImageView onIconImage, ImageView onBg, boolean isOpen) {
		// isOpen true gives the same result as the three-argument overload; false reverses it, so
		// only the off icon shows.
		offIconImage.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		onIconImage.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		onBg.setVisibility(isOpen ? View.VISIBLE : View.GONE);
	}

}
