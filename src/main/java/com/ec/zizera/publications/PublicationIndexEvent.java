/*
 * Event carrying a publication id, the file being indexed and its IndexState, all set by the
 * constructor and read through getters.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.search.IndexState;

public class PublicationIndexEvent {
    String id;
    IndexState state;
    String fileToIndex;

    public PublicationIndexEvent(String id, String fileToIndex, IndexState state) {
        this.id = id;
        this.fileToIndex = fileToIndex;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getFileToIndex() {
        return fileToIndex;
    }

    public IndexState getState() {
        return state;
    }

}
