/*
 * Builds slide animations for views and pairs visibility changes with EasingHelper slides. The
 * static factories only configure and return a TranslateAnimation with its duration and listener,
 * so the caller must attach and start it. Instance methods act on the View given to the
 * constructor. The start and end translation fields pick the slide axis through
 * getTranslateDirection.
 */
package com.ec.rpc.component.easing;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class RPCAnimation {
    public static Boolean isMaskEnable = false;
    /**
     * Target of translateVisibility and the easing helper calls; set only by the constructor.
     */
    View view;
    static AnimationDrawable animation;

    public RPCAnimation(View view) {
        this.view = view;
    }

    /**
     * Returns only the translate animation, which slides the view down into place over 800 ms.
     */
    public static Animation setLayoutAnimslidedown() {
        AnimationSet set = new AnimationSet(true);

        // RELATIVE_TO_SELF values are fractions of the view's own size: Y goes from -1.0 (one full
        // height above) to 0.0 (its laid-out place) while X stays fixed.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("LA", "sliding down ended");
            }
        });
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        return animation;
    }


    /**
     * The reverse of setLayoutAnimslidedown: the view moves from its place to one full height
     * above over 800 ms.
     */
    public static Animation setLayoutAnimslideup() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f
        );
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        return animation;
    }

    /**
     * Keys are matched with contains in the order top_down, top_up, bottom_down, bottom_up, so the
     * first match wins. For example, "top_down_bottom_up" gives top_down. A string matching none
     * of them leaves animation null, and the setDuration call below then throws
     * NullPointerException.
     */
    public static Animation slideAnimation(String anim) {
        Animation animation = null;
        AnimationSet set = new AnimationSet(true);
        if (anim.contains("top_down")) {
            // Arguments are fromX, toX, fromY, toY in absolute pixels: the view starts 300 px
            // above its place and ends at it.
            animation = new TranslateAnimation(0.0f, 0.0f, -300.0f, 0.0f);
        } else if (anim.contains("top_up")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -300.0f);
        } else if (anim.contains("bottom_down")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 300.0f);
        } else if (anim.contains("bottom_up")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 300.0f, 0.0f);
        }
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        set.addAnimation(animation);
        return animation;
    }

    /**
     * Uses the same key matching and null case as the one-argument version, with a 100 px travel.
     * When isFinish is set, it closes the activity once the slide ends.
     */
    public static Animation slideAnimation(String anim, final Activity me, final boolean isFinish) {
        Animation animation = null;
        AnimationSet set = new AnimationSet(true);
        if (anim.contains("top_down")) {
            animation = new TranslateAnimation(0.0f, 0.0f, -100.0f, 0.0f);
        } else if (anim.contains("top_up")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
        } else if (anim.contains("bottom_down")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 100.0f);
        } else if (anim.contains("bottom_up")) {
            animation = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        }
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinish) {
                    me.finish();
                    // Called right after finish so the system exit transition is suppressed and
                    // only this slide is seen.
                    me.overridePendingTransition(0, 0);
                }
            }
        });
        set.addAnimation(animation);

        return animation;
    }

    /**
     * Start and end offsets read by the translate methods. While all four stay at 0,
     * getTranslateDirection returns 0 and no slide runs.
     */
    protected int sTranslateX = 0, sTranslateY = 0, eTranslateX = 0,
            eTranslateY = 0;

    /**
     * Same effect as the four-argument overload with isOpen true.
     */
    public static void toggleGlobalIcon(
            ImageView offIconImage,
            ImageView onIconImage,
            ImageView onBg
    ) {
        offIconImage.setVisibility(View.GONE);
        onIconImage.setVisibility(View.VISIBLE);
        onBg.setVisibility(View.VISIBLE);
    }

    public static void toggleGlobalIcon(
            ImageView offIconImage,
            ImageView onIconImage,
            ImageView onBg,
            boolean isOpen
    ) {
        // With isOpen false, each of the three views gets the opposite visibility.
        offIconImage.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        onIconImage.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        onBg.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    public void translateVisibility(int visibility) {
        // Defaults to animating.
        this.translateVisibility(visibility, true);
    }

    /**
     * In each case the slide starts only if the view is not already in the target state, and the
     * visibility is then set anyway. GONE and INVISIBLE both use translateToGone. Any other value
     * matches no case and leaves the view unchanged.
     */
    public void translateVisibility(int visibility, boolean canAnimate) {
        switch (visibility) {
            case View.VISIBLE:
                if (view.getVisibility() != View.VISIBLE)
                    translateToVisible(canAnimate);
                view.setVisibility(visibility);
                break;
            case View.GONE:
                if (view.getVisibility() != View.GONE)
                    translateToGone(canAnimate);
                view.setVisibility(visibility);
                break;
            case View.INVISIBLE:
                if (view.getVisibility() != View.INVISIBLE)
                    translateToGone(canAnimate);
                view.setVisibility(visibility);
                break;
        }
    }

    public void translateToVisible(boolean canAnimate) {
        // Vertical slides honour canAnimate by passing a trailing 0 when it is false. The
        // horizontal slide ignores canAnimate. Direction 0 does nothing.
        switch (getTranslateDirection()) {
            case 1:
                if (canAnimate)
                    EasingHelper.makeEasingVertical(view, sTranslateY, eTranslateY);
                else
                    EasingHelper.makeEasingVertical(view, sTranslateY, eTranslateY, 0);
                break;
            case 2:
                EasingHelper.makeEasingHorizontal(view, eTranslateX);
                break;
        }
    }

    // 1 = vertical only, 2 = horizontal only, 0 = none or both
    int getTranslateDirection() {
        // Examples: sX=eX=0, sY=0, eY=200 gives 1; sX=0, eX=150, sY=eY=0 gives 2; if both axes
        // change, or neither does, the result is 0.
        return (sTranslateX == eTranslateX && sTranslateY != eTranslateY) ?
                1 :
                (sTranslateX != eTranslateX && sTranslateY == eTranslateY) ? 2 : 0;
    }

    /**
     * Uses the same direction switch and the same start and end values as translateToVisible.
     */
    void translateToGone(boolean canAnimate) {
        switch (getTranslateDirection()) {
            case 1:
                if (canAnimate)
                    EasingHelper.makeEasingVertical(view, sTranslateY, eTranslateY);
                else
                    EasingHelper.makeEasingVertical(view, sTranslateY, eTranslateY, 0);
                break;
            case 2:
                EasingHelper.makeEasingHorizontal(view, eTranslateX);
                break;
        }
    }
}
