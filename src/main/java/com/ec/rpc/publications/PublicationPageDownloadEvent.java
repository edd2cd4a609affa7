/*
 * Carries the outcome of one page download: the batch as parentID, the page id, its state and its
 * page index, which PublicationPageDownloadListener matches against its own batch and records.
 */
package com.ec.rpc.publications;

import com.ec.rpc.download.DownloadState;

public class PublicationPageDownloadEvent {
    /**
     * The fields are package-private, so classes in this package can read and set them directly.
     */
    String parentID;
    String id;
    DownloadState downloadState;
    /**
     * Stays -1 unless set elsewhere in the package, since this class has no setter.
     */
    int errorCode = -1;
    int pageIndex;
    public PublicationPageDownloadEvent(String parentID, String id, DownloadState downloadState,int index) {
        this.parentID = parentID;
        this.id = id;
        this.downloadState = downloadState;
        this.pageIndex = index;
    }

    public String getParentID() {
        return parentID;
    }

    public String getId() {
        return id;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
