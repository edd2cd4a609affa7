// Stand-in for the content server's answers to the older rpc framework (com.ec.rpc): its app, pages, widgets and change checks.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rpc framework's routes, under the base URL {server}/rpc/ that assets/setting/RPCConfig.json names (its other
 * requests, such as the data API, are the shared ones). The content is read from data/rpc:
 * <ul>
 * <li>apps/{appId}/manifest.json: the app manifest (state handlers, pages, features); apps/{appId}/bundle/: the app
 * bundle the app unpacks into its repository (templates, shared resources)</li>
 * <li>pages/{id}/manifest.json and widgets/{id}/manifest.json: a component's manifest; its files sit in folders
 * beside it, one folder per resource key</li>
 * </ul>
 * The translation modules of a locale come from the shared translations (data/translations).
 */
final class RpcContent {

    private static final String JSON = "application/json; charset=utf-8";

    private final ContentServer server;
    private final File dir;

    RpcContent(ContentServer server, File data) {
        this.server = server;
        this.dir = new File(data, "rpc");
    }

    /** Answers an rpc route (the path below rpc/); false when the path is none of them. */
    boolean handle(HttpExchange ex, List<String> seg, Params params) throws IOException, JSONException {
        int n = seg.size();
        String kind = n > 0 ? seg.get(0) : "";
        if (n == 3 && kind.equals("apps") && seg.get(2).equals("manifest.json")) {
            JSONObject m = manifest("apps", seg.get(1));
            if (m != null && new File(dir, "apps/" + seg.get(1) + "/bundle").isDirectory() && !m.has("resource_url")) {
                m.put("resource_url", ContentServer.base(ex) + "rpc/apps/" + seg.get(1) + "/" + m.optString("version") + "/app.zip");
            }
            sendJson(ex, m, "no app " + seg.get(1));
        } else if (n == 4 && kind.equals("apps") && seg.get(3).equals("app.zip")) {
            JSONObject m = manifest("apps", seg.get(1));
            File bundle = new File(dir, "apps/" + ContentServer.safe(seg.get(1)) + "/bundle");
            if (m == null || !bundle.isDirectory() || !seg.get(2).equals(m.optString("version"))) {
                ContentServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, ContentServer.error("no bundle " + seg.get(1) + " " + seg.get(2)));
            } else {
                ContentServer.send(ex, HttpURLConnection.HTTP_OK, "application/zip", withLanguages(Bundles.zipFolder(bundle)));
            }
        } else if (n == 3 && isComponent(kind) && seg.get(2).equals("manifest.json")) {
            sendJson(ex, manifest(kind, seg.get(1)), "no " + kind + " " + seg.get(1));
        } else if (n == 5 && isComponent(kind)) {
            // {kind}/{id}/{version}/{key}/{file}: a resource file of the component's current version
            JSONObject m = manifest(kind, seg.get(1));
            File f = new File(dir, kind + "/" + ContentServer.safe(seg.get(1)) + "/" + ContentServer.safe(seg.get(3))
                    + "/" + ContentServer.safe(seg.get(4)));
            if (m == null || !seg.get(2).equals(m.optString("version")) || !f.isFile()) {
                ContentServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, ContentServer.error("not found: " + String.join("/", seg)));
            } else {
                ContentServer.send(ex, HttpURLConnection.HTTP_OK, ContentServer.contentType(f.getName()), Files.readAllBytes(f.toPath()));
            }
        } else if (n == 2 && kind.equals("changes")) {
            changes(ex, seg.get(1), params);
        } else if (n == 3 && kind.equals("data") && seg.get(1).equals("categories") && params.first("modules") == null) {
            translationModules(ex, seg.get(2));
        } else {
            return false;
        }
        return true;
    }

    private static boolean isComponent(String kind) {
        return kind.equals("pages") || kind.equals("widgets");
    }

    /**
     * The manifest of data/rpc/{kind}/{id}/manifest.json, with its id; a page or widget manifest that names no
     * resources gets them from its folders: resources.{key} lists "~/{file}" for each file of the folder {key}.
     */
    private JSONObject manifest(String kind, String id) throws IOException, JSONException {
        File folder = new File(dir, kind + "/" + ContentServer.safe(id));
        File f = new File(folder, "manifest.json");
        if (!f.isFile()) {
            return null;
        }
        JSONObject m = new JSONObject(ContentServer.read(f)).put("id", id);
        File[] keys = folder.listFiles(File::isDirectory);
        if (isComponent(kind) && !m.has("resources") && keys != null && keys.length > 0) {
            JSONObject resources = new JSONObject();
            for (File key : keys) {
                JSONArray files = new JSONArray();
                for (File file : Bundles.listFiles(key)) {
                    files.put("~/" + file.getName());
                }
                resources.put(key.getName(), files);
            }
            m.put("resources", resources);
        }
        return m;
    }

    /**
     * The app bundle with the repository's locale/languages.js added: the languages of the locales model, as
     * {"languages":["en","sv"]}, the list the app's settings screen offers.
     */
    private byte[] withLanguages(byte[] zip) throws IOException, JSONException {
        TreeSet<String> languages = new TreeSet<>();
        JSONArray locales = server.records("locales", null);
        for (int i = 0; i < locales.length(); i++) {
            languages.add(locales.getJSONObject(i).getString("id").split("_")[0]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName()));
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) {
                    out.write(buf, 0, r);
                }
                out.closeEntry();
            }
            out.putNextEntry(new ZipEntry("locale/languages.js"));
            out.write(new JSONObject().put("languages", new JSONArray(languages)).toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The change check: changes/{applications|pages|widgets}?app=..&obj=id:{id},version:{version}... lists, as
     * [{id,version}], each named item whose version here differs from the one the app holds.
     */
    private void changes(HttpExchange ex, String model, Params params) throws IOException, JSONException {
        String kind = model.equals("applications") ? "apps" : model;
        JSONArray out = new JSONArray();
        for (String obj : params.all("obj")) {
            String id = null;
            String version = null;
            for (String part : obj.split(",")) {
                if (part.startsWith("id:")) {
                    id = part.substring(3);
                } else if (part.startsWith("version:")) {
                    version = part.substring(8);
                }
            }
            JSONObject m = id == null ? null : manifest(kind, id);
            if (m != null && !m.optString("version").equals(version)) {
                out.put(new JSONObject().put("id", id).put("version", m.optString("version")));
            }
        }
        ContentServer.send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * data/categories/{locale} without modules=: the locale's translation modules (its categories) as [{id,version}],
     * each module's version the categories version of the versions model for the locale its texts come from (its
     * own or its fallback_id's; 0.0.0 without one). The app then asks for the modules' texts with modules=a,b (the
     * shared answer).
     */
    private void translationModules(HttpExchange ex, String locale) throws IOException, JSONException {
        JSONArray rows = server.records("categories", locale);
        JSONArray versions = server.records("versions", null);
        JSONArray out = new JSONArray();
        TreeSet<String> seen = new TreeSet<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!seen.add(row.getString("category"))) {
                continue;
            }
            String version = "0.0.0";
            for (int j = 0; j < versions.length(); j++) {
                JSONObject v = versions.getJSONObject(j);
                if (v.optString("model").equals("categories") && v.optString("locale").equals(row.optString("locale"))) {
                    version = v.getString("version");
                }
            }
            out.put(new JSONObject().put("id", row.getString("category")).put("version", version));
        }
        ContentServer.send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, JSONObject body, String missing) throws IOException, JSONException {
        if (body == null) {
            ContentServer.send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, ContentServer.error(missing));
        } else {
            ContentServer.send(ex, HttpURLConnection.HTTP_OK, JSON, body.toString(2).getBytes(StandardCharsets.UTF_8));
        }
    }
}
