/*
 * Downloads one page of a publication through a PublicationDownloader, as a job that needs network
 * and takes its priority from that downloader. Each lifecycle step announces the page's state with
 * a PublicationPageDownloadEvent: QUEUED in onAdded, COMPLETED after onRun and FAILED in onCancel.
 * A failure is retried while the error is retryable and the publication has not been removed.
 * After success or cancellation, checkIfPublicationRemoved deletes the stored publication if it
 * was removed in the meantime. The job is Parcelable so it can be stored and rebuilt.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.download.ResourceFactory;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.publications.PublicationBaseModel;
import com.ec.rpc.publications.PublicationDownloader;
import com.ec.rpc.publications.PublicationMap;
import com.ec.rpc.publications.PublicationPageDownloadEvent;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class DownloadPageJob extends Job implements Parcelable {
    private static final String TAG = "DownloadPageJob :";
    /**
     * Returned by getRetryLimit, so it caps how many runs the queue allows before the job is
     * cancelled.
     */
    final int MAX_RETRY_LIMIT = 5;
    PublicationDownloader publicationDownloader;
    int pageIndex;
    //pubId is used to check whether the publication has been removed while downloading its pages
    String pubId;
    private Network.HttpResponse httpResponse = null ;

    public DownloadPageJob(@NonNull PublicationDownloader publicationDownloader, @NonNull String publicationPathString, int pageIndex) {
        super(new Params(publicationDownloader.getPriority()).requireNetwork());
        this.publicationDownloader = publicationDownloader;
        this.pageIndex = pageIndex;
        this.pubId = publicationPathString;
    }

    @Override
    public void onAdded() {
        // add is called when the job enters the queue, before download is called in onRun.
        publicationDownloader.add();
        PublicationBaseModel model = publicationDownloader.getPublicationModel();
        AppEventDispatcher.notify(new PublicationPageDownloadEvent(model.getParentID(), model.getId(), DownloadState.QUEUED, pageIndex));
    }

    @Override
    public void onRun() throws Throwable {
        publicationDownloader.download();
        PublicationBaseModel model = publicationDownloader.getPublicationModel();
        AppEventDispatcher.notify(new PublicationPageDownloadEvent(model.getParentID(), model.getId(), DownloadState.COMPLETED, pageIndex));
        // Checked after the COMPLETED event, so a page that finishes after its publication was
        // removed still triggers the clean-up.
        checkIfPublicationRemoved();
    }

    @Override
    protected void onCancel() {
        Logger.log("Coming inside onCancel..");
        // cancel runs on the downloader before the FAILED event is sent.
        publicationDownloader.cancel();
        PublicationBaseModel model = publicationDownloader.getPublicationModel();
        AppEventDispatcher.notify(new PublicationPageDownloadEvent(model.getParentID(), model.getId(), DownloadState.FAILED, pageIndex));
        checkIfPublicationRemoved();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Logger.error(throwable);
        httpResponse = RPCError.getHttpResponseByException(throwable);
        // A retry needs both conditions to hold. A removed publication therefore cancels at once
        // even on a retryable error, and the clean-up in onCancel then removes what was already
        // stored.
        return ((!PublicationMap.isPublicationRemoved(pubId) && RPCError.canRetry(httpResponse.getErrorCode()))) ? RetryConstraint.RETRY:RetryConstraint.CANCEL;
    }

    private void checkIfPublicationRemoved() {
        if (PublicationMap.isPublicationRemoved(pubId)) {
            Logger.log(TAG + "publication is removed so again trying to removed already downloaded pages");
            // The resource path is "publications/" followed by pubId. The callback only logs, so a
            // failed removal does not change the job's outcome.
            ResourceFactory.getResource("publications/" + pubId).remove(new ProviderCallBack() {
                @Override
                public void setData(@NonNull Object data, @Nullable String contentType) {
                    Logger.log(TAG + " publication is removed ..");
                }

                @Override
                public void onError(int code, String errorMessage) {
                    Logger.log(TAG + " error in removing publication " + code + " : " + errorMessage);
                }
            });
        }
    }

    @Override
    protected int getRetryLimit() {
        return MAX_RETRY_LIMIT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is priority, page index, downloader, then pubId. The Parcel constructor
        // must read them in the same order, with the priority first because it goes into Params
        // before any field is set.
        parcel.writeInt(publicationDownloader.getPriority());
        parcel.writeInt(pageIndex);
        parcel.writeParcelable(publicationDownloader, 0);
        parcel.writeString(pubId);
    }

    /**
     * Rebuilds the job from a parcel written by writeToParcel. requireNetwork is applied again
     * here because writeToParcel stores only the priority from the Params.
     */
    DownloadPageJob(Parcel parcel){
        super(new Params(parcel.readInt()).requireNetwork());
        pageIndex = parcel.readInt() ;
        publicationDownloader = parcel.readParcelable(getClass().getClassLoader()) ;
        pubId = parcel.readString() ;
    }

    public static final Parcelable.Creator<DownloadPageJob> CREATOR = new Parcelable.Creator<DownloadPageJob>() {
        @Override
        public DownloadPageJob createFromParcel(Parcel parcel) {
            return new DownloadPageJob(parcel);
        }

        @Override
        public DownloadPageJob[] newArray(int size) {
            return new DownloadPageJob[size];
        }
    };
}
