/*
 * Runs a search against the local full-text table given at construction, using the search database
 * handler for "publications" and the model. The query has FTS operator characters quoted and a
 * trailing "*" added so it matches as a prefix on the "keywords" column. Results go to
 * callBack.setData, while a rejected query, a null result or any exception becomes onError with
 * the default error code.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONArray;

class OfflineSearch implements ISearchBase {
    String tableToSearch;

    public OfflineSearch(String table) {
        this.tableToSearch = table;

    }

    @Override
    public void query(String modelName, String query, IServiceCallBack callBack) {

        // A null model name or a query containing "~" is rejected with the default error without
        // touching the database.
        if (modelName != null && !(query.contains("~"))) {
            try {
                SearchDbHandler mDbInstance = Database.getSearchDbHandler("publications", modelName);
                String escapedQuery = escape(query);
                Logger.log("Search: escaped query  = " + escapedQuery);
                // The trailing "*" makes the last term a prefix match; "foo" is sent as "foo*".
                JSONArray result = mDbInstance.query(tableToSearch, escapedQuery + "*", new String[]{"keywords"});
                // A null result is reported as an error, while an empty array is still delivered
                // as data.
                if (result == null) {
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                } else {
                    callBack.setData(result);
                }
            } catch (Exception e) {

                Logger.error(e);
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        } else {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        }

    }

    /**
     * Wraps each \ ? = - * : in single quotes so the full-text engine reads it as text; "a-b"
     * becomes "a'-'b".
     */
    private String escape(String original) {
        if (original.contains("\\")) {
            original = original.replace("\\", "'\\'");
        }
        if (original.contains("?")) {
            original = original.replace("?", "'?'");
        }
        if (original.contains("=")) {
            original = original.replace("=", "'='");
        }
        if (original.contains("-")) {
            original = original.replace("-", "'-'");
        }
        if (original.contains("*")) {
            original = original.replace("*", "'*'");
        }
        if (original.contains(":")) {
            original = original.replace(":", "':'");
        }


        return original;
    }
}
