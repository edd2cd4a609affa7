/*
 * A full-screen translucent dialog that shows one of several progress indicators, chosen by Mode
 * and built by init into a lazily created, centered container. The constructors store the context,
 * the optional attribute set and the mode, install a key listener, then call init. Later setters
 * move their work onto the UI thread through runOnUithread, which needs the context to be an
 * Activity. Changing the mode or the attributes discards the container and rebuilds it, and the
 * progress setters act only on whichever indicator field the current mode filled.
 */
package com.ec.zizera.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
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

import com.ec.zizera.R;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ProgressWheel;
import com.ec.zizera.ui.ZCustomProgress;
import com.ec.zizera.util.UIUtils;
import com.koushikdutta.ion.Ion;

/**
 * Shows a progress dialog
 *
 */
public class ZProgressView extends Dialog {

    /**
     * CIRCULAR fills mProgress and HORIZONTAL fills horizontalProgress. INDETERMINATE and FLOWER
     * fill txtProcess. CIRCULAR_WITH_BACKGROUND fills none of these, so the progress and text
     * setters have no effect in that mode.
     */
    public static enum Mode {
        INDETERMINATE,
        CIRCULAR,
        HORIZONTAL,
        FLOWER,
        CIRCULAR_WITH_BACKGROUND
    }

    /**
     * Built on demand by getContainer. Setting it to null makes the next init start from an empty
     * container. Each Mode case in init calls getContainer, so root is set once a constructor
     * returns.
     */
    RelativeLayout root;
    ProgressBar horizontalProgress;
    /**
     * Constructors that take no mode string keep this CIRCULAR default.
     */
    Mode mMode = Mode.CIRCULAR;
    ProgressWheel mProgress;
    TextView txtProcess;
    Context mContext;
    AttributeSet mAttributeSet;

    public ZProgressView(Context context) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        // mMode is still the CIRCULAR default here, because this constructor never changes it.
        Logger.log("Progress view "+mMode);
        // Swallow all key events so the dialog cannot be dismissed
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });

        init();
    }

    public ZProgressView(Context context, AttributeSet attributeSet) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mAttributeSet = attributeSet;
        Logger.log("Progress view "+mMode);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });
        init();
    }

    /**
     * An unknown or wrongly cased name falls back to CIRCULAR: "FLOWER" gives FLOWER, "flower"
     * throws inside valueOf and gives CIRCULAR, and null keeps the default.
     */
    public ZProgressView(Context context, String mode) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        if (mode != null) {
            try {
                mMode = Mode.valueOf(mode);
            } catch (IllegalArgumentException e) {
                mMode = Mode.CIRCULAR;
            }
        }
        // This is logged after parsing, so it shows the mode actually in use.
        Logger.log("Progress view "+mMode);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });

        init();
    }

    /**
     * Each case builds its indicator, adds it to the shared container and makes that container the
     * dialog content.
     */
    protected void init() {
        switch (mMode) {
            case INDETERMINATE:
                // This mode and CIRCULAR_WITH_BACKGROUND build their views with the application
                // context; the others use mContext.
                LinearLayout layout = new LinearLayout(ZizeraApplication.getContext());
                ZCustomProgress progressBar = new ZCustomProgress(ZizeraApplication.getContext(),
                        null, android.R.attr.progressBarStyleLarge);
                progressBar.setVisibility(View.VISIBLE);
                // A 34-unit square, converted to pixels by UIUtils.toPix.
                final int progressWH = (int)UIUtils
                        .toPix(34, ZizeraApplication.getContext());
                progressBar.setLayoutParams(new RelativeLayout.LayoutParams(progressWH, progressWH));
                // The same wrap-content, vertically centered params serve both the text view and
                // the row inside the container.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity=Gravity.CENTER_VERTICAL;
                layout.addView(progressBar);
                txtProcess = new TextView(ZizeraApplication.getContext());
                txtProcess.setTextColor(ZizeraApplication.getContext().getResources()
                        .getColor(android.R.color.black));
                // 25 px of left padding keeps the text clear of the spinner.
                txtProcess.setPadding(25, 0, 0, 0);
                layout.addView(txtProcess, params);
                getContainer().addView(layout, params);
                setContentView(getContainer());
                break;
            case CIRCULAR:
                // The attribute set is read only in this branch, so setAttributes changes the look
                // only in CIRCULAR mode.
                if (mAttributeSet != null)
                    mProgress = new ProgressWheel(mContext, mAttributeSet);
                else
                    mProgress = new ProgressWheel(mContext);
                // Width and height both come from circular_progressbar_size, which gives a square
                // wheel.
                mProgress.setLayoutParams(new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.circular_progressbar_size),
                        mContext.getResources().getDimensionPixelSize(R.dimen.circular_progressbar_size)));
                getContainer().addView(mProgress);
                setContentView(getContainer());
                break;
            case HORIZONTAL:
                // Inflated with no parent, so the layout file's root size params are dropped and
                // the explicit ones set next take their place.
                horizontalProgress = (ProgressBar) LayoutInflater.from(getContext())
                        .inflate(R.layout.horizontal_progressbar, null);
                horizontalProgress.setLayoutParams(new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_width),
                        mContext.getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_height)));
                getContainer().addView(horizontalProgress);
                setContentView(getContainer());
                break;
            case FLOWER:
                View child = this.getLayoutInflater().inflate(
                        R.layout.indeterminate_progress_layout, null);
                final ImageView im=(ImageView)child.findViewById(R.id.loader);
                txtProcess = (TextView) child.findViewById(R.id.txt_prepare);
                // Loads the loader drawable by an android.resource URI built from the package name
                // and the numeric resource id.
                Ion.with(im).load("android.resource://"
                        + ZizeraApplication.getContext().getPackageName() + "/" + R.drawable.loader);
                getContainer().addView(child);
                setContentView(getContainer());
                break;
            case CIRCULAR_WITH_BACKGROUND:
                RelativeLayout clayout = new RelativeLayout(ZizeraApplication.getContext());
                // The background box is 90 wide by 60 high, converted to pixels; both values are
                // also set as minimums below.
                int cLayoutH = (int)UIUtils
                        .toPix(60, ZizeraApplication.getContext());
                int cLayoutW = (int)UIUtils
                        .toPix(90, ZizeraApplication.getContext());
                clayout.setLayoutParams(new RelativeLayout.LayoutParams(cLayoutW, cLayoutH));
                GradientDrawable gd = new GradientDrawable();
                // White fill, 6 px corner radius and a 1 px grey border.
                gd.setColor(0xFFFFFFFF);
                gd.setCornerRadius(6);
                gd.setStroke(1, 0xFFA8A8A8);
                clayout.setBackground(gd);
                clayout.setMinimumWidth(cLayoutW);
                clayout.setMinimumHeight(cLayoutH);
                ZCustomProgress cProgressBar = new ZCustomProgress(ZizeraApplication.getContext(),
                        null, android.R.attr.progressBarStyleLarge);
                cProgressBar.setVisibility(View.VISIBLE);
                final int cProgressWH = (int)UIUtils
                        .toPix(34, ZizeraApplication.getContext());
                RelativeLayout.LayoutParams cparams1=new RelativeLayout.LayoutParams(cProgressWH, cProgressWH);
                // Centers the 34-unit spinner inside the box.
                cparams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                cProgressBar.setLayoutParams(cparams1);
                clayout.addView(cProgressBar);
                LinearLayout.LayoutParams cparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                getContainer().addView(clayout, cparams);
                setContentView(getContainer());
                break;
            // Every Mode constant has a case above, so this branch is not reached with the current
            // enum.
            default:
                break;
        }
    }

    /**
     * Replaces whatever init built with the caller's view. v must have no parent, because addView
     * throws IllegalStateException for a view that already has one.
     */
    public void setProgressView(final View v) {
        runOnUithread(new Runnable() {

            @Override
            public void run() {
                getContainer().removeAllViews();
                getContainer().addView(v);
                setContentView(getContainer());
            }
        });
    }

    public void setAttributes(final AttributeSet attributeSet) {
        runOnUithread(new Runnable() {

            @Override
            public void run() {
                // Dropping the old container stops init from adding a second indicator onto it;
                // the current mode is rebuilt with the new attributes.
                root = null;
                mAttributeSet = attributeSet;
                init();
            }
        });
    }

    /**
     * Created on first use with mContext, filling the dialog and centering its children.
     */
    protected ViewGroup getContainer() {
        if (root == null) {
            root = new RelativeLayout(mContext);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.setGravity(Gravity.CENTER);
            root.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        }
        return root;
    }

    /**
     * For example, switching from CIRCULAR to HORIZONTAL nulls mProgress, so a later setProgress
     * reaches the new horizontal bar and not the old wheel.
     */
    public void setProgressMode(final Mode mode) {
        runOnUithread(new Runnable() {
            @Override
            public void run() {
                mMode = mode;
                root = null;
                mProgress = null;
                horizontalProgress = null;
                init();
            }
        });
    }

    public void setGravity(final int gravity) {
        runOnUithread(new Runnable() {
            @Override
            public void run() {
                // Only an exact TOP or BOTTOM matches; a combined value such as TOP|START falls to
                // the centered default.
                switch (gravity) {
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

    public void setPadding(final int paddingLeft, final int paddingTop, final int paddingRight,
                           final int paddingBottom) {
        runOnUithread(new Runnable() {

            @Override
            public void run() {
                // root is always set after construction, so no null check is made here.
                root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });

    }

    /**
     * mProgress is checked first, so the wheel wins in CIRCULAR mode. When neither field is set,
     * as in INDETERMINATE, FLOWER or CIRCULAR_WITH_BACKGROUND, the call only logs.
     */
    public void setProgress(final int progress) {

        runOnUithread(new Runnable() {

            @Override
            public void run() {
                Logger.log("Calling setProgress :" + progress);
                if (mProgress != null)
                    mProgress.setProgress(progress);
                else if (horizontalProgress != null)
                    horizontalProgress.setProgress(progress);
            }
        });
    }

    /**
     * Has an effect only in CIRCULAR mode, the only mode that sets mProgress.
     */
    public void spin() {
        runOnUithread(new Runnable() {

            @Override
            public void run() {
                if (mProgress != null)
                    mProgress.spin();
            }
        });
    }

    /**
     * The text goes to the wheel itself; txtProcess is not touched here.
     */
    public void setLoadingText(final String text) {
        runOnUithread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgress) {
                    mProgress.setText(text);
                }
            }
        });
    }

    /**
     * Only VISIBLE does anything: it shows txtProcess with the app.PROCESS_MESSAGE string.
     * INVISIBLE or GONE leave the view unchanged.
     */
    public void setProcessingVisibile(final int visibility) {
        runOnUithread(new Runnable() {
            @Override
            public void run() {
                if (visibility == View.VISIBLE && txtProcess != null) {
                    txtProcess.setVisibility(View.VISIBLE);
                    txtProcess.setText(ResourceLoader.getString("app.PROCESS_MESSAGE"));
                }
            }

        });

    }

    /**
     * mContext must be an Activity or the cast throws. Activity.runOnUiThread runs r at once when
     * called on the UI thread and posts it otherwise, so the setters may be called from any
     * thread.
     */
    protected void runOnUithread(Runnable r) {
        ((Activity) mContext).runOnUiThread(r);
    }
}
