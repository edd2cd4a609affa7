/*
 * Runs a search against a local SQLite table chosen at construction. It rejects bad input, opens
 * the search handler for the given model, and escapes special characters. It then queries the
 * keywords column with a trailing star and reports either the rows or an error through the
 * provider callback.
 */
package com.ec.rpc.search;

import com.ec.rpc.app.Database;
import com.ec.rpc.core.db.SearchDbHandler;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.ProviderCallBack;

import org.json.JSONArray;

/**
 * Run query against SqliteIndex
 */
class OfflineSearch implements SearchBaseInterface {


    /**
     * Table searched, such as fts_suggestions or fts_contentsearch as picked by RPCSearchManager.
     */
    String tableToSearch = null;

    public OfflineSearch(String tableToSearch) {
        this.tableToSearch = tableToSearch;
    }


    @Override
    public void query(String model, String query, ProviderCallBack providerCallBack) {
        // A null model or a query containing ~ is rejected before any database work, with an empty
        // error message.
        if (model == null || query.contains("~")) {
            providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        } else {
            try {

                SearchDbHandler searchDbHandler = Database.getSearchDbHandler("publications", model);
                String escapedQuery = escape(query);
                Logger.log("Search: escaped input  = " + escapedQuery);
                String[] columns = new String[]{"keywords"};
                // The star is appended after escaping, so it is the only unquoted star in the
                // term.
                JSONArray jsonArray = searchDbHandler.query(tableToSearch, (escapedQuery + "*"), columns);

                // A null result from the handler is reported as the same default error as a thrown
                // exception.
                if (jsonArray == null) {
                    providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                } else {
                    providerCallBack.setData(jsonArray, null);
                }

            } catch (Exception e) {
                Logger.error(e);
                providerCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");

            }

        }
    }

    /**
     * Wraps each of \ ? = - * : in single quotes, so "a-b*" becomes "a'-'b'*'". The quote added is
     * not one of the targets, so later replacements never re-wrap earlier output.
     */
    private String escape(String query) {
        if (query.contains("\\")) {
            query = query.replace("\\", "'\\'");
        }

        if (query.contains("?")) {
            query = query.replace("?", "'?'");
        }
        if (query.contains("=")) {
            query = query.replace("=", "'='");
        }
        if (query.contains("-")) {
            query = query.replace("-", "'-'");
        }
        if (query.contains("*")) {
            query = query.replace("*", "'*'");
        }
        if (query.contains(":")) {
            query = query.replace(":", "':'");
        }
        return query;
    }
}
