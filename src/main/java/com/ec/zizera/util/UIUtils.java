/*
 * Static Android view helpers convert dp to pixels, mirror layouts for right-to-left display, show
 * or hide the soft keyboard, pick random colors, widen dialog windows and post toasts. For
 * mirroring, setToRTL walks a ViewGroup tree depth-first and hands each child to doMirrorView. It
 * does so at once if the child already has a position, or after the next global layout pass if it
 * does not. The methods keep no shared state between calls.
 */
package com.ec.zizera.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Random;

public class UIUtils {

    /**
     * Scales by the display density, so 10 dp on a density-2.0 screen returns 20.0f.
     */
    public static float toPix(final int size, final Context cntx) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                cntx.getResources().getDisplayMetrics());
    }

    /**
     * Every child must carry RelativeLayout.LayoutParams, since the cast is unchecked. A
     * parent-left rule becomes parent-right and the reverse, and an ALIGN_RIGHT anchor becomes an
     * ALIGN_LEFT anchor on the same view.
     */
    public static void setAsRTLView(final RelativeLayout layout) {
        RelativeLayout relativeLaoyut = layout;
        for (int x = 0; x < relativeLaoyut.getChildCount(); x++) {
            View view = relativeLaoyut.getChildAt(x);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();

            // Using else-if keeps a rule swapped in the first branch from being swapped back by
            // the second in the same pass.
            if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // A nonzero value here is the anchor view's id, which is reused for ALIGN_LEFT.
            final int alignRightAnchor = layoutParams.getRules()[RelativeLayout.ALIGN_RIGHT];
            if (alignRightAnchor != 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, alignRightAnchor);
            }
            // Setting the params again makes the changed rules take effect on the next layout.
            view.setLayoutParams(layoutParams);

        }
    }
    
    public static void setToRTL(final ViewGroup viewGroup) {
        if (viewGroup != null) {
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = viewGroup.getChildAt(i);
                Logger.log("UIUtils::setToRTL::getClass:"+child.getClass());
                Logger.log("UIUtils::setToRTL::instanceof:"+(child instanceof ViewGroup));
                // Descendants are mirrored before their own parent's mirroring of this child is
                // applied, and empty groups are not descended into.
                if (child instanceof  ViewGroup && ((ViewGroup) child).getChildCount() >=1){
                    setToRTL((ViewGroup)child);
                }

                // Zero left and right is read as not yet laid out, because mirroring needs real
                // positions; a zero-width child at x=0 also takes this path.
                if (child.getLeft() == 0 && child.getRight() == 0) {
                    // Not laid out yet: mirror once the layout pass is done
                    child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onGlobalLayout() {
                            doMirrorView(viewGroup, child);
                            // remove listener
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                child.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                } else {
                    doMirrorView(viewGroup, child);
                }
            }
        }
    }
    /**
     * Reflects the child across the parent's width. For a parent of width 300 and a child at left
     * 20, right 120, the new right is 280 and the new left is 180, keeping the width of 100.
     */
    private static void doMirrorView(final ViewGroup viewGroup, final View child) {
        Logger.log("UIUtils::doMirrorView:"+child.getClass());
        final int containerRight = viewGroup.getWidth();
        final int childLeft = child.getLeft();
        final int childRight = child.getRight();
        final int newChildRight = containerRight - childLeft;
        final int newChildLeft = newChildRight - child.getWidth();

        // Before Honeycomb the bounds are set directly. Later versions reapply them in a
        // layout-change listener that stays attached, so every later layout of the child resets it
        // to these bounds.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            child.layout(newChildLeft, child.getTop(), newChildRight, child.getBottom());
            child.forceLayout();
        } else {
            child.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    child.setLeft(newChildLeft);
                    child.setRight(newChildRight);
                }
            });
            child.requestLayout();
        }

        // Text inside a TextView is also right-aligned so the content matches the mirrored
        // position.
        if (child instanceof TextView){
            Logger.log("UIUtils::doMirrorView 1");
            ((TextView) child).setGravity(android.view.Gravity.RIGHT);
        }
    }

    /**
     * Reverses the child order, so children A, B, C become C, B, A. The children are collected
     * first because removeAllViews detaches them from the layout.
     */
    public static void setAsRTLView(final LinearLayout layout) {
        LinearLayout linearLayout = layout;
        ArrayList<View> views = new ArrayList<View>();

        for (int x = 0; x < linearLayout.getChildCount(); x++) {
            views.add(linearLayout.getChildAt(x));
        }
        linearLayout.removeAllViews();

        for (int x = views.size() - 1; x >= 0; x--) {
            View v = views.get(x);
            setRTLParam(v);
            linearLayout.addView(v);
        }
    }

    /**
     * Only TextViews change, getting right gravity; other views are left as they are.
     */
    public static void setRTLParam(final View v) {
        if (v instanceof TextView) {
            ((TextView) v).setGravity(android.view.Gravity.RIGHT);
        }

    }

    /**
     * Forces the soft keyboard only when no hardware keyboard is exposed; this is a toggle, so a
     * keyboard already showing may be hidden instead.
     */
    public static void showKeypad(final Context cntx) {
        final InputMethodManager imm = (InputMethodManager) cntx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        final Configuration config = cntx.getResources().getConfiguration();
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Toggles through the application window token and then focuses the field so typed input goes
     * to it.
     */
    public static void showKeypad(final Context cntx, final EditText edit) {
        final InputMethodManager  inputMethodManager =(InputMethodManager)cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(edit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        edit.requestFocus();
    }

    public static void hideKeypad(final EditText input, final Context cntx) {
        final InputMethodManager imm = (InputMethodManager) cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * An Activity is hidden through its window token. Other contexts fall back to a toggle.
     */
    public static void hideKeypad(final Context cntx) {
        // An Activity's decor view token identifies the window whose keyboard should close. Other
        // contexts toggle with HIDE_IMPLICIT_ONLY, which leaves a keyboard that was opened
        // explicitly in place.
        final InputMethodManager imm = (InputMethodManager) cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (cntx instanceof Activity) {
            imm.hideSoftInputFromWindow(((Activity) cntx).getWindow().getDecorView().getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    public static int randomColor() {
        final Random rnd = new Random();
        // nextInt(255) yields 0 to 254, so each colour channel tops out at 254, while alpha is
        // always fully opaque.
        return Color.argb(255, rnd.nextInt(255),
                rnd.nextInt(255), rnd.nextInt(255));
    }

    public static int getScreenWidth(final Context cntx) {
        final DisplayMetrics dm = cntx.getResources().getDisplayMetrics();
        final int widthPixels = dm.widthPixels;
        final int heightPixels = dm.heightPixels;
        // Gives the raw pixel width of the current display metrics, which changes with
        // orientation.
        return widthPixels;
    }

    public static void sizeDialog(final Window window, final Context cntx) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's current attributes first means only the width differs when they are
        // set back.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = getScreenWidth(cntx);
        window.setAttributes(lp);
    }
    
    public static void doToast( final Context mContext, final String msg) {
        // Posting to the main looper lets callers on any thread show a toast; it appears only once
        // the main thread runs the queued task.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText( mContext, msg, Toast.LENGTH_LONG).show();
            }
        });

    }

}
