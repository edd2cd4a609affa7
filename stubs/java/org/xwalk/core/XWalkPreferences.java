// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): the runtime's global switches, kept in a map.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
    public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
    public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";

    /**
     * Values are only stored here; no view reads them, unlike Crosswalk, where they change the
     * runtime's behaviour.
     */
    private static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    public static synchronized boolean getValue(String key) {
        Boolean value = VALUES.get(key);
        return value != null && value;
    }
}
