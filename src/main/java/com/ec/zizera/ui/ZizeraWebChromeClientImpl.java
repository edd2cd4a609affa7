/*
 * Moves HTML5 video from a web view into a fullscreen container and back. onShowCustomView stores
 * the video frame and the web view's callback, hides the web view and puts the frame into the
 * video container. It then reports fullscreen to the activity and to the toggle callback.
 * onHideCustomView undoes each step and resets that state; it runs on a request from the web view,
 * on media completion, or from onBackPressed. Console messages are only logged.
 */
package com.ec.zizera.ui;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

public class ZizeraWebChromeClientImpl extends WebChromeClient implements
        ZizeraWebChromeClient, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private View pageView;
    private ViewGroup videoContainer;
    /**
     * Stays null with the two- and three-argument constructors, so the superclass's loading view
     * is used then.
     */
    private View loadingView;
    private DefaultZizeraWebView webView;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    /**
     * True between a handled onShowCustomView and the next onHideCustomView; it gates the hide
     * path and back handling.
     */
    private boolean isVideoFullscreen;

    public ZizeraWebChromeClientImpl() {

    }

    public ZizeraWebChromeClientImpl(View view, ViewGroup contain) {
        this.pageView = view;
        this.videoContainer = contain;
        this.loadingView = null;
        this.webView = null;
        this.isVideoFullscreen = false;
    }

    public ZizeraWebChromeClientImpl(View view, ViewGroup contain,
                                     DefaultZizeraWebView web) {
        this.pageView = view;
        this.videoContainer = contain;
        this.loadingView = null;
        this.webView = web;
        this.isVideoFullscreen = false;
    }

    public ZizeraWebChromeClientImpl(View view, ViewGroup contain, View load,
                                     DefaultZizeraWebView web) {
        this.pageView = view;
        this.videoContainer = contain;
        this.loadingView = load;
        this.webView = web;
        this.isVideoFullscreen = false;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public interface ToggledFullscreenCallback {
        public void toggledFullscreen(boolean fullscreen);
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Custom views that are not FrameLayouts are ignored and leave all state unchanged.
        if (view instanceof FrameLayout) {
            // A video wants to be shown
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;

            // Hide the web view, add the video view and show it. The page view holds
            // videoContainer, so it stays visible.
            if (this.webView != null) {
                this.webView.setVisibility(View.INVISIBLE);
            }
            this.videoContainer.addView(this.videoViewContainer,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            this.videoContainer.setVisibility(View.VISIBLE);
            // A native VideoView reports to this client directly, and its completion leaves
            // fullscreen.
            if (focusedChild instanceof VideoView) {
                // Handle all the required events
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else if ((webView != null)
                    && webView.getSettings().getJavaScriptEnabled()) {
                // For a SurfaceView with JavaScript enabled, the script adds an ended listener to
                // the page's first video element; the stored last element keeps it from being
                // attached twice to the same video.
                if (focusedChild instanceof SurfaceView) {
                    // Run javascript code that detects the video end and notifies
                    // the
                    // Javascript interface
                    String js = "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    {
                        js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                        js += "function _ytrp_html5_video_ended() {";
                        {
                            // Must match Javascript interface method name
                            js += "zizeraJSInterface.notifyVideoEnd();";
                        }
                        js += "}";
                        js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    }
                    js += "}";

                    webView.loadUrl(js);
                }
            }
            ((ZizeraActivity) ZizeraApplication.getActivity()).setCustomVideoViewOpened(true);
            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback) {
        // requestedOrientation is ignored; orientation is set by the toggle callback instead.
        this.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Acts only while fullscreen, so repeated hides do nothing.
        if (this.isVideoFullscreen) {
            this.videoContainer.setVisibility(View.INVISIBLE);
            this.videoContainer.removeView(this.videoViewContainer);
            this.pageView.setVisibility(View.VISIBLE);
            if (this.webView != null) {
                this.webView.setVisibility(View.VISIBLE);
            }

            ((ZizeraActivity) ZizeraApplication.getActivity()).setCustomVideoViewOpened(false);

            // Call back, except for chromium callback implementations
            if (this.videoViewCallback != null
                    && !this.videoViewCallback.getClass().getName()
                    .contains(".chromium.")) {
                this.videoViewCallback.onCustomViewHidden();
            }

            // State is reset after the callbacks run, so the next onShowCustomView starts clean.
            this.isVideoFullscreen = false;
            this.videoViewContainer = null;
            this.videoViewCallback = null;

            if (this.toggledFullscreenCallback != null) {
                this.toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            return this.loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Hide the loading view once the video is prepared
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of playback closes fullscreen as if the web view had hidden it.
        this.onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
        // which leaves fullscreen.
        return false;
    }

    /**
     * Leaves fullscreen video if it is shown.
     *
     * @return whether the back press was consumed
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            this.onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onConsoleMessage(String message) {
        Logger.log("WebView: " + message);
        // Returning true marks the message as handled once it is logged.
        return true;
    }
}
