/*
 * A greenDAO entity for TEST_MODEL that exposes id, version and type through BaseModel's getters.
 * TestModelDao's readEntity uses the setters to refill an existing object.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.internal.data.BaseModel;

/**
 * Entity mapped to table "TEST_MODEL".
 */
public class TestModel implements BaseModel {

    /**
     * The primary key; the DAO binds it without a null check, so it must be set before insert.
     */
    private String id;
    private String version;
    private String type;

    public TestModel() {
    }

    public TestModel(String id) {
        this.id = id;
    }

    public TestModel(String id, String version, String type) {
        this.id = id;
        this.version = version;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
