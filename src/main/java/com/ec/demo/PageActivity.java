/*
 * Hosts a page produced by PageRenderer inside a web view, picking a CrossWalkWebView or the
 * default view from the Crosswalk runtime status; if that status is still undecided, a default
 * page is shown first and replaced from the load callback. For the "c17-external-page" id it also
 * inflates an action bar whose back and close buttons both reach onBackPressed through onClick.
 * Listeners for dialogs, feedback prompts and share actions are registered with AppEventDispatcher
 * in onStart and dropped in onStop, and the dialog listener is also toggled across pause and
 * resume. Activity results and new intents are forwarded to the current web view.
 */
package com.ec.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ec.demo.share.events.FacebookLikeEvent;
import com.ec.demo.share.events.PinterestShareEvent;
import com.ec.demo.share.events.WeChatShareEvent;
import com.ec.demo.share.utils.WeChatUtils;
import com.ec.demo.ui.CrossWalkWebView;
import com.ec.rpc.HitsCounter;
import com.ec.rpc.RPCPreferences;
import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.FeedbackDialogEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.page.PageContentType;
import com.ec.rpc.page.PageRenderer;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.RPCPageView;
import com.ec.rpc.ui.RPCWebView;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.dialogs.RPCCustomDialog;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.SystemUtils;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and close buttons of the action bar inflated in
 * onCreate.
 */
public class PageActivity extends RPCActivity implements View.OnClickListener {
    RPCWebView rpcWebView;
    Bundle savedInstanceState;
    String toastMsg;

    /**
     * Turns each dialog event into a CustomDialog built from the event's model, dialog type, title
     * and description; it is listened for in onStart and onResume and ignored in onPause and
     * onStop.
     */
    UIEventListener<ShowDialogEvent> showDialogEvent = new UIEventListener<ShowDialogEvent>(ShowDialogEvent.class) {

        @Override
        public void process(ShowDialogEvent appEvent) {
            Logger.log("PageActivity ShowDialogEvent process event::"+appEvent);
            CustomDialog mCustomDilog = new CustomDialog(mContext, appEvent.getModel(), appEvent.getDtype(), appEvent.getTitle(),appEvent.getDescription(),false);
            mCustomDilog.setData();

        }
    };

    /**
     * Builds the dialog inside runOnUiThread, so the views are created on the main thread
     * whichever thread delivers the event.
     */
    UIEventListener<FeedbackDialogEvent> feedDialogueUIEventListener = new UIEventListener<FeedbackDialogEvent>(FeedbackDialogEvent.class) {
        @Override
        public void process(final FeedbackDialogEvent appEvent) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final RPCCustomDialog customDialog = new RPCCustomDialog(mContext);
                    customDialog.setTitle("Welcome");
                    customDialog.setDescription("Welcome to Feedback");
                    customDialog.setConfirmButtonText("Rate Now");
                    customDialog.setCancelButtonText("Remain me");
                    customDialog.setRetryButtonText("No,Thanks");
                    customDialog.setRetryButtonVisibility(View.VISIBLE);
                    // Opens the event's URL with an ACTION_VIEW intent; because dismiss comes
                    // after startActivity, a null URL (Uri.parse throws) or no app able to handle
                    // the intent is logged and leaves the dialog open.
                    customDialog.setConfirmButtonListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String URL = appEvent.getData().getURL();
                                Intent android_intent = new Intent(Intent.ACTION_VIEW);
                                Logger.log("URL:::" + URL);
                                android_intent.setData(Uri.parse(URL));
                                startActivity(android_intent);
                                customDialog.dismiss();
                            } catch (Exception ex) {
                                Logger.error(ex);
                            }
                        }
                    });
                    // The third button, made visible above, only dismisses the dialog.
                    customDialog.setRetryButtonListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.show();

                }
            });

        }
    };


    UIEventListener<FacebookLikeEvent> facebookEvent = new UIEventListener<FacebookLikeEvent>(FacebookLikeEvent.class) {
        @Override
        public void process(FacebookLikeEvent appEvent) {

        }
    };

    /**
     * Delegates the share popup to WeChatUtils; its static linearLayout is what
     * onConfigurationChanged later reorients.
     */
    UIEventListener<WeChatShareEvent> weChatEvent = new UIEventListener<WeChatShareEvent>(WeChatShareEvent.class) {
        @Override
        public void process(WeChatShareEvent appEvent) {
            WeChatUtils weChat = new WeChatUtils(mContext);
            weChat.weChatPopUp(appEvent);
        }
    };


    /**
     * Configures a PinIt request from the event's image path, description and URL, with the
     * partner id read from resources each time, and starts it against mContext.
     */
    UIEventListener<PinterestShareEvent> pinterestEvent = new UIEventListener<PinterestShareEvent>(PinterestShareEvent.class) {
        @Override
        public void process(final PinterestShareEvent appEvent) {
            PinIt pinIt = new PinIt();
            PinIt.setPartnerId(getResources().getString(R.string.pinterest_id));
            PinIt.setDebugMode(true);
            pinIt.setImageUrl(appEvent.getImagePath());
            pinIt.setDescription(appEvent.getDescription());
            pinIt.setUrl(appEvent.getURL());

            // Only onComplete calls the event's callback, passing true with no content type;
            // onException and onStart just log.
            pinIt.setListener(new PinItListener() {
                @Override
                public void onComplete(boolean completed) {
                    super.onComplete(completed);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 1000);
                    Logger.log("Pinterest onComplete");
                    appEvent.getCallback().setData(true, null);
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);
                    Logger.log("Pinterest onException");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Logger.log("Pinterest onStart");
                }
            });
            pinIt.doPinIt(mContext);
        }
    };

    /**
     * v is the page view handed to setContentView, and mPr is the renderer that produced it; both
     * are replaced by each later render, and mPr is cleared in onDestroy.
     */
    RPCPageView v = null;
    PageRenderer mPr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("HISTORY_ inside onCreate of PageActivity");
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // A non-null bundle means the activity is being recreated, so ActivityConfiguration is set
        // up again here; on a fresh launch this is skipped, and Splash's background initializer
        // runs the same init.
        if (savedInstanceState != null) {
            ActivityConfiguration.init();
        }
        // Marks the page as web-based; the "c17-external-page" branch below sets it back to true.
        isNativeActivity = false;
        Logger.log("onCreate pageId:" + getCurrentPageId() + " - " + Thread.getAllStackTraces().toString() + "," + Application.getAppManifest());
        Logger.log("onCreate fragment:" + getCurrentFragment() + " , " + Settings.getNoncacheBaseUrl());
        Logger.log("onCreate param:" + getCurrentParams());

        // Three cases on the runtime status: LOADED renders with a CrossWalkWebView, ERROR renders
        // without one, and any other status shows a default page and defers the real render to
        // CrossWalkWebView.load.
        if(CrossWalkWebView.getStatus() == CrossWalkWebView.STATUS.LOADED){
            rpcWebView = new CrossWalkWebView(this, this);
            try {
                Logger.log("onCreate res pageId 1:" + getCurrentPageId());
                Logger.log("onCreate res pageId 1:" + getCurrentPageId() + "fragment" + getCurrentFragment() + "  Page type --" + getPageType(getCurrentPageId()));
                // If render throws, the default page is rendered instead, so setContentView
                // always gets a view.
                mPr = new PageRenderer(this, savedInstanceState, rpcWebView);
                v = mPr.render(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
                setWebView(v);
            } catch (Exception ex) {
                Logger.error(ex);
                ex.printStackTrace();
                // The fallback runs only when no view was produced; if an exception comes after v
                // was assigned, that view is kept.
                if (v == null) {
                    mPr = new PageRenderer(this, savedInstanceState);
                    v = mPr.render();
                    setWebView(v);
                }
            }
        }else if(CrossWalkWebView.getStatus() == CrossWalkWebView.STATUS.ERROR){
            Logger.log("Error: Unable to load crosswalk runtime so using default web view");
            try {
                Logger.log("onCreate res pageId 2:" + getCurrentPageId()
                        + "fragment" + getCurrentFragment() + "  Page type --"
                        + getPageType(getCurrentPageId()));
                // Uses the PageRenderer constructor without a web view argument, as the other
                // non-Crosswalk paths do.
                mPr = new PageRenderer(this, savedInstanceState);
                v = mPr.render(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
                setWebView(v);
            } catch (Exception ex) {
                Logger.error(ex);
                ex.printStackTrace();
            }
        }else {
            // Render a default page now and re-render once the crosswalk runtime has loaded or failed
            mPr = new PageRenderer(this, savedInstanceState);
            v = mPr.render();
            setWebView(v);
            // If a callback arrives after onCreate has finished, onCreate's own setContentView has
            // already shown the placeholder, so each callback sets the web view and installs the
            // new view itself.
            CrossWalkWebView.load(new ProviderCallBack() {
                @Override
                public void setData(@NonNull Object data, @Nullable String contentType) {
                    Logger.log("Crosswalk: Sucessfully load crosswalk runtime");
                    rpcWebView = new CrossWalkWebView(PageActivity.this, PageActivity.this);
                    try {
                        Logger.log("onCreate res pageId 3:" + getCurrentPageId() + "fragment" + getCurrentFragment());
                        mPr = new PageRenderer(PageActivity.this, savedInstanceState, rpcWebView);
                        v = mPr.render(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
                    } catch (Exception ex) {
                        Logger.error(ex);
                        ex.printStackTrace();
                    }
                    setWebView(v);
                    setContentView(v);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Logger.log("Error: Unable to load crosswalk runtime so using default web view");
                    try {
                        Logger.log("onCreate res pageId 4:" + getCurrentPageId() + "fragment" + getCurrentFragment());
                        mPr = new PageRenderer(PageActivity.this, savedInstanceState);
                        v = mPr.render(getCurrentPageId(), getCurrentFragment(), getCurrentParams());
                    } catch (Exception ex) {
                        Logger.error(ex);
                        ex.printStackTrace();
                    }
                    setWebView(v);
                    setContentView(v);
                }
            }, this);
        }

        // getCurrentPageId() must be non-null here or this throws; only "c17-external-page" gets
        // the action bar, and every other page has it hidden.
        if(getCurrentPageId().equals("c17-external-page")){
            // mRpv takes v as it is now, which on the deferred Crosswalk path is the placeholder
            // unless a load callback has already run.
            mRpv=v;
            isNativeActivity=true;
            LayoutInflater mInflater = LayoutInflater.from(this);
            ImageView imageviewBack;
            ImageView imageviewClose;
            View actionBarView;

            // isRTL picks the right-to-left layouts and useCustomActionBar the c17 variants,
            // giving four possible layouts; each must contain back_button, close_button and logo,
            // or the lookups below return null and the calls on them throw.
            if(isRTL){
                if (Settings.useCustomActionBar) {
                    actionBarView = mInflater.inflate(R.layout.custom_actionbar_rtl_c17, null,false);
                } else {
                    actionBarView = mInflater.inflate(R.layout.custom_actionbar_rtl, null,false);
                }
                imageviewBack = (ImageView) actionBarView.findViewById(R.id.back_button);
                imageviewBack.setOnClickListener(this);
            } else{
                if (Settings.useCustomActionBar) {
                    actionBarView = mInflater.inflate(R.layout.custom_actionbar_c17, null,false);
                } else {
                    actionBarView = mInflater.inflate(R.layout.custom_actionbar, null,false);
                }
                imageviewBack = (ImageView) actionBarView.findViewById(R.id.back_button);
            }

            imageviewBack.setVisibility(View.VISIBLE);
            imageviewBack.setOnClickListener(this);
            imageviewClose = (ImageView) actionBarView.findViewById(R.id.close_button);
            imageviewClose.setBackgroundResource(R.drawable.closebutton);
            imageviewClose.setOnClickListener(this);
            View LogoView = actionBarView.findViewById(R.id.logo);
            LogoView.setVisibility(View.GONE);

            // With the custom action bar, the close button is hidden and back is the only control;
            // otherwise both buttons are shown.
            if (Settings.useCustomActionBar) {
                imageviewClose.setVisibility(View.GONE);
                showCustomActionBar(actionBarView);
            } else {
                showActionBar(actionBarView);
            }
        } else{
            hideActionBar();
        }
        // Runs on every path; on the deferred Crosswalk path it shows the placeholder until a load
        // callback calls setContentView again.
        setContentView(v);
        // Counts an APP_OPEN hit each time onCreate runs, including each recreation of the
        // activity.
        HitsCounter.increment("APP_OPEN");
        Logger.log("After creating page");
    }

    /**
     * Registers all five listeners each time the activity becomes visible; onStop ignores the same
     * five, so the calls stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppEventDispatcher.listen(feedDialogueUIEventListener);
        AppEventDispatcher.listen(showDialogEvent);
        AppEventDispatcher.listen(facebookEvent);
        AppEventDispatcher.listen(weChatEvent);
        AppEventDispatcher.listen(pinterestEvent);
        // In debug builds, pages recorded as invalid are reported through the dispatcher as a
        // NO_CONTENT_ERROR dialog event, which the showDialogEvent listener registered just above
        // can pick up.
        if (Application.isDebugBuild()) {
            if (getInvalidPages().size() > 0) {
                AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.NO_CONTENT_ERROR, "RPC Debug Error", "Content is empty for these pages:\n" + getInvalidPages().toString()));
            }
        }
    }

    /**
     * Only the dialog listener is dropped on pause and added back in onResume; the feedback and
     * share listeners stay registered until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventDispatcher.ignore(showDialogEvent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        AppEventDispatcher.ignore(feedDialogueUIEventListener);
        AppEventDispatcher.ignore(showDialogEvent);
        AppEventDispatcher.ignore(facebookEvent);
        AppEventDispatcher.ignore(weChatEvent);
        AppEventDispatcher.ignore(pinterestEvent);
    }


    @Override
    protected void onDestroy() {
        Logger.log("Inside onDestroy()");
        mPr = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventDispatcher.listen(showDialogEvent);
    }

    /**
     * Looks the page up in the local database by id and compares its type, ignoring case, with
     * HTML_CONTENT and NATIVE_CONTENT. A missing record or any other type text yields
     * HTML_CONTENT, and a record whose type is null throws.
     */
    public PageContentType getPageType(String pageId){
        PageContentType pageContentType = PageContentType.HTML_CONTENT;
        PageModel mPo = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(pageId));
        Logger.log("Page type:"+mPo);
        if(mPo!=null && mPo.getType().equalsIgnoreCase(PageContentType.HTML_CONTENT.toString())){
            pageContentType = PageContentType.HTML_CONTENT;
        }else if(mPo!=null && mPo.getType().equalsIgnoreCase(PageContentType.NATIVE_CONTENT.toString())){
            pageContentType = PageContentType.NATIVE_CONTENT;
        }
        return pageContentType;
    }

    /**
     * Forwards every result to the current web view, so it relies on onCreate having set one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("HISTORY_ inside onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        getWebView().onActivityResult(requestCode, resultCode, data);

    }

    private void handleFBLikeResults(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null && resultCode == Activity.RESULT_OK && data.hasExtra("com.facebook.platform.protocol.RESULT_ARGS")) {
                Bundle results = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (results != null) {
                    boolean isLiked = results.getBoolean("object_is_liked");
                    int didcomplete = results.getInt("didComplete");
                    int likecount = results.getInt("didComplete");
                    String likes = results.getString("like_count_string");
                    String social = results.getString("social_sentence");
                    String gesture = results.getString("completionGesture");
                    Logger.log("HISTORY_ FB mBundle:::isLiked:" + isLiked + ";didcomplete:" + didcomplete + ";likecount:" + likecount + ";likes:" + likes + ";social:" + social + ";gesture:" + gesture);
                    if (gesture.trim().equalsIgnoreCase("like")) {
                        JSONObject jsOption = new JSONObject();
                        jsOption.put("source", "page");
                        jsOption.put("item_id", "facebook_liked");
                        jsOption.put("page_no", RPCPreferences.get("analytics_publication_page", "1").toLowerCase());
                        AnalyticsManager.getInstance().trackEvent("overlay_toolbar", "toolbar_item_click", RPCPreferences.get("analytics_publication", "sample").toLowerCase(), jsOption);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Hands the intent to the web view without calling setIntent, so getIntent() keeps returning
     * the intent the activity was started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        getWebView().onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log("HISTORY_ inside onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log("HISTORY_ inside onSaveInstanceState");
        super.onSaveInstanceState(outState);

    }

    /**
     * Reorients the shared WeChatUtils layout when it is non-null: landscape, or any tablet
     * whatever its orientation, gets a horizontal row, and portrait phones get a vertical column.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(WeChatUtils.linearLayout != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || SystemUtils.isTablet(mContext)) {
                Log.i("orientation", "Orientation changed to: Landscape");
                WeChatUtils.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                Log.i("orientation", "Orientation changed to: Portrait");
                WeChatUtils.linearLayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    /**
     * Back and close both act as the system back press; clicks from any other view are ignored by
     * the switch.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.close_button:
                onBackPressed();
                break;
        }
    }
}
