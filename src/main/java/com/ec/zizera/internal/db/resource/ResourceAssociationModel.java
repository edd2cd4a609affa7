/*
 * Plain data holder for one association row: a string id and a string of associated ids, created
 * empty, with the id only, or with both.
 */
package com.ec.zizera.internal.db.resource;

public class ResourceAssociationModel {

    private String id;
    /**
     * Kept as one string; nothing here splits or parses it.
     */
    private String associatedIds;

    public ResourceAssociationModel() {
    }

    public ResourceAssociationModel(String id) {
        this.id = id;
    }

    public ResourceAssociationModel(String id,  String associatedIds) {
        this.id = id;
        this.associatedIds = associatedIds;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAssociatedIds() {
        return associatedIds;
    }

    public void setAssociatedIds(String associatedIds) {
        this.associatedIds = associatedIds;
    }


}
