/*
 * Splits a scheme URL into named parts, then splits its query string into key/value pairs, then
 * splits the params query value into one more pair. The constructor runs these three parsers in
 * that order, each feeding the next through the parts and qParams maps, and the getters only read
 * those maps.
 */
package com.ec.rpc;

import com.ec.rpc.core.log.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolParts {

    HashMap<String, String> parts;
    HashMap<String, Object> qParams;
    HashMap<String, Object> params;

    /**
     * If the URL does not match, parts stays empty, so the getters return null and no query
     * parsing happens.
     */
    ProtocolParts(String urlString) {
        parts = new HashMap<String, String>(6);
        qParams = new HashMap<>();
        params = new HashMap<>();
        parseProtocol(urlString);
        if (parts.containsKey("qParams")) {
            parseQueryParams(parts.get("qParams"));
        }
        if (qParams.containsKey("params")) {
            parseParamsPara(qParams.get("params").toString());
        }
    }

    /**
     * Stores at most one pair. The key is the first ':'-separated piece with two leading
     * characters and one trailing character removed. The value is the second piece with two
     * trailing characters removed. Input without a ':' or with pieces too short is ignored.
     */
    private void parseParamsPara(String qParams) {
        Logger.log("parseParamsPara :" + qParams);
        String[] dParams = qParams.toString().split(":");
        if (dParams.length < 2 || dParams[0].length() < 3 || dParams[1].length() < 2) {
            return;
        }
        Logger.log("parseParamsPara 0:" + dParams[0]);
        Logger.log("parseParamsPara 1:" + dParams[1]);
        // Example: {'id':42'} splits into {'id' and 42', giving key id and value 42; any pieces
        // after the second ':' are ignored.
        String key = dParams[0].substring(2, dParams[0].length() - 1);
        String value = dParams[1].substring(0, dParams[1].length() - 2);
        Logger.log("parseParamsPara key:" + key);
        Logger.log("parseParamsPara value:" + value);
        params.put(key, value);
    }

    protected void parseProtocol(String urlProtocol) {
        String[] paterns = {"original", "scheme", "protocol", "component", "method", "qParams"};
        Pattern pattern;
        boolean strictMode = true;
        if (strictMode) {
            pattern = Pattern.compile("^(rpc?|ec):\\/?\\/?([^:\\/\\s]+)?\\/(\\w+)\\/?\\/(\\w+)\\/?\\?(.*)$");
        } else {
            pattern = Pattern.compile("^(?:(?![^:@]+:[^:@/]*@)([^:/?#.]+):)?(?://)?((?:(([^:@]*):?([^:@]*))?@)?([^:/?#]*)(?::(\\d*))?)(((/(?:[^?#](?![^?#/]*\\.[^?#/.]+(?:[?#]|$)))*/?)?([^?#/]*))(?:\\?([^#]*))?(?:#(.*))?)");
        }
        Matcher matcher = pattern.matcher(urlProtocol);
        if (matcher.find()) {
            for (int i = 0; i < 6; i++) {
                // A group that did not take part returns null and is stored as *, so an absent
                // protocol reads as * rather than null.
                String match = "*";
                try {
                    match = matcher.group(i);
                } catch (Exception e) {
                    // no such group, keep the wildcard
                }
                //Put this result into an array of results
                parts.put(paterns[i], (match == null) ? "*" : match);
                Logger.log("Match -  " + paterns[i] + " > " + ((match == null) ? "*" : match));
            }
        }

    }

    protected void parseQueryParams(String queryParams) {
        // Each key=value piece between & separators is stored as a raw, undecoded string. The
        // value may be empty, a later duplicate key replaces the earlier one, and a piece without
        // = is skipped.
        Pattern pattern = Pattern.compile("([^&=]+)=([^&]*)");
        Matcher matcher = pattern.matcher(queryParams);
        while (matcher.find()) {
            try {
                String key = matcher.group(1);
                String value = matcher.group(2);
                qParams.put(key, value);
                Logger.log("Match Param -  " + key + " > " + value);

            } catch (Exception e) {
                //null parameter
            }
        }
    }

    String getScheme() {
        return parts.get("scheme");
    }

    String getProtocol() {
        return parts.get("protocol");
    }

    String getComponent() {
        return parts.get("component");
    }

    String getMethod() {
        return parts.get("method");
    }

    HashMap<String, Object> getQueryParams() {
        return qParams;
    }

    HashMap<String, Object> getQueryParamsPara() {
        return params;
    }

}
