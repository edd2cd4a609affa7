// Part of the content server stand-in: the catalogue-era HTML components (dashboard, help and their shared assets).
package contentserver;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTML components that the catalogue screens download and unpack into their HTML folder. settings.json's
 * htmlcomponents names each by its key (dashboard, base, dashboard_assets, help, ...) with its version and zip name;
 * a name may hold {device_type}, the screen density the app asks with. The files of a component are under
 * data/catalogue/html/{key}/, laid out as they unpack (Dashboard.HTMLWidget/index.html, ...).
 */
final class HtmlComponents {

    private final File data;

    HtmlComponents(File data) {
        this.data = data;
    }

    /** services/htmlcomponent_v2/...?device_type=mdpi: the components with their versions and zip names, and base_url. */
    JSONObject config(JSONObject components, String deviceType, String base) throws JSONException {
        for (Iterator<?> keys = components.keys(); keys.hasNext(); ) {
            JSONObject c = components.getJSONObject((String) keys.next());
            c.put("name", c.getString("name").replace("{device_type}", deviceType == null ? "mdpi" : deviceType));
        }
        return components.put("base_url", base + "1.1/html/");
    }

    /** Whether the path below 1.1/ is a component's zip: html/{version}/{name}. */
    static boolean serves(List<String> path) {
        return path.size() == 3 && path.get(0).equals("html");
    }

    /** The zip of the component of that version and name, or null when there is none. */
    byte[] zip(JSONObject components, String version, String name) throws IOException, JSONException {
        for (Iterator<?> keys = components.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            JSONObject c = components.getJSONObject(key);
            String pattern = Pattern.quote(c.getString("name")).replace("{device_type}", "\\E[a-z]+\\Q");
            File dir = new File(data, "html/" + key);
            if (c.getString("version").equals(version) && name.matches(pattern) && dir.isDirectory()) {
                return Bundles.zipFolder(dir);
            }
        }
        return null;
    }
}
