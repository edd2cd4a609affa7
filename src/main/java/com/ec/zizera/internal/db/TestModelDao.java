/*
 * Maps TestModel objects to rows of TEST_MODEL for greenDAO: bindValues writes an entity into a
 * prepared statement, and readEntity and readKey read a cursor row back. The key is the text id
 * rather than the SQLite row id. Column positions must agree in three places: the Properties
 * ordinals, the CREATE TABLE column order and the offsets used here.
 */
package com.ec.zizera.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEST_MODEL".
 */
public class TestModelDao extends AbstractDao<TestModel, String> {

    public static final String TABLENAME = "TEST_MODEL";

    /**
     * Properties of entity TestModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, and the true flag marks Id as the primary
         * key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
    }

    public TestModelDao(DaoConfig config) {
        super(config);
    }

    public TestModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_MODEL\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"TYPE\" TEXT);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TestModel entity) {
        // Clears earlier values first, because a null version or type is skipped below and would
        // otherwise keep the previous entity's value.
        stmt.clearBindings();
        // Statement indexes start at 1 and cursor offsets at 0: id is bind index 1 but cursor
        // offset + 0.
        stmt.bindString(1, entity.getId());

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in the row; the ID column sits at
        // offset + 0.
        return cursor.getString(offset + 0);
    }

    @Override
    protected TestModel readEntity(Cursor cursor, int offset) {
        return new TestModel(
                cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // type
        );
    }

    @Override
    protected void readEntity(Cursor cursor, TestModel entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(TestModel entity, long rowId) {
        // The rowId that SQLite returns is ignored, because the key is the text id the entity
        // already holds.
        return entity.getId();
    }

    @Override
    public String getKey(TestModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
