/*
 * Declares the storage operations shared by the SQLite handler and the JSON file handler, so
 * callers can read and write JSON models without knowing which backend serves them.
 */
package com.ec.rpc.core.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ModelHandler
{
    long create(@NonNull String name, @NonNull JSONObject data);

    long insert(@NonNull String name, @NonNull JSONObject data);

    long updateOrInsertObject(@NonNull String name, @NonNull JSONObject data);

    JSONArray query(@NonNull String name, @Nullable JSONObject query);

    JSONObject get(@NonNull String name, @NonNull Object id);

    long remove(@NonNull String name, @NonNull JSONObject data);

    String getName(@NonNull String name);

    String getName(@NonNull String name, @NonNull Object id);

    String getName(@NonNull String name, @NonNull JSONObject query);

    void delete(@NonNull String name);

    String getResponseFileName();

    /**
     * Backend choice read by ModelHandlerFactory: SQLDB for the shared database, FILE for files.
     */
    enum TYPE
    {
        SQLDB, FILE
    }
}
