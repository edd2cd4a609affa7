/*
 * Serves single resources named by an http URL or by a path relative to the asset folder. get
 * returns the local path of an asset and downloads it through RPCRestManager only when no local
 * file exists; getContent does the same for the file's text and content type. remove stops a
 * running publication download, clears page search data, then deletes the local file or folder,
 * and for folders also drops folder links and the matching database folder. getContent and remove
 * first check with isWithin that the path lies under the asset root.
 */
package com.ec.rpc.download;

import android.support.annotation.NonNull;

import com.ec.rpc.app.Database;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.SearchDbHandler;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.parsing.PublicationNotification;
import com.ec.rpc.publications.PublicationDownloaderHelper;
import com.ec.rpc.ui.provider.DefaultProviderCallback;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;
import com.ec.rpc.util.Utils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResourceDownloader implements Resource
{
    /**
     * options is read only by getContent; the one-argument constructor leaves it null.
     */
    String url;
    JSONObject options;
    public ResourceDownloader(String url)
    {
        this.url = url;
    }

    public ResourceDownloader(String url, JSONObject options)
    {
        this.url = url;
        this.options = options;
    }


    @Override
    public void get(final ProviderCallBack callback)
    {
        Logger.log("RPCRES: asset to download " + url);
        // The local name comes from the encoded file name of the URL, so the same URL always maps
        // to the same cache file.
        final String assetName = URLUtils.getEncodedFileNameFromUrl(url);
        String cacheAssetPath = Settings.getAssetPath(assetName);
        Logger.log("RPCRES: Sending request to download assetName : " + assetName);
        if (cacheAssetPath != null && FileUtils.isExits(cacheAssetPath))
        {
            // The cached and the downloaded branch both send the path in the form made by
            // Utils.getStringInJSFormat, so the caller gets one shape either way.
            String imagepath = Utils.getStringInJSFormat(cacheAssetPath);
            Logger.log("RPCRES: imagepath from cache::" + " " + imagepath);
            callback.setData(imagepath, null);
        } else
        {
            // The REST manager writes the response to the asset path; the Boolean result is not
            // read, and onSuccess rebuilds the path itself.
            RPCRestManager.getRestManager().get(url, Settings.getAssetPath(assetName), new RPCRestCallback<Boolean>()
            {
                @Override
                public void onSuccess(Boolean response)
                {
                    String imagepath = Utils.getStringInJSFormat(Settings.getAssetPath(assetName));
                    Logger.log("RPCRES: imagepath after download ::" + " " + imagepath);
                    callback.setData(imagepath, null);

                }

                @Override
                public void onError(int code, String error)
                {
                    callback.onError(code, error);
                }

                @Override
                public Class<?> getReturnType()
                {
                    return Boolean.class;
                }
            });
        }


    }

    @Override
    public void getContent(final ProviderCallBack callback)
    {
        Logger.log("RPCRES: Inside getContent " + url);
        final String contentType = URLUtils.getContentType(url);
        String path;

        //For remote URLs the local copy is named after the encoded file name
        if (URLUtils.isHttp(url))
        {
            String targetRelativePath = null;
            // Options without targetRelativePath throw here and the exception is swallowed, so the
            // file goes directly under the asset root.
            if (options != null) try
            {
                targetRelativePath = options.getString("targetRelativePath");
            } catch (JSONException e)
            {
            }
            if (targetRelativePath != null)
            {
                // With a target such as "pubs/p1", the encoded file is placed under that subfolder
                // of the asset root.
                path = Settings.getAssetPath(targetRelativePath, URLUtils.getEncodedFileNameFromUrl(url));
            } else
            {
                path = Settings.getAssetPath(URLUtils.getEncodedFileNameFromUrl(url));
            }
        } else
        {
            path = Settings.getAssetPath(url);
        }
        // A path that resolves outside the asset root, for example a url of "../x", gets HTTP 400
        // before any file is read or fetched.
        if (path != null && !isWithin(Settings.getAssetPath(""), path))
        {
            callback.onError(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid path: " + url);
            return;
        }
        if (path != null && FileUtils.isExits(path))
        {

            String data = null;
            // On RPCFileCorruptedException the error is logged and passed to the callback.
            try
            {
                data = FileUtils.readFile(path);
                Logger.log("Response: from cache" + data);
                Logger.log("Content type: from cache " + URLUtils.getContentType(url));
                sendResponse(contentType, data, callback);


            } catch (RPCFileCorruptedException e)
            {
                Logger.error(e);
                callback.onError(HttpURLConnection.HTTP_INTERNAL_ERROR, "Corrupted file: " + url);
            }

        } else
        {
            // With no local copy, the content is fetched and written to path, and the returned
            // string is sent on with the content type.
            RPCRestManager.getRestManager().get(url, path, new RPCRestCallback<String>()
            {

                @Override
                public void onSuccess(String data)
                {
                    Logger.log("Response:" + data);
                    Logger.log("Content type:" + URLUtils.getContentType(url));
                    sendResponse(contentType, data, callback);

                }

                @Override
                public void onError(int code, String error)
                {
                    callback.onError(code, error);
                }

                @Override
                public Class<?> getReturnType()
                {
                    return String.class;
                }
            });
        }
    }

    /**
     * Both paths are made canonical, which resolves ".", ".." and symbolic links, before the
     * prefix test. The separator is appended so a base of "/data/assets" does not accept
     * "/data/assets2/f". The base itself does not match, and a null argument or an IOException
     * gives false.
     */
    private static boolean isWithin(String base, String path)
    {
        if (base == null || path == null)
        {
            return false;
        }
        try
        {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    private void sendResponse(String contentType, String data, ProviderCallBack callback)
    {
        callback.setData(data, contentType);
    }

    @Override
    public void remove(final ProviderCallBack callback)
    {
        Logger.log("Resource: got request to remove " + url);
        // Here the url itself is resolved under the asset folder, without the file-name encoding
        // that get applies.
        String assetPath = Settings.getAssetPath(url);
        Logger.log("Resource: asset path in phone " + assetPath);
        // A path outside the asset root is answered with false, and nothing is stopped or deleted.
        if (!isWithin(Settings.getAssetPath(""), assetPath))
        {
            callback.setData(false, null);
            return;
        }
        // The download is stopped and search rows removed before any file is deleted.
        stopIfDownloading(url);
        removeSearchData(url);
        File f = new File(assetPath);
        if (f.exists())
        {
            if (f.isDirectory())
            {
                /*Check for linked folder ,  it can be linked to other publication*/
                JSONArray linkedFolders = Database.getFileAssociationDbHandler().getLinkedFolder(url);
                Logger.log("Res linkedFolders " + linkedFolders);
                // Each folder linked to this one loses that link and is deleted once nothing else
                // links to it; an unreadable entry is skipped.
                for (int i = 0; i < linkedFolders.length(); i++)
                {
                    try
                    {
                        removeAssociation(url, linkedFolders.getString(i));
                    } catch (JSONException e)
                    {
                    }
                }
                // After the folder goes, its association row is dropped; a database folder of the
                // same name is deleted only if it lies under the database root.
                FileUtils.deleteDir(f);
                Database.getFileAssociationDbHandler().delete(url);

                File dbFile = new File(Settings.getDataBasePath(url)); //Checking for db file
                Logger.log("Resource : dbFile = " + dbFile);
                if (dbFile.exists() && dbFile.isDirectory()
                        && isWithin(Settings.getDataBasePath(""), dbFile.getPath()))
                {
                    FileUtils.deleteDir(dbFile);
                }

            } else FileUtils.deleteFile(assetPath);
            callback.setData(true, null);
        } else callback.setData(false, null);
    }

    @Override
    public void setExpiry(JSONObject data, DefaultProviderCallback callback)
    {
        // Expiry is recorded as a publication notification holding the url and the data as a JSON
        // string.
        NotificationManager.getInstance().addNotification(new PublicationNotification(url, data.toString()));
    }

    /**
     * Drops the link from folder to sourceFolder and deletes folder and its association row when
     * no links remain; a folder that does not exist is left alone.
     */
    private void removeAssociation(String sourceFolder, String folder)
    {
        Logger.log("Resource: removing association between " + sourceFolder + " and " + folder);
        String assetPath = Settings.getAssetPath(folder);
        File f = new File(assetPath);
        if (f.exists() && f.isDirectory())
        {
            Database.getFileAssociationDbHandler().removeLink(folder, sourceFolder);
            JSONArray linkedFolders = Database.getFileAssociationDbHandler().getLinkedFolder(folder);
            Logger.log("Res linkedFolders associated to " + folder + " is " + linkedFolders);
            if (linkedFolders.length() == 0 || linkedFolders == null)
            {
                Logger.log("Resource: now there is no association so remove the folder " + folder);
                FileUtils.deleteDir(f);
                Database.getFileAssociationDbHandler().delete(folder);
            }
        }
    }

    private void stopIfDownloading(@NonNull String url)
    {
        // Example: "root/publications/p1" splits into three parts with p1 at index 2 and stops
        // that publication, as does "root/publications/p1/pages"; a page url with five parts does
        // not.
        if (url.contains("publications/"))
        {
            String[] data = StringUtils.fastSplit(url, '/');
            Logger.log("Resource: Inside stopIfDownloading " + url);
            for (int i = 0; i < data.length; i++)
                Logger.log("Resource: data[" + i + "] = " + data[i]);
            if ((data.length == 3 || (data.length == 4 && data[3].trim().
                    equals("pages"))) && data[2].trim().length() > 0)
            {
                String pubid = data[2].trim();

                Logger.log("Resource : trying to stop downloading of " + pubid);
                PublicationDownloaderHelper.stopDownload(pubid);
            }
        }
    }

    private void removeSearchData(@NonNull String url)
    {
        // Only five parts with "pages" at index 3 match, e.g. "root/publications/p1/pages/7",
        // which deletes rows with pageid 7 from the content and suggestion full-text tables of
        // publication p1.
        if (url.contains("publications/"))
        {
            String[] data = StringUtils.fastSplit(url, '/');
            Logger.log("Resource: Inside removeSearchData " + url);
            for (int i = 0; i < data.length; i++)
                Logger.log("Resource: search-data[" + i + "] = " + data[i]);
            if (data.length == 5 && data[3].trim().
                    equals("pages") && data[4].trim().length() > 0
                    && data[2].trim().length() > 0)
            {
                String pageidToRemove = data[4].trim();
                String pubId  = data[2].trim();
                Logger.log("Resource: Trying to remove page : "+pageidToRemove+" from publication "+pubId);
                SearchDbHandler searchDbHandler = Database.getSearchDbHandler("publications",pubId);
                JSONObject where=new JSONObject();
                JSONObject content=new JSONObject();
                try {
                    content.put("pageid",pageidToRemove);
                    where.put("where",content);
                }catch (JSONException e){
                }
                searchDbHandler.remove("fts_contentsearch",where);
                searchDbHandler.remove("fts_suggestions",where);
            }
        }
    }

}
