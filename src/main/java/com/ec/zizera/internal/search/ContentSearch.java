/*
 * Turns raw search rows into a hits payload shaped {"hits":[{"para","pageid","publication_id"}]},
 * dropping rows whose page and text pair has already been emitted.
 */
package com.ec.zizera.internal.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSearch implements Format {
    /**
     * Holds "pageid@content" keys; it lives as long as the instance, so duplicates are also
     * skipped across format calls on one object.
     */
    HashSet<String> resultSet = new HashSet<>();
    public interface KEYS {
        String PUBID = "publication_id";
        String PAGEID = "pageid";

        String CONTENT = "para";
    }

    @Override
    public JSONObject format(JSONArray result) {
        JSONObject contentJson = new JSONObject();

        JSONArray hitsArray = new JSONArray();

        for (int i = 0; i < result.length(); i++) {
            try {

                JSONObject obj = result.getJSONObject(i);

                JSONObject hit = new JSONObject();

                String content = obj.getString("content");
                String pageid = obj.getString("pageid");
                // Example: pageid "p1" and content "Intro" give "p1@Intro"; the same text on page
                // "p2" is still kept as a separate hit.
                String uniqReslt = pageid +"@"+content;
                 if (!resultSet.contains(uniqReslt)) {
                     hit.put("para", content);
                     hit.put("pageid", pageid);

                     // A missing "publicationid" throws before the key is added, so the row is
                     // dropped and a later duplicate that has the field can still be emitted.
                     String pubId = obj.getString("publicationid");
                     hit.put("publication_id", pubId);

                     hitsArray.put(hit);
                     resultSet.add(uniqReslt);
                 }
            } catch (JSONException je) {

            }
        }

        try {
            contentJson.put("hits", hitsArray);
        } catch (JSONException je) {

        }

        return contentJson;
    }
}
