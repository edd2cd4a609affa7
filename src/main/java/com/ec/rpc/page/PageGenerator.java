/*
 * Renders a page's HTML for the current locale and writes it into the page's resource folder. The
 * work is skipped when that file already exists and the stored page model is flagged as rendered.
 * After writing the HTML, generateTemplate runs over every template listed in the page manifest.
 * For each one it keeps a one-time ".raw" copy as the source, gathers translations for the
 * categories referenced in it, and has TemplateEngine write a locale-prefixed output file. A JSON
 * or corrupted-file error during template processing sets templateFailed, and generate stores that
 * as a false rendered flag so the page is rebuilt on the next call.
 */
package com.ec.rpc.page;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.template.TemplateEngine;
import com.ec.rpc.template.TemplateUtils;
import com.ec.rpc.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageGenerator {
    /**
     * Passed through to RPCTemplate; only the three-argument constructor sets it, so it is false
     * otherwise.
     */
    boolean update;
    JSONObject mLocale;
    /**
     * Null when the one-argument constructor is used, and handed to RPCTemplate as null.
     */
    JSONObject mRegion;
    /**
     * Instance-wide result of the latest generateTemplate call; generate resets it just before
     * that call and reads it right after.
     */
    private boolean templateFailed;

    public PageGenerator(JSONObject locale) {
        mLocale = locale;
    }

    public PageGenerator(JSONObject locale, JSONObject region, boolean update) {
        mLocale = locale;
        mRegion = region;
        // Only this constructor clears the template cache; the one-argument constructor leaves
        // cached templates in place.
        RPCTemplate.clearCache();
        this.update = update;
    }

    /**
     * @param pageIds identifiers of page to be generated
     * @throws RPCException
     */
    public void generate(Set<String> pageIds) throws RPCException {
        // A null or empty set does nothing; each id is generated with onMainThread set to false,
        // and the returned paths are discarded.
        if (pageIds != null && pageIds.size() > 0) {
            for (String pageId : pageIds) {
                generate(pageId, false);
            }
        }
    }

    /**
     * Returns the same path string, resource path + "/" + HTML file name, whether or not rendering
     * happened. The locale code is taken with the false flag here, while translations in
     * generateTemplate use the true flag.
     */
    public String generate(String pageId, boolean onMainThread) throws RPCException {
        //Check first if cached file exists
        File pageFile = new File(Settings.getPageResourcePath(pageId), Settings.getHtmlFileName(UserPreferences.getLocaleCode(mLocale, false)));

        // A stored model for pageId is expected, because the log line below dereferences it.
        PageModel pageModel = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(pageId));

        Logger.log("PageGenerator: Trying to generate page :" + pageModel.getId() + "|" + pageModel.getIsRendered());
        // Either condition forces a re-render, so a file that exists but carries a false rendered
        // flag (for example after a template failure) is rebuilt.
        if (!pageFile.exists() || !pageModel.getIsRendered()) {
            Logger.log("PageGenerator: Generating page :" + pageId + " , location : " + pageFile.getPath());

            RPCTemplate template = new RPCTemplate(pageId, mLocale, mRegion, update);
            String output = template.render(onMainThread);

            // The HTML is written before the templates are processed, so the file exists even if
            // they fail; only the rendered flag then marks the page as incomplete.
            FileUtils.writeFile(output, Settings.getPageResourcePath(pageId), Settings.getHtmlFileName(UserPreferences.getLocaleCode(mLocale, false)));
            templateFailed = false;
            generateTemplate(pageId);
            // For example, a JSONException on any template leaves the model unrendered, and the
            // next generate call renders everything again.
            pageModel.setIsRendered(!templateFailed);
            Logger.log("PageGenerator: Updating model " + pageModel.getId());
            Database.getRPCDbHandler().update(pageModel);
        }
        return Settings.getPageResourcePath(pageId) + "/" + Settings.getHtmlFileName(UserPreferences.getLocaleCode(mLocale, false));
    }

    /**
     * Public and callable on its own; failures are reported only through templateFailed and the
     * log.
     */
    public void generateTemplate(String pageId) {

        Manifest manifest = new Manifest();
        manifest.load(Settings.getPageManifestFilePath(pageId));
        JSONObject resource = manifest.getResources();
        // A manifest without resources or without a "templates" entry produces no template output
        // and leaves templateFailed false.
        if (resource != null && resource.has("templates")) {
            try {
                JSONArray templates = resource.getJSONArray("templates");
                for (int i = 0; i < templates.length(); i++) {
                    String templateFileName = templates.get(i).toString();
                    // The folder is derived from the manifest's own id rather than from pageId.
                    String localPath = Settings.getResourceBasePath("pages", manifest.getId(), "templates");
                    Logger.log("Template localPath:" + localPath);
                    // Entries beginning with "~" lose their first two characters, e.g.
                    // "~/header.html" becomes "header.html".
                    if (templateFileName.indexOf("~", 0) == 0) {
                        templateFileName = templateFileName.substring(2, templateFileName.length());
                    }
                    File currentTemplateFile = new File(localPath, templateFileName);
                    // For example, "header.html" maps to the source "header.raw".
                    String fileName = templateFileName.replace(".html", ".raw");
                    // Built by plain concatenation, so localPath must already end with a path
                    // separator.
                    String sourceTemplatePath = localPath + fileName;

                    //Check if renaming is done or not
                    if (!FileUtils.isExits(sourceTemplatePath)) {
                        // Renaming happens only on the first run. After that the .raw file is the
                        // unchanged source that every later run, including runs for other locales,
                        // renders from.
                        currentTemplateFile.renameTo(new File(sourceTemplatePath));
                    }
                    //Fetch the contents of file
                    String fileContent = FileUtils.readFile(sourceTemplatePath);

                    //Get the tags to be replaced
                    ArrayList<String> categories = TemplateUtils.getTags(fileContent, "$rpc.translation.", "$");

                    //Creating Context for template and putting the translation id's and values
                    Map<String, Object> context = new HashMap<>();
                    HashMap<String, HashMap<String, String>> mTransKeys = new HashMap<>();
                    if (categories.size() > 0) {
                        for (String cat : categories) {
                            // Translations from all categories are merged into one map, so a key
                            // present in two categories keeps the value from the later one.
                            mTransKeys.putAll(new Locale(UserPreferences.getLocaleCode(mLocale, true)).getTranslations(cat));
                        }
                    }
                    // When no translations are found, the context has no "translation" entry at
                    // all rather than an empty one.
                    if (!mTransKeys.isEmpty())
                        context.put("translation", mTransKeys);
                    // The output is named "<locale code>." plus the template name, e.g.
                    // "<locale>.header.html", and is placed beside the raw source.
                    String path = TemplateEngine.convertAndSave(sourceTemplatePath, localPath, UserPreferences.getLocaleCode(mLocale, false) + "." + templateFileName, context);
                    Logger.log("Template files saved in ::" + path);
                }
            } catch (JSONException e) {
                // An error stops the loop, so the remaining templates are skipped for this run.
                templateFailed = true;
                Logger.error(e);
            } catch (RPCFileCorruptedException e) {
                templateFailed = true;
                Logger.error(e);
            }
        }
    }
}
