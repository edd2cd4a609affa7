// Stand-in for the app's content server (the real one can't be had): serves on 127.0.0.1 what the zizera framework asks for.
package contentserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small content server for the app's tests and its start. Everything it answers is read from the files
 * under stubs/server/data (or the folder in the system property contentserver.data) and computed from the
 * request; writes (data API POST/DELETE, notification subscriptions) live in memory for the server's life.
 * The URLs are listed in stubs/server/README.md.
 */
public final class ContentServer {

    public static final int DEFAULT_PORT = 8765;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File data;
    private final boolean verbose;
    /** The older catalogue screens' servers. */
    private final CatalogueServer catalogue;

    /** Data API records per "model" or "model/scope", loaded from the files on first use. */
    private final Map<String, JSONArray> models = new HashMap<>();
    /** platform -> device token -> topic -> subscription id. */
    private final Map<String, Map<String, Map<String, String>>> subscriptions = new HashMap<>();
    private final AtomicInteger subscriptionCounter = new AtomicInteger();
    /** "METHOD /path?query" of each request answered, in order. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The older rpc framework's routes, below rpc/. */
    private final RpcContent rpc;

    private ContentServer(int port, File data, boolean verbose) throws IOException {
        this.data = data;
        this.verbose = verbose;
        this.rpc = new RpcContent(this, data);
        catalogue = new CatalogueServer(new File(data, "catalogue"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port, findData(), false);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The requests answered so far, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The mails the older catalogue screens asked to send so far (the posted JSON of each); none is sent. */
    public List<String> mails() {
        return catalogue.mails();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final ContentServer s = new ContentServer(port, findData(), true);
        System.out.println("Content server stand-in on http://127.0.0.1:" + s.port() + "/ (data: " + s.data + ")");
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }

    private static File findData() {
        String prop = System.getProperty("contentserver.data");
        if (prop != null) {
            return new File(prop).getAbsoluteFile();
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dcontentserver.data");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            List<String> seg = segments(ex.getRequestURI().getRawPath());
            // The rpc framework's base URL ends in /rpc/: its own routes, else the shared ones below
            boolean rpcBase = !seg.isEmpty() && seg.get(0).equals("rpc");
            if (rpcBase) {
                seg = seg.subList(1, seg.size());
            }
            // An API base URL may end in /app/ (the config's apiBaseUrl); the routes are the same below it
            if (!seg.isEmpty() && seg.get(0).equals("app")) {
                seg = seg.subList(1, seg.size());
            }
            // data/... and search/... are also answered under api/
            if (seg.size() >= 2 && seg.get(0).equals("api") && (seg.get(1).equals("data") || seg.get(1).equals("search"))) {
                seg = seg.subList(1, seg.size());
            }
            Params params = new Params(ex.getRequestURI().getRawQuery());
            requests.add(method + " " + ex.getRequestURI());
            if (verbose) {
                System.out.println(method + " " + ex.getRequestURI());
            }
            if (rpcBase && rpc.handle(ex, seg, params)) {
                return;
            }
            // The catalogue-era API server's store list is the one below
            if (seg.size() == 5 && seg.get(0).equals("1.2") && seg.get(3).equals("AddonStoreLocator")) {
                seg = seg.subList(2, seg.size());
            }
            if (CatalogueServer.serves(seg)) {
                catalogue.handle(ex, seg, params, base(ex));
            } else if (seg.size() == 3 && seg.get(0).equals("apps") && seg.get(2).equals("manifest.json")) {
                manifest(ex, seg.get(1));
            } else if (seg.size() == 4 && seg.get(0).equals("apps") && isAppZip(seg.get(3))) {
                appBundle(ex, seg.get(1), seg.get(2));
            } else if (seg.size() == 3 && seg.get(0).equals("zizera") && isAppZip(seg.get(2))) {
                zizeraLib(ex, seg.get(1));
            } else if (seg.size() == 2 && seg.get(0).equals("translations")) {
                translations(ex, seg.get(1), params);
            } else if (seg.size() >= 2 && seg.get(0).equals("data")) {
                dataApi(ex, method, seg.subList(1, seg.size()), params);
            } else if (seg.size() >= 1 && seg.size() <= 2 && seg.get(0).equals("search")) {
                search(ex, seg.size() == 2 ? seg.get(1) : params.first("scope"), params);
            } else if (seg.size() >= 4 && seg.get(0).equals("services") && seg.get(1).equals("notifications")) {
                notifications(ex, method, seg.get(2), seg.subList(3, seg.size()), params);
            } else if (seg.size() == 3 && seg.get(1).equals("AddonStoreLocator") && seg.get(2).equals("list")) {
                storeLocatorList(ex, seg.get(0), params);
            } else if (seg.size() >= 3 && seg.get(0).equals("publications")) {
                publication(ex, seg.get(1), seg.subList(2, seg.size()));
            } else if (SignInService.serves(seg)) {
                SignInService.handle(ex, method, seg);
            } else {
                staticFile(ex, new File(data, "assets"), seg);
            }
        } catch (JSONException e) {
            send(ex, HttpURLConnection.HTTP_BAD_REQUEST, JSON, error("bad JSON: " + e.getMessage()));
        } catch (IllegalArgumentException e) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, JSON, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static boolean isAppZip(String name) {
        return name.equals("app.zip") || name.equals("delta-app.zip");
    }

    private static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                out.add(Params.decode(s));
            }
        }
        return out;
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    // ---------------------------------------------------------------- app manifest and bundles

    private JSONObject readManifest(String appId) throws IOException, JSONException {
        File f = new File(data, "apps/" + safe(appId) + "/manifest.json");
        if (!f.isFile()) {
            return null;
        }
        JSONObject m = new JSONObject(read(f));
        if (!m.has("id")) {
            m.put("id", appId);
        }
        return m;
    }

    private void manifest(HttpExchange ex, String appId) throws IOException, JSONException {
        JSONObject m = readManifest(appId);
        if (m == null) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no app " + appId));
            return;
        }
        // The app sends the version it holds; the same version means nothing changed
        String held = ex.getRequestHeaders().getFirst("If-None-Match");
        if (held != null && held.replace("\"", "").equals(m.optString("version"))) {
            ex.getResponseHeaders().set("ETag", m.optString("version"));
            send(ex, HttpURLConnection.HTTP_NOT_MODIFIED, null, null);
            return;
        }
        if (!m.has("resource_url_pattern")) {
            m.put("resource_url_pattern", base(ex) + "apps/$appid$/$version$/app.zip");
        }
        ex.getResponseHeaders().set("ETag", m.optString("version"));
        send(ex, HttpURLConnection.HTTP_OK, JSON, m.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private void appBundle(HttpExchange ex, String appId, String version) throws IOException, JSONException {
        JSONObject m = readManifest(appId);
        File dir = new File(data, "apps/" + safe(appId) + "/bundle");
        if (m == null || !dir.isDirectory() || !version.equals(m.optString("version"))) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no bundle " + appId + " " + version));
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, "application/zip", Bundles.zipAppBundle(dir, allTranslations(), defaultLocale()));
    }

    /** The app bundle named by the JS library version that an app's manifest asks for. */
    private void zizeraLib(HttpExchange ex, String jsVersion) throws IOException, JSONException {
        File[] apps = new File(data, "apps").listFiles(File::isDirectory);
        if (apps != null) {
            Arrays.sort(apps);
            for (File app : apps) {
                JSONObject m = readManifest(app.getName());
                JSONObject system = m == null ? null : m.optJSONObject("config") == null ? null
                        : m.getJSONObject("config").optJSONObject("system");
                if (system != null && jsVersion.equals(system.optString("min-js-version"))) {
                    appBundle(ex, app.getName(), m.optString("version"));
                    return;
                }
            }
        }
        send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no bundle for js version " + jsVersion));
    }

    // ---------------------------------------------------------------- catalogue-era store list

    /**
     * The older catalogue's list API for stores (<ns>/AddonStoreLocator/list/?f=client=N,country__code=XX&r=Country):
     * the stores of data/api/stores.json in the region named by country__code, each with the country_id of that
     * region (its place in regions.json, from 1), and the Country records as related data. The query string comes
     * back as params.q, the key the app finds its callback under.
     */
    private void storeLocatorList(HttpExchange ex, String ns, Params params) throws IOException, JSONException {
        Map<String, String> filter = new HashMap<>();
        String f = params.first("f");
        for (String term : (f == null ? "" : f).split(",")) {
            int eq = term.indexOf('=');
            if (eq > 0) {
                filter.put(term.substring(0, eq).trim(), term.substring(eq + 1).trim());
            }
        }
        String code = filter.get("country__code");
        int client = filter.containsKey("client") ? Integer.parseInt(filter.get("client")) : 1;
        JSONArray regions = records("regions", null);
        JSONArray countries = new JSONArray();
        Map<String, Integer> countryIds = new HashMap<>();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject r = regions.getJSONObject(i);
            if (code == null || r.optString("id").equalsIgnoreCase(code)) {
                countryIds.put(r.optString("id").toUpperCase(), i + 1);
                countries.put(new JSONObject().put("id", i + 1).put("code", r.optString("id"))
                        .put("name", r.optString("name")).put("client_id", client));
            }
        }
        JSONArray stores = new JSONArray();
        JSONArray all = records("stores", null);
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = new JSONObject(all.getJSONObject(i).toString());
            Integer country = countryIds.get(s.optString("region_id").toUpperCase());
            if (country != null) {
                stores.put(s.put("country_id", country).put("client_id", client));
            }
        }
        String q = ex.getRequestURI().getRawQuery();
        JSONObject related = new JSONObject().put(ns + ".Country", new JSONObject()
                .put("params", new JSONObject().put("pk_name", "id").put("q", q)).put("all_data", countries));
        JSONObject out = new JSONObject().put("params", new JSONObject().put("pk_name", "id").put("q", q))
                .put("all_data", stores).put("related", related);
        send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- translations

    /** locale id -> {category:{key:value}}, from data/translations/<locale>.json, sorted by locale. */
    private Map<String, JSONObject> allTranslations() throws IOException, JSONException {
        Map<String, JSONObject> out = new TreeMap<>();
        File[] files = new File(data, "translations").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                out.put(f.getName().substring(0, f.getName().length() - 5), new JSONObject(read(f)));
            }
        }
        return out;
    }

    private String defaultLocale() throws IOException, JSONException {
        JSONArray locales = records("locales", null);
        for (int i = 0; i < locales.length(); i++) {
            JSONObject l = locales.getJSONObject(i);
            if (l.optBoolean("default")) {
                return l.getString("id");
            }
        }
        return "en_US";
    }

    /** The translations of a locale, or of its fallback_id in the locales model when it has none of its own. */
    private JSONObject translationsFor(String locale) throws IOException, JSONException {
        Map<String, JSONObject> all = allTranslations();
        if (all.containsKey(locale)) {
            return all.get(locale);
        }
        String fallback = fallbackLocale(locale);
        return fallback == null ? null : all.get(fallback);
    }

    private String fallbackLocale(String locale) throws IOException, JSONException {
        JSONArray locales = records("locales", null);
        for (int i = 0; i < locales.length(); i++) {
            JSONObject l = locales.getJSONObject(i);
            if (l.optString("id").equals(locale) && !l.optString("fallback_id").isEmpty()) {
                return l.getString("fallback_id");
            }
        }
        return null;
    }

    private void translations(HttpExchange ex, String name, Params params) throws IOException, JSONException {
        boolean script = name.endsWith(".js");
        String locale = script ? name.substring(0, name.length() - 3) : name;
        JSONObject t = translationsFor(locale);
        if (t == null) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no translations for " + locale));
            return;
        }
        if (script) {
            send(ex, HttpURLConnection.HTTP_OK, "application/javascript; charset=utf-8", Bundles.translationsScript(t));
            return;
        }
        // categories=a,b (or category=a&category=b) picks categories; none given means all
        List<String> wanted = new ArrayList<>();
        for (String c : params.all("categories")) {
            wanted.addAll(Arrays.asList(c.split(",")));
        }
        wanted.addAll(params.all("category"));
        JSONArray out = new JSONArray();
        for (String category : sortedKeys(t)) {
            if (!wanted.isEmpty() && !containsIgnoreCase(wanted, category)) {
                continue;
            }
            JSONObject values = t.optJSONObject(category);
            if (values == null) {
                continue;
            }
            for (String key : sortedKeys(values)) {
                out.put(new JSONObject().put("category", category).put("key", key)
                        .put("value", values.getString(key)).put("locale", locale));
            }
        }
        send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data API

    /**
     * The records of a model (data/api/<model>.json), or of a scope: data/api/<model>/<scope>.json when that
     * file exists, else the model's records whose region, regions or scope names the scope.
     */
    JSONArray records(String model, String scope) throws IOException, JSONException {
        String key = scope == null ? model : model + "/" + scope;
        synchronized (models) {
            JSONArray cached = models.get(key);
            if (cached != null) {
                return cached;
            }
            JSONArray loaded;
            File scoped = scope == null ? null : new File(data, "api/" + safe(model) + "/" + safe(scope) + ".json");
            if (scoped != null && scoped.isFile()) {
                loaded = new JSONArray(read(scoped));
            } else if (scope != null) {
                loaded = new JSONArray();
                JSONArray all = records(model, null);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject r = all.getJSONObject(i);
                    if (DataQuery.matchesAll(r, Arrays.asList("region is " + scope))
                            || DataQuery.matchesAll(r, Arrays.asList("regions is " + scope))
                            || DataQuery.matchesAll(r, Arrays.asList("locale is " + scope))
                            || DataQuery.matchesAll(r, Arrays.asList("locales is " + scope))
                            || DataQuery.matchesAll(r, Arrays.asList("scope is " + scope))) {
                        loaded.put(r);
                    }
                }
            } else {
                File f = new File(data, "api/" + safe(model) + ".json");
                loaded = f.isFile() ? new JSONArray(read(f))
                        : model.equals("publications") ? publicationList()
                        : model.equals("categories") ? translationEntries() : null;
            }
            if (scope != null && loaded.length() == 0 && model.equals("categories")) {
                // A locale without translations of its own answers with those of its fallback_id
                String fallback = fallbackLocale(scope);
                if (fallback != null) {
                    loaded = records(model, fallback);
                }
            }
            if (loaded != null) {
                models.put(key, loaded);
            }
            return loaded == null ? new JSONArray() : loaded;
        }
    }

    /**
     * The "categories" model when no data/api/categories.json is given: every translation of every locale as
     * {id, category, key, value, locale}; its scope is a locale, and modules=a,b picks categories.
     */
    private JSONArray translationEntries() throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> locale : allTranslations().entrySet()) {
            for (String category : sortedKeys(locale.getValue())) {
                JSONObject values = locale.getValue().optJSONObject(category);
                if (values == null) {
                    continue;
                }
                for (String key : sortedKeys(values)) {
                    out.put(new JSONObject().put("id", locale.getKey() + "." + category + "." + key)
                            .put("category", category).put("key", key).put("value", values.getString(key))
                            .put("locale", locale.getKey()));
                }
            }
        }
        return out;
    }

    private boolean modelExists(String model) {
        return new File(data, "api/" + safe(model) + ".json").isFile()
                || new File(data, "api/" + safe(model)).isDirectory()
                || model.equals("publications") || model.equals("categories")
                || models.containsKey(model);
    }

    private void dataApi(HttpExchange ex, String method, List<String> path, Params params) throws IOException, JSONException {
        String model = path.get(0);
        String scope = params.first("_scope");
        String id = null;
        if (path.size() == 3) {
            scope = path.get(1);
            id = path.get(2);
        } else if (path.size() == 2) {
            // One more segment is a record id when such a record exists, else a scope
            if (method.equals("GET") && findById(records(model, null), path.get(1)) != null) {
                id = path.get(1);
            } else {
                scope = path.get(1);
            }
        } else if (path.size() > 3) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("unknown path"));
            return;
        }
        if (method.equals("GET")) {
            if (!modelExists(model)) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no model " + model));
                return;
            }
            JSONArray rows = records(model, scope);
            if (id != null) {
                JSONObject r = findById(rows, id);
                if (r == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no " + model + " " + id));
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, JSON, r.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JSONArray out;
            synchronized (models) {
                out = DataQuery.apply(rows, params);
            }
            // The translation request names its categories as modules=a,b
            List<String> modules = new ArrayList<>();
            for (String m : params.all("modules")) {
                modules.addAll(Arrays.asList(m.split(",")));
            }
            if (!modules.isEmpty()) {
                JSONArray picked = new JSONArray();
                for (int i = 0; i < out.length(); i++) {
                    if (containsIgnoreCase(modules, out.getJSONObject(i).optString("category"))) {
                        picked.put(out.get(i));
                    }
                }
                out = picked;
            }
            send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") || method.equals("PUT")) {
            JSONObject body = new JSONObject(bodyText(ex));
            JSONArray rows = records(model, scope);
            JSONObject existing;
            synchronized (models) {
                if (!body.has("id")) {
                    body.put("id", model + "-" + (rows.length() + 1));
                }
                existing = findById(rows, body.getString("id"));
                if (existing != null) {
                    for (String k : sortedKeys(body)) {
                        existing.put(k, body.get(k));
                    }
                    body = existing;
                } else {
                    rows.put(body);
                    models.put(scope == null ? model : model + "/" + scope, rows);
                }
            }
            // 201 for a new record, 200 for one that was changed
            send(ex, existing == null ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_OK, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("DELETE")) {
            String text = bodyText(ex);
            JSONObject match = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONArray rows = records(model, scope);
            JSONArray removed = new JSONArray();
            synchronized (models) {
                for (int i = rows.length() - 1; i >= 0; i--) {
                    JSONObject r = rows.getJSONObject(i);
                    if ((id == null || id.equals(r.optString("id"))) && sameValues(r, match)
                            && (id != null || match.length() > 0)) {
                        removed.put(r);
                        rows.remove(i);
                    }
                }
            }
            if (removed.length() == 0) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("nothing matched"));
            } else {
                send(ex, HttpURLConnection.HTTP_OK, JSON, new JSONObject().put("removed", removed).toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, HttpURLConnection.HTTP_BAD_METHOD, JSON, error("method " + method));
        }
    }

    private static JSONObject findById(JSONArray rows, String id) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && id.equals(r.optString("id", null))) {
                return r;
            }
        }
        return null;
    }

    private static boolean sameValues(JSONObject row, JSONObject match) {
        for (String k : sortedKeys(match)) {
            if (!row.has(k) || !String.valueOf(row.opt(k)).equals(String.valueOf(match.opt(k)))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- search

    /**
     * Searches the paragraphs of the publications' pages (pages/<page>/content.json) for every word of q,
     * ignoring case and accents; scope, when it names a publication, keeps to that one.
     */
    private void search(HttpExchange ex, String scope, Params params) throws IOException, JSONException {
        String q = params.first("q");
        if (q == null) {
            q = params.first("query");
        }
        if (q == null || q.trim().isEmpty()) {
            send(ex, HttpURLConnection.HTTP_BAD_REQUEST, JSON, error("missing q"));
            return;
        }
        String[] words = DataQuery.fold(q).trim().split("\\s+");
        JSONArray hits = new JSONArray();
        for (File pub : publicationDirs()) {
            if (scope != null && new File(data, "publications/" + safe(scope)).isDirectory() && !pub.getName().equals(scope)) {
                continue;
            }
            for (File page : pageDirs(pub)) {
                File content = new File(page, "content.json");
                if (!content.isFile()) {
                    continue;
                }
                JSONObject index = new JSONArray(read(content)).getJSONObject(0);
                JSONObject paragraphs = index.optJSONObject("content");
                if (paragraphs == null) {
                    continue;
                }
                for (String key : sortedKeys(paragraphs)) {
                    String text = paragraphs.getString(key);
                    if (containsAll(DataQuery.fold(text), words)) {
                        hits.put(new JSONObject().put("id", key).put("content", text)
                                .put("pageid", index.optString("pageid", page.getName()))
                                .put("publicationid", pub.getName()));
                    }
                }
            }
        }
        send(ex, HttpURLConnection.HTTP_OK, JSON, hits.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean containsAll(String text, String[] words) {
        for (String w : words) {
            if (!text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- notifications

    private void notifications(HttpExchange ex, String method, String platform, List<String> rest, Params params)
            throws IOException, JSONException {
        String action = rest.get(0);
        String topic = rest.size() > 1 ? rest.get(1) : "";
        if (action.equals("topics") && method.equals("GET")) {
            String token = params.first("device_token");
            JSONArray out = new JSONArray();
            synchronized (subscriptions) {
                Map<String, Map<String, String>> byToken = subscriptions.getOrDefault(platform, new HashMap<>());
                for (Map.Entry<String, Map<String, String>> e : new TreeMap<>(byToken).entrySet()) {
                    if (token != null && !token.equals(e.getKey())) {
                        continue;
                    }
                    for (Map.Entry<String, String> t : new TreeMap<>(e.getValue()).entrySet()) {
                        out.put(new JSONObject().put("topic", t.getKey()).put("subscription_id", t.getValue())
                                .put("device_token", e.getKey()));
                    }
                }
            }
            send(ex, HttpURLConnection.HTTP_OK, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!method.equals("POST")) {
            send(ex, HttpURLConnection.HTTP_BAD_METHOD, JSON, error("method " + method));
            return;
        }
        String text = bodyText(ex);
        JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        synchronized (subscriptions) {
            Map<String, Map<String, String>> byToken = subscriptions.computeIfAbsent(platform, k -> new HashMap<>());
            if (action.equals("subscribe")) {
                String token = body.optString("device_token", "");
                if (token.isEmpty() || topic.isEmpty()) {
                    send(ex, HttpURLConnection.HTTP_BAD_REQUEST, JSON, error(token.isEmpty() ? "missing device_token" : "missing topic"));
                    return;
                }
                if (platform.equals("baidu") && body.optString("user_id", "").isEmpty()) {
                    send(ex, HttpURLConnection.HTTP_BAD_REQUEST, JSON, error("missing user_id"));
                    return;
                }
                String subscriptionId = platform + ":" + topic + ":" + subscriptionCounter.incrementAndGet();
                byToken.computeIfAbsent(token, k -> new LinkedHashMap<>()).put(topic, subscriptionId);
                send(ex, HttpURLConnection.HTTP_OK, JSON, new JSONObject().put("topic", topic).put("subscription_id", subscriptionId)
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else if (action.equals("unsubscribe") && !topic.isEmpty()) {
                String subscriptionId = body.optString("subscription_id", "");
                for (Map<String, String> topics : byToken.values()) {
                    if (subscriptionId.equals(topics.get(topic))) {
                        topics.remove(topic);
                        send(ex, HttpURLConnection.HTTP_OK, JSON, new JSONObject().put("topic", topic).put("unsubscribed", true)
                                .toString().getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no subscription " + subscriptionId + " to " + topic));
            } else if (action.equals("unsubscribe")) {
                // No topic: every subscription of the device
                String token = body.optString("device_token", "");
                Map<String, String> topics = byToken.remove(token);
                if (token.isEmpty() || topics == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no subscriptions for device"));
                    return;
                }
                send(ex, HttpURLConnection.HTTP_OK, JSON, new JSONObject().put("unsubscribed", new JSONArray(new ArrayList<>(topics.keySet())))
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("unknown action " + action));
            }
        }
    }

    // ---------------------------------------------------------------- publications

    private File[] publicationDirs() {
        File[] pubs = new File(data, "publications").listFiles(File::isDirectory);
        if (pubs == null) {
            return new File[0];
        }
        Arrays.sort(pubs);
        return pubs;
    }

    private static File[] pageDirs(File pub) {
        File[] pages = new File(pub, "pages").listFiles(File::isDirectory);
        if (pages == null) {
            return new File[0];
        }
        Arrays.sort(pages);
        return pages;
    }

    /** The "publications" model when no data/api/publications.json is given: one record per folder. */
    private JSONArray publicationList() throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (File pub : publicationDirs()) {
            File meta = new File(pub, "publication.json");
            JSONObject r = meta.isFile() ? new JSONObject(read(meta)) : new JSONObject();
            r.put("id", pub.getName());
            r.put("pages", pageDirs(pub).length);
            out.put(r);
        }
        return out;
    }

    private void publication(HttpExchange ex, String pubId, List<String> rest) throws IOException, JSONException {
        File pub = new File(data, "publications/" + safe(pubId));
        if (!pub.isDirectory()) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no publication " + pubId));
            return;
        }
        if (rest.size() == 1 && rest.get(0).equals("index.json")) {
            send(ex, HttpURLConnection.HTTP_OK, JSON, publicationIndex(ex, pub).toString(2).getBytes(StandardCharsets.UTF_8));
        } else if (rest.size() == 2 && rest.get(0).equals("bundles") && rest.get(1).endsWith(".zip")) {
            String id = rest.get(1).substring(0, rest.get(1).length() - 4);
            File dir = new File(pub, "bundles/" + safe(id));
            if (!dir.isDirectory()) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no bundle " + id));
                return;
            }
            send(ex, HttpURLConnection.HTTP_OK, "application/zip", Bundles.zipFolder(dir));
        } else {
            staticFile(ex, pub, rest);
        }
    }

    /**
     * The publication's resource set as ZizeraResourceSetDownloader reads it: one item per page (its files,
     * for PublicationPageDownloader) and one per bundle folder (a zip URL, for PublicationBundleDownloader).
     */
    private JSONObject publicationIndex(HttpExchange ex, File pub) throws IOException, JSONException {
        String pubId = pub.getName();
        String baseUri = base(ex) + "publications/" + pubId + "/";
        JSONArray items = new JSONArray();
        for (File page : pageDirs(pub)) {
            JSONArray files = new JSONArray();
            for (File f : Bundles.listFiles(page)) {
                files.put("pages/" + page.getName() + "/" + page.toPath().relativize(f.toPath()).toString()
                        .replace(File.separatorChar, '/'));
            }
            items.put(new JSONObject().put("id", page.getName()).put("targetRelativePath", "publications/" + pubId)
                    .put("items", files));
        }
        File[] bundles = new File(pub, "bundles").listFiles(File::isDirectory);
        if (bundles != null) {
            Arrays.sort(bundles);
            for (File b : bundles) {
                items.put(new JSONObject().put("id", b.getName()).put("targetRelativePath", "publications/" + pubId + "/bundles")
                        .put("bundle", baseUri + "bundles/" + b.getName() + ".zip")
                        .put("associatedTo", "publications/" + pubId));
            }
        }
        File meta = new File(pub, "publication.json");
        JSONObject index = meta.isFile() ? new JSONObject(read(meta)) : new JSONObject();
        return index.put("id", pubId).put("publicationId", pubId).put("baseUri", baseUri).put("items", items);
    }

    // ---------------------------------------------------------------- files and helpers

    private void staticFile(HttpExchange ex, File root, List<String> path) throws IOException {
        for (String s : path) {
            if (s.equals("..") || s.contains("/") || s.contains("\\")) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("not found"));
                return;
            }
        }
        File f = new File(root, String.join("/", path));
        if (path.isEmpty() || !f.isFile()) {
            send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("not found: /" + String.join("/", path)));
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return JSON;
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".svg")) return "image/svg+xml";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    /** A path segment taken from a URL may not climb out of the data folder. */
    static String safe(String segment) {
        if (segment.equals("..") || segment.contains("/") || segment.contains("\\")) {
            throw new IllegalArgumentException("bad path segment " + segment);
        }
        return segment;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static String bodyText(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> sortedKeys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        java.util.Collections.sort(keys);
        return keys;
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String x : list) {
            if (x.trim().equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    static byte[] error(String message) {
        try {
            return new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return ("{\"error\":\"" + message.replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (type != null) {
            h.set("Content-Type", type);
        }
        if (body == null || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
