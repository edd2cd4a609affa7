/*
 * Rejects a row whose value, compared as a string, appears in an exclusion list. A string operand
 * starting with $rpc.app. is rendered against the app manifest's exclude data and read as one
 * value or a comma-separated list. A JSONArray operand is matched entry by entry.
 */
package com.ec.rpc.ui.provider.controller.customfilters;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.template.TemplateEngine;
import com.ec.rpc.template.TemplateUtils;

import de.greenrobot.common.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotInFilter implements Compare {

    @Override
    public boolean compare(Object value1, Object value2) {
        boolean toAdd = true;
        Logger.log("NotInFilter :" + value1 + "," + value2);
        // String.valueOf lets numeric row values match string entries; for example, 1234 becomes
        // "1234".
        String s1 = String.valueOf(value1);
        if (value2 instanceof String) {
            String s2 = (String) value2;
            if (s2.startsWith("$rpc.app.")) {
                // With no exclude data, or with a string operand lacking the prefix, the row is
                // kept.
                if (Application.getAppManifest().getExclude() != null) {
                    s2 = TemplateUtils.convertTags(s2, "$rpc.", "$");
                    Logger.log("NotInFilter : " + Application.getAppManifest().getExclude());
                    s2 = TemplateEngine.convert(s2, Application.getAppManifest().getExclude());
                    Logger.log("NotInFilter : s2 = " + s2);
                    // For example, a rendered "12,34" excludes rows with value 12 or 34; without a
                    // comma, the whole string must match.
                    if (s2.contains(",")) {
                        List<String> subStrings = Arrays.asList(StringUtils.fastSplit(s2, ','));
                        if (subStrings.contains(s1)) {
                            toAdd = false;
                        }
                    } else {
                        if (s2.equals(s1)) {
                            toAdd = false;
                        }
                    }
                }
            }
        } else if (value2 instanceof JSONArray) {
            try {
                JSONArray idToFilters = (JSONArray) value2;
                for (int k = 0; k < idToFilters.length(); k++) {
                    String idToFilter = idToFilters.getString(k);
                    // Exact match: an entry "1234" drops only a row whose value is "1234".
                    if (idToFilter.equals(s1)) {
                        toAdd = false;
                        break;
                    }
                }
            } catch (JSONException e) {
                // If an array entry cannot be read as a string, the row is rejected.
                return false;
            }
        }
        return toAdd;
    }

}
