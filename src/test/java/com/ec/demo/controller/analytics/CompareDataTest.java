/*
 * Checks CompareData.compare on JSON rules, without Robolectric or the app. An entry whose "eq"
 * matches yields its data object. Otherwise "default" comes back as a JSON string. With no
 * default, the result is null.
 */
package com.ec.demo.controller.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The analytics custom data rules: the "eq" operator picks an entry, else "default" is used. */
public class CompareDataTest {

    @Test
    public void eqPicksTheMatchingEntryElseTheDefault() throws Exception {
        JSONArray match = new CompareData("{\"online\":{\"eq\":\"online\",\"data\":{\"status\":\"on\"}},"
                + "\"default\":{\"track_type\":\"o\"}}").compare();
        assertEquals("on", match.getJSONObject(0).getJSONObject("data").getString("status"));

        // Here the key "offline" asks eq "online", so nothing matches and the default is used. The
        // default is read as a string to parse, unlike the matched entry's object.
        JSONArray fallback = new CompareData("{\"offline\":{\"eq\":\"online\"},\"default\":{\"track_type\":\"o\"}}")
                .compare();
        assertEquals("o", new JSONObject(fallback.getString(0)).getString("track_type"));

        assertNull(new CompareData("{\"offline\":{\"eq\":\"online\"}}").compare());
        assertNull(new CompareData("{}").compare());
    }

    @Test
    public void anEmptyEntryFallsBackToTheDefault() throws Exception {
        JSONArray fallback = new CompareData("{\"offline\":{},\"default\":{\"track_type\":\"o\"}}").compare();
        assertEquals("o", new JSONObject(fallback.getString(0)).getString("track_type"));
    }
}
