/*
 * Plain data holder pairing a string id with one string of associated ids, with empty, id-only and
 * full constructors plus a getter and setter for each field.
 */
package com.ec.rpc.resource;

public class ResourceAssociationModel {


    private String id;
    private String associatedIds;


    public ResourceAssociationModel() {
    }

    /**
     * associatedIds stays null with this constructor.
     */
    public ResourceAssociationModel(String id) {
        this.id = id;
    }

    public ResourceAssociationModel(String id, String associatedIds) {
        this.id = id;
        this.associatedIds = associatedIds;
    }


    public String getId() {
        return id;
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
