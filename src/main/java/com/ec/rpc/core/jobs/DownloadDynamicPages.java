/*
 * Builds a set of child page ids from the manifest's pages and hands it to a PageManager to
 * download, as a job with priority 1. The constructor subscribes componentDownloadListener at
 * once, so the listener is active from construction rather than from onAdded, and each path that
 * reports a result calls AppEventDispatcher.ignore on it. onRun fills the PageManager, then either
 * starts downloadAll and leaves the outcome to the ALL_CHILD_PAGES event, or reports success
 * itself when nothing was queued. shouldReRunOnThrowable cancels on any throwable, so a failure in
 * onRun leads to onCancel without a retry.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.ComponentDownloadEvent;
import com.ec.rpc.event.DynamicPageDownloadEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.page.PageManager;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Downloads the child pages of every page in the app manifest, with each child id resolved for the
 * given region and locale, through one PageManager. The result is reported once through callBack,
 * by the empty branch below, by componentDownloadListener, or by onCancel when onRun throws.
 */
public class DownloadDynamicPages extends Job {



    /**
     * Used only to resolve each child id through RPCTemplate.convertString.
     */
    String regionCode, localeCode;
    ProviderCallBack callBack;

    public DownloadDynamicPages(String regionCode, String localeCode, ProviderCallBack callBack) {
        super(new Params(1));
        this.callBack = callBack;
        this.regionCode = regionCode;
        this.localeCode = localeCode;
        // Registered here, before the job is queued, so an event raised between construction and
        // onRun still reaches the listener.
        AppEventDispatcher.listen(componentDownloadListener);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Logger.log("Dynamic: 1111");
        ArrayList<String> pages = null;

        // Without a manifest, pages stays null, the loops are skipped and only the count check
        // below decides the result.
        if (Application.getAppManifest() != null) {
            pages = Application.getAppManifest().getPages();
        }

        Logger.log("Dynamic: 2222 " + pages);


        PageManager pageManager = new PageManager(Application.getContext(), true);
        Logger.log("Dynamic: 3333 " + pageManager.getCount());

        if (pages != null) {
            for (String page : pages) {
                // Any exception thrown while loading manifests or reading children ends in
                // onCancel, because no throwable is retried.
                Manifest manifest = pageManager.loadAndGetManifest(page);
                JSONArray childrens = manifest.getChildrens();
                if (childrens != null) {
                    for (int i = 0; i < childrens.length(); i++) {
                        String children = childrens.getString(i);
                        Logger.log("Dynamic: downloading children " + children + "  , " + regionCode + " , " + localeCode);
                        // Each child entry is resolved with the region and locale, so two pages
                        // that list the same child end up with one id, and the contains check
                        // queues it only once.
                        String pageid = RPCTemplate.convertString(children, regionCode, localeCode);
                        Logger.log("Dynamic: downloading children after converting " + pageid + "  , " + regionCode + " , " + localeCode);

                       if(!pageManager.contains(pageid))
                           pageManager.addItem(pageid);
                    }
                }
            }
        }

        // When the count is zero there is nothing to download, so success is reported here and the
        // listener is dropped. Otherwise onRun does not report a result; it arrives later through
        // componentDownloadListener.
        if(pageManager.getCount() > 0) {
            Logger.log("Dynamic: start downloading pagemanager");
            pageManager.downloadAll();
        }else {
            Logger.log("4444");
            callBack.setData(true,null);
            AppEventDispatcher.ignore(componentDownloadListener);
        }

        Logger.log("5555");
    }

    @Override
    protected void onCancel() {
        // Unsubscribes first, so a later ALL_CHILD_PAGES event cannot send a second result after
        // this error.
        AppEventDispatcher.ignore(componentDownloadListener);
        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        // Also broadcasts a FAILURE DynamicPageDownloadEvent to other listeners; the success paths
        // send no such event.
        AppEventDispatcher.notify(new DynamicPageDownloadEvent(EventStatus.FAILURE));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }

    /**
     * Acts only on ALL_CHILD_PAGES events whose status is COMPLETED or FAILED. Any other type or
     * status is ignored and leaves the listener subscribed. Each handled case reports once and
     * then unsubscribes itself.
     */
    BackgroundEventListener<ComponentDownloadEvent> componentDownloadListener = new BackgroundEventListener<ComponentDownloadEvent>(ComponentDownloadEvent.class) {
        @Override
        public void process(ComponentDownloadEvent event) {
            if (event.getType() == ComponentDownloadEvent.Type.ALL_CHILD_PAGES && event.getStatus() == DownloadState.COMPLETED) {
                Logger.log("Dynamic: Calling this event when download of all dynamic pages are completed");
                callBack.setData(true, null);
                AppEventDispatcher.ignore(this);
            } else if (event.getType() == ComponentDownloadEvent.Type.ALL_CHILD_PAGES && event.getStatus() == DownloadState.FAILED) {
                Logger.log("Calling this event when error is present.");
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                AppEventDispatcher.ignore(this);
            }
        }
    };
}
