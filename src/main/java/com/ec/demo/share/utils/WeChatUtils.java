/*
 * Shows a bottom popup that offers to share a link with WeChat contacts or to Moments, then sends
 * a webpage message with a thumbnail through the WeChat SDK and reports the result to the event's
 * callback. shareData registers the app and copies the event into instance fields. shareTask then
 * reads those fields on a background thread and passes weChatShareSent to the callback on the UI
 * thread. The api field is static, so each shareData call replaces it for every instance.
 */
package com.ec.demo.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ec.demo.R;
import com.ec.demo.share.events.WeChatShareEvent;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.SystemUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class WeChatUtils {

    /**
     * Replaced by each shareData call; shareImageTextLink and checkTimeLine use whichever instance
     * is stored here when they run.
     */
    public static IWXAPI api;
    
    // IMPORTANT: timeline support starts from the following build.
    private static final int WECHAT_TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Must be an Activity for sharing to work, because shareData casts it to Activity; any other
     * Context makes the cast throw, and the callback gets false.
     */
    Context mContext;

    boolean isonTimeLine = false;

    private PopupWindow mpopup;
    public static LinearLayout linearLayout;

    /**
     * These fields carry one request from shareData to shareTask; a second share on the same
     * instance, started before the first task runs, overwrites them.
     */
    String weChatShareURL;
    String weChatImageLocalPath;
    String weChatTitle;
    WeChatShareEvent weChatShareEvent;
    /**
     * Reset to false before each task, so the callback sees false unless sendReq ran and returned
     * true.
     */
    boolean weChatShareSent;

    private static final int THUMB_SIZE = 100;

    public WeChatUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Inflates the popup and shows it at the bottom, with its buttons side by side in landscape or
     * on tablets and stacked otherwise. The contacts and Moments buttons both call shareData with
     * the same event and differ only in the timeline flag.
     */
    public void weChatPopUp(final WeChatShareEvent event) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wechat_popup, null);
        int orientation = Application.getContext().getResources().getConfiguration().orientation;
        Log.i("orientation", "orientation" + orientation);

        linearLayout = (LinearLayout) view.findViewById(R.id.root_wechat);
        
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || SystemUtils.isTablet(mContext)) {
            Log.i("orientation", "Orientation changed to: Landscape");
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            Log.i("orientation", "Orientation changed to: Portrait");
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        
        mpopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mpopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        RelativeLayout maskLayer = (RelativeLayout) view.findViewById(R.id.masklayer);
        maskLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the mask closes the popup; returning false leaves the touch
                // unconsumed.
                mpopup.dismiss();
                return false;
            }
        });

        // share with contacts
        Button btnFacebook = (Button) view.findViewById(R.id.wechat_contact);
        btnFacebook.setText(ResourceLoader.getString("share.WECHAT_CONTACTS"));
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                shareData(event, false);
                mpopup.dismiss();
            }
        });

        Button btnTwitter = (Button) view.findViewById(R.id.wechat_moments);
        btnTwitter.setText(ResourceLoader.getString("share.WECHAT_MOMENTS"));
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareData(event, true);
                mpopup.dismiss();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setText(ResourceLoader.getString("button.CANCEL"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mpopup.dismiss();
            }
        });
    }

    /**
     * Creates and registers the WeChat API, stores the event's values in fields and starts
     * shareTask. The callback is called here only when registration fails or an exception is
     * thrown; otherwise shareTask calls it later.
     */
    public void shareData(WeChatShareEvent event, boolean isTimeLine) {
        try {
            Logger.log("shareContentOnMedia : WeChatUtils");
            api = WXAPIFactory.createWXAPI(mContext, mContext.getString(R.string.wechat_app_id));
            // Passes the Activity's current intent to the SDK with a handler that ignores both
            // requests and responses.
            api.handleIntent(((Activity) mContext).getIntent(), new IWXAPIEventHandler() {
                @Override
                public void onResp(BaseResp resp) {

                }

                public void onReq(BaseReq req) {

                }
            });
            // The result is reported after the background task has tried to send.
            boolean isAppRegistered = api.registerApp(mContext.getString(R.string.wechat_app_id));

            // If registration fails, nothing is sent and the callback receives false.
            if (isAppRegistered) {
                isonTimeLine = isTimeLine;
                weChatImageLocalPath = event.getImageLocalPath();
                weChatTitle = event.getTitle();
                weChatShareURL = event.getURL();
                weChatShareEvent = event;
                weChatShareSent = false;
                new shareTask().execute();
            } else {
                event.callback.setData(false, null);
            }
        } catch (Exception e) {
            // Any failure before the task starts is reported as false.
            event.callback.setData(false, null);
        }
    }

    /**
     * Runs the send off the UI thread, then delivers weChatShareSent to the stored event's
     * callback on the UI thread.
     */
    private class shareTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Logger.log("Start doInBackground");
            shareImageTextLink(isonTimeLine);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            weChatShareEvent.callback.setData(weChatShareSent, null);
        }

    }

    /**
     * Builds a webpage message from the share fields, with a 100 by 100 pixel thumbnail, and sends
     * it; on any exception weChatShareSent stays false.
     */
    private void shareImageTextLink(boolean isTimeLine) {
        try {
            // decodeFile returns null for a missing or undecodable file; the scaling step then
            // throws, and the error is logged and reported as false.
            Bitmap bmp = BitmapFactory.decodeFile(weChatImageLocalPath);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = weChatShareURL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = weChatTitle;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap can return the source itself when no scaling is needed, so the
            // original is recycled only when a separate thumbnail exists.
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Moments is chosen only when it was requested and the installed WeChat reports
            // timeline support; otherwise the link goes to a chat, even after the Moments button.
            req.scene = isTimeLine && checkTimeLine() ?  1 : 0;  // WXSceneTimeline : WXSceneSession
            weChatShareSent = api.sendReq(req);

        } catch (Exception e) {
            Logger.error("WeChatUtils Share Error : " + e.getMessage());

        }
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at time 12345 gives
     * "webpage12345"; a null type yields only the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compares the API level reported by the installed WeChat with the minimum timeline build; if
     * the query throws, timeline is treated as unsupported.
     */
    private boolean checkTimeLine(){
        boolean isAPISupported;
        try {
            isAPISupported = api.getWXAppSupportAPI() >= WECHAT_TIMELINE_SUPPORTED_VERSION ? true : false;
        } catch (Exception e1) {
            isAPISupported = false;
        }
        
        return isAPISupported;
    }
}
