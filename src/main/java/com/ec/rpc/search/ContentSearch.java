/*
 * Turns raw search rows into a content-search payload of hits. Each hit carries the paragraph
 * text, page id and publication id. Rows whose page and text repeat an earlier pair are dropped,
 * and the hits are wrapped under "hits".
 */
package com.ec.rpc.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSearch implements Format {


    HashSet<String> resultSet = new HashSet<String>();

    @Override
    public JSONObject format(JSONArray result) {
        JSONObject content = new JSONObject();


        JSONArray hits = new JSONArray();
        for (int i = 0; i < result.length(); i++) {
            try {

                JSONObject temp = result.getJSONObject(i);

                JSONObject object = new JSONObject();

                String text = temp.getString("content");
                String pageid = temp.getString("pageid");

                // The dedup key joins page id and text, so the same text on two pages gives two
                // hits; page 3 with "hello" gives "3@hello".
                String resultObject = pageid + "@" + text;

                if (!resultSet.contains(resultObject)) {
                    object.put(KEYS.CONTENT, text);
                    object.put(KEYS.PAGEID, pageid);
                    // If publicationid is missing this throws before the hit is added and before
                    // its key is recorded, so a later valid row with the same key still gets in.
                    object.put(KEYS.PUBID, temp.getString("publicationid"));
                    hits.put(object);
                    resultSet.add(resultObject);

                }


            } catch (JSONException e) {
            }
        }

        try {
            content.put("hits", hits);
        } catch (JSONException e) {

        }

        return content;
    }

    /**
     * Output key names, which differ from the input field names read above.
     */
    public interface KEYS {

        String CONTENT = "para";
        String PAGEID = "pageid";
        String PUBID = "publication_id";

    }

}
