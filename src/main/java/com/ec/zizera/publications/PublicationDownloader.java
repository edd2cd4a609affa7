/*
 * Contract for downloading one publication item: add queues it, download does the work and may
 * throw ZException, cancel dequeues it, and getStatus reports its progress.
 */
package com.ec.zizera.publications;

import android.os.Parcelable;

import com.ec.zizera.exceptions.ZException;

/**
 * {@hide}
 * Download Help wrapper class for Page and publication
 */
public interface PublicationDownloader extends Parcelable{

    int DEFAULT_PRIORITY = 1;

    void add();

    void download() throws ZException;

    void cancel();

    PublicationBaseModel getPublicationModel();

    STATUS getStatus();

    int getPriority();

    public static enum STATUS{
        NOT_STARTED, IS_IN_QUEUE, DOWNLOADED
    }

}
