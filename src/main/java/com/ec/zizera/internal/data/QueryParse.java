/*
 * Turns a JSON query object into a URL query string joined with "&". The constructor calls parse
 * once. parse reads each recognised key and stores a finished "name=value" fragment in its own
 * field. toString later joins the fragments that are not null in a fixed order. The where and
 * select keys go through helper methods that read the stored mQuery, so parse has to set mQuery
 * before it calls them.
 */
package com.ec.zizera.internal.data;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.URLUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryParse {

    public static final String QUERY_WHERE   = "where";
    public static final String QUERY_SCOPE   = "scope";
    public static final String QUERY_SElECT  = "select";
    public static final String QUERY_FROM    = "from";
    public static final String QUERY_TO      = "to";
    public static final String QUERY_LIMIT   = "limit";
    /**
     * Input may spell the sort key as either "sort_by" or "sortBy"; both are written out as
     * "sort_by=".
     */
    public static final String QUERY_SORT_BY = "sort_by";
    public static final String QUERY_SORTBY  = "sortBy";

    /**
     * Holds the input so parseWhereClause and parseSelectQuery can read it without a parameter;
     * stays null when the constructor got null.
     */
    private JSONObject mQuery;

    /**
     * Each of these holds a complete fragment such as "limit=10", or null when its key was absent;
     * toString skips the null ones.
     */
    private String scope   = null;
    private String where   = null;
    private String select  = null;
    private String from    = null;
    private String to      = null;
    private String limit   = null;
    private String sortBy  = null;

    public QueryParse(JSONObject query) {
        parse(query);
    }

    private void parse(JSONObject query) {
        // A null query leaves every fragment null, so toString then returns null.
        if(query != null) {
            // All lookups share one try, so the first JSONException ends parsing; fragments
            // already set are kept and later keys are not read.
            try {
                mQuery = query;

                if(mQuery.has(QUERY_SCOPE)) {
                    // Unlike where values, scope, from, to, limit and sort values are appended
                    // without URL encoding.
                    scope = "_scope=" + mQuery.getString(QUERY_SCOPE);
                }

                if(mQuery.has(QUERY_WHERE)) {
                    where = parseWhereClause();

                }

                if(mQuery.has(QUERY_SElECT)) {
                    select = parseSelectQuery();
                }

                if(mQuery.has(QUERY_FROM)) {
                    from = "from=" + mQuery.getString(QUERY_FROM);
                }

                if(mQuery.has(QUERY_TO)) {
                    to = "to=" + mQuery.getString(QUERY_TO);
                }

                if(mQuery.has(QUERY_LIMIT)) {
                    limit = "limit=" + mQuery.getString(QUERY_LIMIT);
                }

                // When both spellings are present, "sort_by" wins.
                if(mQuery.has(QUERY_SORT_BY)) {
                    sortBy = "sort_by=" + mQuery.getString(QUERY_SORT_BY);
                } else if (mQuery.has(QUERY_SORTBY)) {
                    sortBy = "sort_by=" + mQuery.getString(QUERY_SORTBY);
                }

            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Accepts an object or an array under "where"; any other type returns null. In object form
     * each key becomes "key+is+value", or "key+in+a,b" when the value is a JSON array, each
     * prefixed with "where=". For example {"color":"red","size":["S","M"]} yields
     * "where=color+is+red&where=size+in+S,M" before the values are encoded. Keys come in the order
     * keys() yields them.
     */
    private String parseWhereClause() throws JSONException {
        String w = null;
        Object whereClause = mQuery.get(QUERY_WHERE);
        Logger.log("Query_ whereClause = " + whereClause);
        if (whereClause instanceof JSONObject) {
            JSONObject whr = (JSONObject) whereClause;


            Iterator<String> iter = whr.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Logger.log("Query_ key = " + key);
                try {
                    // An array value's toString gives its JSON text, which the inner try parses
                    // back. A plain string fails that parse and stays an "is" value, but a string
                    // that itself reads as a JSON array is treated as an "in" list.
                    String value = whr.get(key).toString();
                    String isRin = "is";
                    try {
                        JSONArray obj = new JSONArray(value);
                        Logger.log("parseWhereClause - " + obj);
                        String val = "";
                        for (int i = 0; i < obj.length(); i++) {
                            // Joins the elements with commas, adding a comma only once val is
                            // non-empty.
                            val += String.format("%s%s",val.length() > 0 ? "," : "",obj.getString(i).toString());
                        }
                        value = val;
                        isRin = "in";

                        // On an empty array this getString throws, but value and isRin are already
                        // set, so the inner catch only logs and the condition becomes "in" with an
                        // empty value.
                        Logger.log("parseWhereClause - " + obj.getString(0).toString());
                    } catch (JSONException exc) {
                        Logger.log("parseWhereClause STR- " + value);
                    }
                    value = URLUtils.encode(value);
                    Logger.log("parseWhereClause STR- " + value);

                    // Only the first condition goes without a leading "&".
                    if (w == null)
                        w = String.format("where=%s+%s+%s", key, isRin, value);
                    else
                        w = String.format("%s&where=%s+%s+%s", w, key, isRin, value);
                } catch(JSONException e) {
                    // A key whose value lookup fails is skipped, and the rest are still processed.
                    continue;
                }
            }
        } else if (whereClause instanceof JSONArray) {
            // In array form a string element is taken as a ready-made expression and appended as
            // "where=expr" without encoding. Object elements are handled like the object form.
            JSONArray whrArray = (JSONArray) whereClause;

            for (int k = 0; k < whrArray.length(); k++) {

                Object obj = whrArray.get(k);


                if (obj instanceof String) {
                    String expr  = (String)obj;

                    if (w == null)
                        w = String.format("where=%s", expr);
                    else
                        w = String.format("%s&where=%s", w, expr);

                } else {

                    Logger.log("Query_ inside where clause for json object array ");

                    // Elements must be strings or objects; this cast assumes an object.
                    JSONObject jsonExpression = (JSONObject)obj;
                    // Collects this element's conditions without the first "where=", which is
                    // added below. Each further key carries its own "&where=" prefix, so
                    // {"a":1,"b":2} yields "where=a+is+1&where=b+is+2".
                    String query = null;

                    Logger.log("Query_ inside where clause for json object array " + jsonExpression);

                    Iterator<String> iterator = jsonExpression.keys();

                    while (iterator.hasNext()) {

                        String key  = iterator.next();


                        try {
                            String value = jsonExpression.get(key).toString();
                            String isRin = "is";
                            try {
                                JSONArray objArray = new JSONArray(value);
                                Logger.log("Query_ parseWhereClause - " + obj);
                                String val = "";
                                for (int i = 0; i < objArray.length(); i++) {
                                    val += String.format("%s%s", val.length() > 0 ? "," : "", objArray.getString(i).toString());
                                }
                                value = val;
                                isRin = "in";

                                Logger.log("Query_ parseWhereClause - " + objArray.getString(0).toString());
                            } catch (JSONException exc) {
                                Logger.log("Query_ parseWhereClause STR- " + value);
                            }
                            value = URLUtils.encode(value);
                            Logger.log("Query_ parseWhereClause STR- " + value);

                            if (query == null)
                                query = String.format("%s+%s+%s", key, isRin, value);
                            else
                                query = String.format("%s&where=%s+%s+%s", query, key, isRin, value);
                        } catch(JSONException e) {

                        }
                    }

                    // An element whose keys all failed adds nothing.
                    if (query!=null) {
                        if (w == null)
                            w = String.format("where=%s", query);
                        else
                            w = String.format("%s&where=%s", w, query);
                    }

                }
            }
        }
        return w;
    }

    /**
     * An array is joined after a single prefix, so ["id","name"] gives "select=id,name". An empty
     * array returns null, so no select fragment is written. Any other value is read as a string.
     */
    private String parseSelectQuery() throws JSONException {
        String s = null;
        if (mQuery.get(QUERY_SElECT) instanceof JSONArray) {
            JSONArray selArray = mQuery.getJSONArray(QUERY_SElECT);

            for(int i = 0; i < selArray.length(); i++)
                if (s == null)
                    s = String.format("select=%s", selArray.get(i));
                else
                    s = String.format("%s,%s", s, selArray.get(i));

        } else {
            s =  "select=" + mQuery.getString(QUERY_SElECT);
        }
        return s;
    }

    /**
     * Order is always where, scope, select, from, to, limit, sort_by. For example a where and a
     * limit give "where=...&limit=10". Returns null, not an empty string, when no fragment is set.
     */
    @Override
    public String toString() {
        String s = null;

        if(where != null) {
            s = "" + where;
        }

        if(scope != null) {
            // Adds "&" only when s already holds an earlier fragment.
            s = (s != null ? s + "&" : "") + scope;
        }

        if(select != null) {
            s = (s != null ? s + "&" : "") + select;
        }

        if(from != null) {
            s = (s != null ? s + "&" : "") + from;
        }

        if(to != null) {
            s = (s != null ? s + "&" : "") + to;
        }

        if(limit != null) {
            s = (s != null ? s + "&" : "") + limit;
        }

        if(sortBy != null) {
            s = (s != null ? s + "&" : "") + sortBy;
        }
        Logger.log("Query_Parse : " + s);
        return s;
    }
}
