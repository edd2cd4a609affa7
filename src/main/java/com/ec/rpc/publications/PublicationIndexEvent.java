/*
 * Carries a publication id, the file to index and its IndexState, set in the constructor and
 * exposed through getters.
 */
package com.ec.rpc.publications;

import com.ec.rpc.search.IndexState;

public class PublicationIndexEvent {
    String id, fileToIndex;
    IndexState state;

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
