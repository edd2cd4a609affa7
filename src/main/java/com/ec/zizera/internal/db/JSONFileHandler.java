/*
 * Serves model data read from JSON files whose paths FileManager derives from a model name and an
 * optional scope, and refuses every write. query and get first try one file named from the query
 * or id. When that file is missing they scan the model's data directory for names containing
 * "index.json" and return the first match. A successful query records the file it read, and
 * getResponseFileName reports it later.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.JSONFileUtils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileHandler implements ModelHandler
{
    /**
     * Passed to every FileManager path lookup; left null by the no-argument constructor.
     */
    String scope;
    /**
     * Set only by a query that returns data and never cleared, so it keeps an earlier path after a
     * query that finds nothing.
     */
    String responseFileLocation;

    public JSONFileHandler()
    {
    }

    public JSONFileHandler(String scope)
    {
        this.scope = scope;
    }

    @Override
    public long create(String name, JSONObject query)
    {
        // create, insert and updateOrInsertObject return UNSUPPORTTED_OPERATION, remove returns -1
        // and delete does nothing.
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public long insert(String name, JSONObject query)
    {
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public long updateOrInsertObject(String name, JSONObject query)
    {
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public JSONArray query(String locator, JSONObject query)
    {
        Logger.log("JSON: Calling query(" + locator + "," + query + ")");

        File f = getJsonFile(locator, query);

        // When the derived file exists but is empty, unreadable or not a JSON array, the method
        // returns null without scanning, since the scan runs only in the else branch.
        if (f.exists()) {
            try {
                String json = FileUtils.readFile(f.toString());

                if (json != null && json.length() > 0) {
                    try {
                        JSONArray data = new JSONArray(json.toString());

                        setResponseFileLocation(f.toString());

                        return data;
                    } catch (JSONException e) {
                        // Invalid JSON content
                        Logger.log("JSON: Invalid JSON content in " + f + ": " + e.getMessage());
                    }
                }
            } catch (ZFileCorruptedException e) {
                // Corrupted file content
            }
        } else {
            File dataDir = new File(FileManager.getDataFileDir(locator, this.scope));
            if (dataDir.exists()) {
                // Any name containing "index.json" matches, so both query-hash files and id files
                // are tried, in the order File.list gives them.
                String[] files = dataDir.list(new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String name)
                    {
                        return name.contains("index.json");
                    }
                });

                for (String file : files) {
                    Logger.log("JSON: Trying to query file " + file);

                    JSONFileUtils fileUtils = new JSONFileUtils(dataDir.getAbsolutePath() + "/" + file);

                    if (fileUtils.exist()) {
                        try {
                            // Each file is filtered by the same query; an empty result or a JSON
                            // error moves on to the next file.
                            JSONArray data = fileUtils.query(query);

                            if (data != null && data.length() > 0) {
                                setResponseFileLocation(fileUtils.getName());

                                return data;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public JSONObject get(String locator, Object id)
    {
        Logger.log("JSON: Calling get(" + locator + "," + id + ")");

        // Id 42, for example, maps to 42_index.json in the model's data directory.
        File f = getJsonFile(locator, id);

        if (f.exists()) {
            Logger.log("Object json file with id exist");
            try {
                String json = FileUtils.readFile(f.toString());
                // get does not record a response file location.
                return new JSONObject(json);

            } catch (JSONException | ZFileCorruptedException e) {
                // Invalid or corrupted file content
                Logger.log("JSON: Invalid or corrupted content in " + f + ": " + e.getMessage());
            }
        } else {
            File dataDir = new File(FileManager.getDataFileDir(locator, this.scope));
            if (dataDir.exists()) {
                String[] files = dataDir.list(new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String name)
                    {
                        return name.contains("index.json");
                    }
                });

                for (String file : files) {
                    Logger.log("JSON: Trying to get query file " + file);

                    JSONFileUtils fileUtils = new JSONFileUtils(dataDir.getAbsolutePath() + "/" + file);

                    if (fileUtils.exist()) {
                        // The first file whose get returns non-null wins.
                        JSONObject data = fileUtils.get(id);

                        if (data != null) {
                            Logger.log("JSON: Calling get(" + locator + "," + id + ") return result " + data);

                            return data;
                        }
                    }
                }
            }
        }

        Logger.log("JSON: Calling get(" + locator + "," + id + ") return result null");

        return null;
    }

    @Override
    public long remove(String s, JSONObject jsonObject)
    {
        return -1;
    }

    @Override
    public String getName(String locator)
    {
        // A bare null picks the JSONObject overload as Java's most specific match, so the name
        // comes from the query-based path.
        return getJsonFile(locator, null).toString();
    }

    @Override
    public String getName(String locator, Object id)
    {
        return getJsonFile(locator, id).toString();
    }

    @Override
    public String getName(String locator, JSONObject query)
    {
        return getJsonFile(locator, query).toString();
    }

    /**
     * A query that QueryParse renders as null maps to the model's config file; any other is hashed
     * with MD5 over its rendering, so equal renderings share one "<hash>_index.json" file in the
     * data directory.
     */
    private File getJsonFile(String model, JSONObject query)
    {
        File f = null;
        QueryParse queryParse = new QueryParse(query);

        if (queryParse.toString() == null) {
            f = new File(FileManager.getModelConfigPath(model, this.scope));

            Logger.log("hash file::" + f.toString());
        } else {
            // Query results are stored in files named by the MD5 of the query
            String hash = StringUtils.generateMD5String(queryParse.toString());

            f = new File(FileManager.getDataFileDir(model, this.scope) + hash + "_index.json");

            Logger.log("hash file::" + f.toString());
        }

        return f;
    }

    private File getJsonFile(String model)
    {
        File f = null;

        f = new File(FileManager.getModelConfigPath(model, this.scope));

        Logger.log("hash file::" + f.toString());

        return f;
    }

    private File getJsonFile(String model, Object id)
    {
        File f = new File(FileManager.getDataFileDir(model, this.scope) + id + "_index.json");

        Logger.log("id file::" + f.toString());

        return f;
    }

    @Override
    public void delete(String name)
    {
    }

    @Override
    public String getResponseFileName()
    {
        // Null before any query has returned data.
        return responseFileLocation;
    }

    private void setResponseFileLocation(String fileLocation)
    {
        responseFileLocation = fileLocation;
    }
}
