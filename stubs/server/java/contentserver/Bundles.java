// Stand-in for the app's content server (the real one can't be had): builds the zip bundles at request time.
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zips a folder of stubs/server/data into the bundle the app downloads and unpacks. For the app bundle each
 * page's index.html is a template: it is written once per locale as "<localeId>_index.html" (the file
 * PageURL opens) and once as index.html in the default locale, with every {{category.key}} replaced by that
 * locale's translation; each locale's translations also go in as translations/<localeId>.js.
 */
final class Bundles {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-.]+)\\}\\}");

    private Bundles() {
    }

    /** A plain zip of every file under dir, entry names relative to dir. */
    static byte[] zipFolder(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : listFiles(dir)) {
                put(zip, relative(dir, f), Files.readAllBytes(f.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The app bundle: the files of dir, with page templates rendered per locale.
     *
     * @param translations locale id to its translations object {category:{key:value}}
     * @param defaultLocale the locale whose text goes into the plain index.html
     */
    static byte[] zipAppBundle(File dir, Map<String, JSONObject> translations, String defaultLocale) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : listFiles(dir)) {
                String name = relative(dir, f);
                if (f.getName().equals("index.html")) {
                    String template = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    String folder = name.substring(0, name.length() - "index.html".length());
                    for (Map.Entry<String, JSONObject> locale : translations.entrySet()) {
                        put(zip, folder + locale.getKey() + "_index.html",
                                render(template, locale.getValue()).getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject fallback = translations.containsKey(defaultLocale) ? translations.get(defaultLocale) : new JSONObject();
                    put(zip, name, render(template, fallback).getBytes(StandardCharsets.UTF_8));
                } else {
                    put(zip, name, Files.readAllBytes(f.toPath()));
                }
            }
            for (Map.Entry<String, JSONObject> locale : translations.entrySet()) {
                put(zip, "translations/" + locale.getKey() + ".js", translationsScript(locale.getValue()));
            }
        }
        return bytes.toByteArray();
    }

    /** The translations file form that FileUtils.readJSFile reads: a call wrapping the JSON object. */
    static byte[] translationsScript(JSONObject translations) {
        return ("zizera.translations.register(" + translations.toString() + ");\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Replaces {{category.key}} by the translation; an unknown key is left showing as category.key. */
    static String render(String template, JSONObject translations) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String text = m.group(1) + "." + m.group(2);
            JSONObject category = translations.optJSONObject(m.group(1));
            if (category != null && category.has(m.group(2))) {
                try {
                    text = category.getString(m.group(2));
                } catch (JSONException ignored) {
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(escapeHtml(text)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static String relative(File dir, File f) {
        return dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** Every regular file under dir, sorted by path so a bundle's bytes don't depend on the file system. */
    static List<File> listFiles(File dir) {
        List<File> out = new ArrayList<>();
        collect(dir, out);
        Collections.sort(out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                collect(c, out);
            } else if (c.isFile()) {
                out.add(c);
            }
        }
    }
}
