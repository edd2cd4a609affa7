/*
 * Contract for parcelable publication downloaders, exposing the model, download status, priority
 * and the add, download and cancel steps.
 */
package com.ec.rpc.publications;

import android.os.Parcelable;

import com.ec.rpc.core.exceptions.RPCException;

/**
 * Publication Downloader
 */

public interface PublicationDownloader extends Parcelable {

    STATUS getStatus();

    int DEFAULT_PRIORITY = 1;

    PublicationBaseModel getPublicationModel();

    void download() throws RPCException;

    void add();

    void cancel();

    enum STATUS {
        NOT_STARTED, IS_IN_QUEUE, DOWNLOADED
    }

    int getPriority();
}
