/*
 * Maps ResourceAssociationModel entities to a two-column table keyed by a text id, with a nullable
 * text column of associated ids. DaoMaster runs the static createTable and dropTable. The greenDAO
 * base class calls the bind and read overrides on insert, update and query, and they all rely on
 * the column order given in Properties: id at index 0, associatedIds at index 1.
 */
package com.ec.rpc.resource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RESOURCE_ASSOCIATION_MODEL".
 */
public class ResourceAssociationModelDao extends AbstractDao<ResourceAssociationModel, String> {

    public static final String TABLENAME = "RESOURCE_ASSOCIATION_MODEL";

    /**
     * Properties of entity ResourceAssociationModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; index 0 must match the column order in
         * createTable and the cursor offsets below.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AssociatedIds = new Property(1, String.class, "associatedIds", false, "ASSOCIATED_IDS");
    }

    public ResourceAssociationModelDao(DaoConfig config) {
        super(config);
    }

    public ResourceAssociationModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCE_ASSOCIATION_MODEL\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ASSOCIATED_IDS\" TEXT);"); // 1: associatedIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCE_ASSOCIATION_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceAssociationModel entity) {
        // Bindings are cleared first because the statement is reused; otherwise a null
        // associatedIds would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // SQLite parameters count from 1, so the id column at index 0 binds at position 1 and
        // associatedIds at position 2.
        stmt.bindString(1, entity.getId());

        String associatedIds = entity.getAssociatedIds();
        if (associatedIds != null) {
            stmt.bindString(2, associatedIds);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is the first
        // of them.
        return cursor.getString(offset + 0);
    }

    @Override
    protected ResourceAssociationModel readEntity(Cursor cursor, int offset) {
        // The isNull check keeps a NULL associatedIds as null in the new entity.
        return new ResourceAssociationModel(
                cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // associatedIds
        );
    }

    @Override
    protected void readEntity(Cursor cursor, ResourceAssociationModel entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setAssociatedIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected String updateKeyAfterInsert(ResourceAssociationModel entity, long rowId) {
        // The key is the text id the entity already carries, so the SQLite row id is not used.
        return entity.getId();
    }

    @Override
    public String getKey(ResourceAssociationModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class update existing rows of this entity by key.
        return true;
    }

}
