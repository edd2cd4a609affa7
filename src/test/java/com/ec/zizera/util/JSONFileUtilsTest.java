/*
 * Writes four records to a JSON file in the app's files folder and queries them through
 * JSONFileUtils, comparing only the ids of the records returned.
 */
package com.ec.zizera.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local model query that offline reads and version checks rest on: every where key holds, from slices. */
@RunWith(RobolectricTestRunner.class)
public class JSONFileUtilsTest {

    @Test
    public void whereKeysAllHoldAndFromSkipsTheFirstRecords() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stores.json");
        // Record 4 matches the city but not the model, and record 2 matches the model but not the
        // city, so only records 1 and 3 meet both where keys.
        Files.write(file.toPath(), ("[{\"id\":1,\"model\":\"stores\",\"city\":\"Malmo\"},{\"id\":2,\"model\":\"stores\",\"city\":\"Lund\"},"
                + "{\"id\":3,\"model\":\"stores\",\"city\":\"Malmo\"},{\"id\":4,\"model\":\"regions\",\"city\":\"Malmo\"}]").getBytes("UTF-8"));
        JSONFileUtils stores = new JSONFileUtils(file.getPath());

        JSONArray found = stores.query(new JSONObject("{\"where\":{\"model\":\"stores\",\"city\":\"Malmo\"}}"));
        assertEquals("[1,3]", ids(found));
        // from 1 skips the first match: of [1,3], only 3 remains.
        assertEquals("[3]", ids(stores.query(new JSONObject("{\"from\":1,\"where\":{\"model\":\"stores\",\"city\":\"Malmo\"}}"))));
        // With no where clause, from 1 drops the first record of the whole file.
        assertEquals("[2,3,4]", ids(stores.query(new JSONObject("{\"from\":1}"))));
    }

    /**
     * Reduces the records to a JSON array of their ids, so order and membership compare as one
     * string.
     */
    private static String ids(JSONArray records) throws Exception {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            ids.put(records.getJSONObject(i).getInt("id"));
        }
        return ids.toString();
    }
}
