/*
 * Maps WidgetModel entities to rows of a three-column SQLite table keyed by a text id, for
 * greenDAO's AbstractDao. Each column's ordinal in Properties fixes both its bind index (ordinal
 * plus one) and its cursor offset when read back, and createTable lays out the columns in that
 * same order. RPCDbHandler reaches this DAO through the session whenever it is given WidgetModel.
 */
package com.ec.rpc.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ec.rpc.component.WidgetModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "WIDGET_MODEL": installed widgets.
 */
public class WidgetModelDao extends AbstractDao<WidgetModel, String> {

    public static final String TABLENAME = "WIDGET_MODEL";

    public static class Properties {
        /**
         * The true flag makes id the primary key, so rows are keyed by the entity's string id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
    }

    public WidgetModelDao(DaoConfig config) {
        super(config);
    }

    public WidgetModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing; with false, it throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIDGET_MODEL\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"VERSION\" TEXT);"); // 2: version
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIDGET_MODEL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WidgetModel entity) {
        // Clearing leaves skipped slots as NULL, so a reused statement cannot carry an earlier
        // entity's type or version.
        stmt.clearBindings();
        // The id must be non-null, since bindString rejects null and the column is NOT NULL.
        stmt.bindString(1, entity.getId());
        if (entity.getType() != null) {
            stmt.bindString(2, entity.getType());
        }
        if (entity.getVersion() != null) {
            stmt.bindString(3, entity.getVersion());
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, and the key is the first
        // of them.
        return cursor.getString(offset + 0);
    }

    @Override
    protected WidgetModel readEntity(Cursor cursor, int offset) {
        return new WidgetModel(
                cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected void readEntity(Cursor cursor, WidgetModel entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(WidgetModel entity, long rowId) {
        // The key is the entity's own id, so the rowid returned by the insert is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(WidgetModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
