// Stand-in for the older catalogue screens' data and API servers (the real ones can't be had): serves on the
// content server stand-in what InitActivity and the catalogue screens after it ask for.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue-era servers, under the paths the app's ClientSettings names: the data server {@code 1.1/} (start
 * configuration, zipped client, translation, catalogue list, hotspot and product data, services, the catalogues'
 * files) and the API server {@code 1.2/ecrest/} (lists of a model with related models). Everything is read from
 * the tables in data/catalogue/tables ({Model}.json, an array of rows) and the files under data/catalogue, and
 * computed from the request. The URLs are listed in stubs/server/README.md.
 */
final class CatalogueServer {

    private static final String JSON = "application/json; charset=utf-8";

    private final File data;
    private final HtmlComponents html;
    /** The mails the favourites share asked to send (the posted details), kept and not sent. */
    private final List<String> mails = Collections.synchronizedList(new ArrayList<>());

    CatalogueServer(File data) {
        this.data = data;
        this.html = new HtmlComponents(data);
    }

    /** Whether the path is one of the catalogue servers'. */
    static boolean serves(List<String> seg) {
        return !seg.isEmpty() && (seg.get(0).equals("1.1") || seg.size() > 1 && seg.get(0).equals("1.2") && seg.get(1).equals("ecrest"));
    }

    void handle(HttpExchange ex, List<String> seg, Params params, String base) throws IOException, JSONException {
        if (seg.get(0).equals("1.2")) {
            // {ns}/{Model}/list/
            if (seg.size() == 5 && seg.get(4).equals("list")) {
                send(ex, HttpURLConnection.HTTP_OK, JSON, list(seg.get(2), seg.get(3), params, ex.getRequestURI().getRawQuery()).toString());
            } else {
                notFound(ex);
            }
            return;
        }
        List<String> rest = seg.subList(1, seg.size());
        String path = String.join("/", rest);
        if (path.startsWith("services/config/")) {
            send(ex, HttpURLConnection.HTTP_OK, JSON, new JSONObject().put("config", new JSONArray().put(config(base))).toString());
        } else if (path.startsWith("services/htmlcomponent_v2/")) {
            send(ex, HttpURLConnection.HTTP_OK, JSON, html.config(settings().getJSONObject("htmlcomponents"), params.first("device_type"), base).toString());
        } else if (path.equals("eccatalogues/marketdefault")) {
            send(ex, HttpURLConnection.HTTP_OK, JSON, marketDefault(params).toString());
        } else if (HtmlComponents.serves(rest)) {
            byte[] zip = html.zip(settings().getJSONObject("htmlcomponents"), rest.get(1), rest.get(2));
            if (zip == null) {
                notFound(ex);
            } else {
                send(ex, HttpURLConnection.HTTP_OK, "application/zip", zip);
            }
        } else if (rest.size() > 1 && rest.get(rest.size() - 1).equals("data.zip")) {
            byte[] zip = zip(rest.subList(0, rest.size() - 1), base);
            if (zip == null) {
                notFound(ex);
            } else {
                send(ex, HttpURLConnection.HTTP_OK, "application/zip", zip);
            }
        } else if (rest.size() == 4 && rest.get(0).equals("services") && rest.get(1).equals("productlist")) {
            send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", productPage(rest.get(2), rest.get(3)));
        } else if (path.equals("render_mail_android")) {
            send(ex, HttpURLConnection.HTTP_OK, JSON, mail(ContentServer.bodyText(ex)).toString());
        } else if (rest.size() == 4 && rest.get(0).equals("services")) {
            // services/{service}/{action}/{catalogue}
            JSONObject answer = service(rest.get(1) + "." + rest.get(2), Integer.parseInt(rest.get(3)));
            if (answer == null) {
                notFound(ex);
            } else {
                send(ex, HttpURLConnection.HTTP_OK, JSON, answer.toString());
            }
        } else {
            file(ex, rest);
        }
    }

    // ---------------------------------------------------------------- start configuration

    /** The app configuration: the settings file's values, the servers on this host, the server's time. */
    private JSONObject config(String base) throws IOException, JSONException {
        JSONObject c = settings().getJSONObject("config");
        return c.put("apiurl", base + "1.1/").put("ecresturl", base + "1.2/ecrest/").put("noncacheurl", base + "1.1/")
                .put("asset_manifest", base + "1.1/gallery/")
                .put("currenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** The default language of the market named by the country code: the asked language when the market has it. */
    private JSONObject marketDefault(Params params) throws IOException, JSONException {
        JSONArray defaults = new JSONArray();
        JSONObject market = first(rows("Market"), "market_code", params.first("country"), true);
        if (market != null) {
            JSONObject chosen = null;
            for (JSONObject channel : where(rows("CountryChannel"), "market_id", market.getString("id"))) {
                JSONObject language = first(rows("Language"), "id", channel.getString("language_id"), false);
                if (chosen == null || language.getString("code").equalsIgnoreCase(params.first("language"))) {
                    chosen = language;
                }
            }
            if (chosen != null) {
                defaults.put(new JSONObject().put("market_id", market.get("id")).put("language_id", chosen.get("id"))
                        .put("language_code", chosen.get("code")));
            }
        }
        return new JSONObject().put("marketDefaults", defaults);
    }

    // ---------------------------------------------------------------- list API

    /**
     * The rows of a model matching f (field=value pairs, comma separated; a value may give alternatives a||b;
     * a field matches "field" or "field_id"), with the rows of each model in r that a row in the answer refers to
     * (by {model}_id) or that refer to a row in the answer other than those the matching rows refer to (the
     * catalogue's client is not followed to the client's other grids); the query comes back as params.q.
     */
    private JSONObject list(String ns, String model, Params params, String query) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(model)) {
            if (matches(row, params.first("f"))) {
                found.add(row);
            }
        }
        Map<String, List<JSONObject>> answer = new LinkedHashMap<>();
        answer.put(model, found);
        List<String> related = new ArrayList<>();
        for (String r : (params.first("r") == null ? "" : params.first("r")).split(",")) {
            String name = r.substring(r.lastIndexOf('.') + 1).trim();
            if (!name.isEmpty() && !name.equals(model) && !related.contains(name)) {
                related.add(name);
            }
        }
        // Related rows may link through one another (Cell to Grid to CatalogueGrid): repeat while any is added
        Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
        for (String name : related) {
            tables.put(name, rows(name));
        }
        List<JSONObject> ends = new ArrayList<>();
        for (boolean added = true; added; ) {
            added = false;
            for (String name : related) {
                List<JSONObject> rows = answer.computeIfAbsent(name, k -> new ArrayList<>());
                for (JSONObject row : tables.get(name)) {
                    if (!rows.contains(row) && linked(name, row, answer, ends)) {
                        rows.add(row);
                        added = true;
                        if (refers(found, name, row)) {
                            ends.add(row);
                        }
                    }
                }
            }
        }
        JSONObject out = result(answer.remove(model), query);
        JSONObject rel = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : answer.entrySet()) {
            rel.put(ns + "." + e.getKey(), result(e.getValue(), query));
        }
        return out.put("related", rel);
    }

    private static JSONObject result(List<JSONObject> rows, String query) throws JSONException {
        return new JSONObject().put("params", new JSONObject().put("pk_name", "id").put("q", query))
                .put("all_data", new JSONArray(rows));
    }

    private static boolean matches(JSONObject row, String filter) {
        for (String term : (filter == null ? "" : filter).split(",")) {
            int eq = term.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String field = term.substring(0, eq).trim();
            Object value = row.has(field) ? row.opt(field) : row.opt(field + "_id");
            if (value == null || !Arrays.asList(term.substring(eq + 1).trim().split("\\|\\|")).contains(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }

    private static boolean linked(String model, JSONObject row, Map<String, List<JSONObject>> answer, List<JSONObject> ends) {
        for (Map.Entry<String, List<JSONObject>> e : answer.entrySet()) {
            if (refers(e.getValue(), model, row)) {
                return true;
            }
            for (JSONObject other : e.getValue()) {
                if (!ends.contains(other) && refers(Arrays.asList(row), e.getKey(), other)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the rows refers to the row of the model by {model}_id. */
    private static boolean refers(List<JSONObject> rows, String model, JSONObject row) {
        String ref = model.toLowerCase() + "_id";
        for (JSONObject r : rows) {
            if (r.has(ref) && String.valueOf(r.opt(ref)).equals(row.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- zipped data

    /**
     * The zipped data of a path: client (the markets, languages, country channels and download paths),
     * translation/{language} (the language's texts), catalogue/{market}/{language} (the catalogues of that market
     * and language), hotspot/{catalogue} and hotspotproducts/{catalogue} (the hotspots and the products of the
     * catalogue's pages).
     */
    private byte[] zip(List<String> path, String base) throws IOException, JSONException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String kind = path.get(0);
        if (kind.equals("client") && path.size() == 1) {
            for (String model : new String[] { "Market", "Language", "CountryChannel", "DownloadFiles" }) {
                files.put(model.toLowerCase() + ".js", bytes(result(rows(model), "client")));
            }
        } else if (kind.equals("translation") && path.size() == 2) {
            JSONArray texts = new JSONArray();
            for (JSONObject t : where(rows("Translation"), "language_id", path.get(1))) {
                texts.put(new JSONObject().put("textid", t.get("textid")).put("text", t.get("text"))
                        .put("defaultText", t.get("text")));
            }
            files.put("translation.js", bytes(new JSONObject().put("all_data", texts)));
        } else if (kind.equals("catalogue") && path.size() == 3) {
            // The catalogues with what the dashboard and the download read of them
            String q = "f=market=" + path.get(1) + ",language=" + path.get(2)
                    + "&r=GalleryCatalogueReplacementDetails,AddonGalleryCatalogue,CatalogueDownloadDetail,AddonGallery,CatalogueGrid";
            files.put("catalogue.js", bytes(list("eccatalogues", "Catalogue", new Params(q), q)));
        } else if (kind.equals("hotspot") && path.size() == 2) {
            // The catalogue's hotspots (hotspot.js), each page's with their gallery collections ({cell}.js), and
            // the pages' numbers (cells.js)
            List<JSONObject> cells = cells(path.get(1));
            JSONArray pages = new JSONArray();
            for (JSONObject cell : cells) {
                String q = "f=cell=" + cell.get("id") + "&r=ExtendedContentCollection,CollectionAttributes,ItemAttributes";
                files.put(cell.get("id") + ".js", bytes(list("eccatalogues", "AddonHotspot", new Params(q), q)));
                pages.put(new JSONObject().put("id", cell.get("id")).put("page_no", cell.get("title")));
            }
            files.put("hotspot.js", bytes(result(ofCells(rows("AddonHotspot"), cells), "hotspot")));
            files.put("cells.js", bytes(new JSONObject().put("all_data", pages)));
        } else if (kind.equals("hotspotproducts") && path.size() == 2) {
            // The products of the catalogue's product hotspots (products.js), and each page's ({cell}.js)
            List<JSONObject> cells = cells(path.get(1));
            files.put("products.js", bytes(result(ofCells(rows("HotspotProductinformation"), cells), "products")));
            for (JSONObject cell : cells) {
                files.put(cell.get("id") + ".js", bytes(result(ofCells(rows("HotspotProductinformation"), Arrays.asList(cell)), "products")));
            }
        } else {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(onServer(new String(f.getValue(), StandardCharsets.UTF_8), base).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- services

    /**
     * A catalogue's table of contents (toc.toc: its chapters, each with its sub chapters and the ids of its pages'
     * sources), its count of products per page (productcount.list), or the product page of a product hotspot
     * (productlist.productlist_c15) or of a page's products (productlist.producttray_c15).
     */
    private JSONObject service(String name, int id) throws IOException, JSONException {
        if (name.equals("toc.toc")) {
            JSONArray main = new JSONArray();
            List<JSONObject> chapters = where(rows("Chapter"), "catalogue_id", String.valueOf(id));
            for (JSONObject chapter : where(chapters, "parent_id", "0")) {
                JSONArray subs = new JSONArray();
                StringBuilder all = new StringBuilder();
                for (JSONObject sub : where(chapters, "parent_id", chapter.getString("id"))) {
                    String sources = sources(id, sub.getString("id"));
                    all.append(all.length() > 0 && sources.length() > 0 ? "," : "").append(sources);
                    subs.put(new JSONObject().put("id", sub.getString("id")).put("parentid", chapter.getString("id"))
                            .put("title", sub.get("title")).put("cellsources", sources));
                }
                String own = sources(id, chapter.getString("id"));
                main.put(new JSONObject().put("id", chapter.getString("id")).put("title", chapter.get("title"))
                        .put("cellsources", own.length() > 0 ? own : all.toString()).put("subindex", subs));
            }
            return new JSONObject().put("mainindex", main);
        } else if (name.equals("productcount.list")) {
            JSONArray results = new JSONArray();
            for (JSONObject cell : cells(String.valueOf(id))) {
                int count = where(rows("HotspotProductinformation"), "cell_id", cell.getString("id")).size();
                if (count > 0) {
                    results.put(new JSONObject().put("cell_id", cell.get("id")).put("product_count", String.valueOf(count)));
                }
            }
            return new JSONObject().put("results", results);
        }
        return null;
    }

    /**
     * The product page of a product hotspot (productlist_c15), of a page (producttray_c15) or of a product by its
     * product information id (productinfo_c15, as the favourites ask): the products' names and prices.
     */
    private String productPage(String kind, String id) throws IOException, JSONException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><ul>");
        String field = kind.equals("producttray_c15") ? "cell_id" : kind.equals("productinfo_c15") ? "id" : "hotspot_id";
        for (JSONObject p : where(rows("HotspotProductinformation"), field, id)) {
            html.append("<li id=\"").append(p.getString("product_id")).append("\">").append(p.getString("name")).append(" ")
                    .append(p.getString("facts")).append(" ").append(p.getString("price")).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /**
     * A mail to send (render_mail_android, body "details=" and the mail's JSON: from_name, from_mail, to_mail,
     * message, items): kept, not sent; answers its success with the addressee and the count of its items.
     */
    private JSONObject mail(String body) throws JSONException {
        JSONObject mail = new JSONObject(body.replaceFirst("^details=", ""));
        JSONObject answer = new JSONObject().put("status", "success").put("to_mail", mail.getString("to_mail"))
                .put("items", mail.getJSONArray("items").length());
        mails.add(mail.toString());
        return answer;
    }

    /** The mails asked to send so far, each the JSON that was posted. */
    List<String> mails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    /** The ids of the sources of the catalogue's pages in that chapter, comma separated. */
    private String sources(int catalogue, String chapter) throws IOException, JSONException {
        StringBuilder out = new StringBuilder();
        for (JSONObject cell : where(cells(String.valueOf(catalogue)), "chapter_id", chapter)) {
            for (JSONObject source : where(rows("CellSource"), "cell_id", cell.getString("id"))) {
                out.append(out.length() > 0 ? "," : "").append(source.get("id"));
            }
        }
        return out.toString();
    }

    /** The pages (cells) of a catalogue's grid. */
    private List<JSONObject> cells(String catalogue) throws IOException, JSONException {
        JSONObject grid = first(rows("CatalogueGrid"), "catalogue_id", catalogue, false);
        return grid == null ? new ArrayList<JSONObject>() : where(rows("Cell"), "grid_id", grid.getString("grid_id"));
    }

    private static List<JSONObject> ofCells(List<JSONObject> rows, List<JSONObject> cells) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cell : cells) {
            out.addAll(where(rows, "cell_id", cell.optString("id")));
        }
        return out;
    }

    /** The data's own server URLs ({base}) on this server. */
    private static String onServer(String text, String base) {
        return text.replace("{base}", base);
    }

    // ---------------------------------------------------------------- files

    /**
     * A file under data/catalogue; a page image folder (media/catalogues/{id}/images/{cell}) holds one picture,
     * served under each of the size names the app asks for (large.jpg, thumb.jpg, ...).
     */
    private void file(HttpExchange ex, List<String> path) throws IOException {
        if (path.contains("..") || path.isEmpty()) {
            notFound(ex);
            return;
        }
        File f = new File(data, String.join("/", path));
        File[] renditions = f.getParentFile().listFiles();
        if (!f.isFile() && renditions != null && renditions.length == 1 && f.getName().matches(".*\\.(jpg|png)")) {
            f = renditions[0];
        }
        if (f.isFile()) {
            send(ex, HttpURLConnection.HTTP_OK, "application/octet-stream", Files.readAllBytes(f.toPath()));
        } else {
            notFound(ex);
        }
    }

    // ---------------------------------------------------------------- tables and helpers

    private JSONObject settings() throws IOException, JSONException {
        return new JSONObject(read(new File(data, "settings.json")));
    }

    /** The rows of a model: data/catalogue/tables/{Model}.json; a model without a table has none. */
    private List<JSONObject> rows(String model) throws IOException, JSONException {
        List<JSONObject> out = new ArrayList<>();
        File f = new File(data, "tables/" + model + ".json");
        if (f.isFile() && !model.contains("/")) {
            JSONArray rows = new JSONArray(read(f));
            for (int i = 0; i < rows.length(); i++) {
                out.add(rows.getJSONObject(i));
            }
        }
        return out;
    }

    private static List<JSONObject> where(List<JSONObject> rows, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            if (r.optString(field).equals(value)) {
                out.add(r);
            }
        }
        return out;
    }

    private static JSONObject first(List<JSONObject> rows, String field, String value, boolean ignoreCase) {
        for (JSONObject r : rows) {
            if (ignoreCase ? r.optString(field).equalsIgnoreCase(value) : r.optString(field).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static byte[] bytes(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, "{\"error\":\"not found\"}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.getResponseBody().close();
    }
}
