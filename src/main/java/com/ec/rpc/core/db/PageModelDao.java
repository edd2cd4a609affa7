/*
 * Maps PageModel entities to the PAGE_MODEL table for greenDAO, keyed by their text id. The
 * Properties ordinals, the CREATE statement, the 1-based bind indices (ordinal plus one) and the
 * cursor offsets all use the same column positions, so all four must change together. The two
 * boolean flags are stored as the integers 1 or 0.
 */
package com.ec.rpc.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ec.rpc.component.PageModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAGE_MODEL": installed pages.
 */
public class PageModelDao extends AbstractDao<PageModel, String> {

    public static final String TABLENAME = "PAGE_MODEL";

    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is the key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property IsRendered = new Property(3, Boolean.class, "isRendered", false, "IS_RENDERED");
        public final static Property IsChildren = new Property(4, Boolean.class, "isChildren", false, "IS_CHILDREN");
    }

    public PageModelDao(DaoConfig config) {
        super(config);
    }

    public PageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_MODEL\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"VERSION\" TEXT," + // 2: version
                "\"IS_RENDERED\" INTEGER," + // 3: isRendered
                "\"IS_CHILDREN\" INTEGER);"); // 4: isChildren
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_MODEL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PageModel entity) {
        // Clearing first matters because the statement is reused: a null type or version is simply
        // not bound and must read as NULL, not as a value left from the previous row.
        stmt.clearBindings();
        // The id must be non-null, since Android's bindString rejects null.
        stmt.bindString(1, entity.getId());
        if (entity.getType() != null) {
            stmt.bindString(2, entity.getType());
        }
        if (entity.getVersion() != null) {
            stmt.bindString(3, entity.getVersion());
        }
        stmt.bindLong(4, entity.getIsRendered() ? 1L : 0L);
        stmt.bindLong(5, entity.getIsChildren() ? 1L : 0L);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    protected PageModel readEntity(Cursor cursor, int offset) {
        // A NULL or zero flag column reads as false, the inverse of the 1 or 0 that bindValues
        // writes.
        return new PageModel(
                cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                !cursor.isNull(offset + 3) && cursor.getShort(offset + 3) != 0,
                !cursor.isNull(offset + 4) && cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected void readEntity(Cursor cursor, PageModel entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRendered(!cursor.isNull(offset + 3) && cursor.getShort(offset + 3) != 0);
        entity.setIsChildren(!cursor.isNull(offset + 4) && cursor.getShort(offset + 4) != 0);
    }

    /**
     * The key is the text id, not the SQLite row id, so rowId is ignored and the entity's own id
     * is returned.
     */
    @Override
    protected String updateKeyAfterInsert(PageModel entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(PageModel entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Tells the greenDAO base class that stored rows of this entity may be updated.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
