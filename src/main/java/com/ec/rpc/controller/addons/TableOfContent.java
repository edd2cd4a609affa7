/*
 * Loads and queries a catalogue's table of contents. The catalogue-id constructors request the
 * toc.toc service for toc.js in the catalogue's TOC directory. onLoadTOC, named as the callback,
 * appends the response text to tocJsonStr and forwards the response to an optional caller
 * callback. The namespace constructor instead clears the cached chapter query and filters the
 * Chapter model by catalogue. The static lookups read the shared tocObject, which must be set
 * before any of them is called, and map chapter ids to titles or a sub chapter to its cell
 * thumbnails.
 */
package com.ec.rpc.controller.addons;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.DeleteQueryCache;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableOfContent extends Init {
    private final String fileName = "toc.js";
    private String filePath = "";
    private String absoluteFilePath = "";
    public static int catalogue_id = 0;
    /**
     * Appended to on each onLoadTOC call, so a second load adds to the earlier text instead of
     * replacing it.
     */
    public StringBuilder tocJsonStr = new StringBuilder();
    private CallbackProxy callback = null;

    /**
     * Shared by all the static lookups. If it is null they throw NullPointerException, since they
     * catch only JSONException.
     */
    static JSONObject tocObject;

    /**
     * Leaves filePath empty and starts only the chapter download, not the toc.js request.
     */
    public TableOfContent(String namespace, int catalogue_id, int cell_id) {
        super(namespace, catalogue_id, cell_id);
        downloadChapters(catalogue_id);
    }

    /**
     * The paths are set before downloadTOCJson, which passes filePath and fileName to the service.
     */
    public TableOfContent(int catalogue_id) {
        super(null);
        filePath = FileManager.getTOCDirPath(catalogue_id);
        absoluteFilePath = filePath + fileName;
        downloadTOCJson(catalogue_id);
    }

    public TableOfContent(Context cntx) {
        super(cntx);
    }

    /**
     * The callback is stored before the download starts, so it is in place whenever onLoadTOC
     * runs.
     */
    public TableOfContent(int catalogue_id, CallbackProxy cb) {
        super(null);
        this.callback = cb;
        filePath = FileManager.getTOCDirPath(catalogue_id);
        absoluteFilePath = filePath + fileName;
        downloadTOCJson(catalogue_id);
    }

    private void downloadTOCJson(int catalogue_id) {
            BaseService bs = new BaseService("toc.toc", String.valueOf(catalogue_id), filePath, fileName);
            try {
                bs.getJsonFromRest(null, new CallbackProxy(this, "onLoadTOC"));
            } catch (Exception e) {
                Logger.error("Error : " + e.getMessage());
            }

        Logger.log("downloaded TOC ");
    }

    /**
     * Unlike the product tray loader, this uses the response object's text directly rather than
     * reading the file back.
     */
    public void onLoadTOC(Object cbResponse) {
        try {
            tocJsonStr.append(cbResponse.toString());
            // Only the constructor taking a CallbackProxy sets callback; otherwise the response
            // stops here.
            if (callback != null)
                callback.call(cbResponse);
        } catch (Exception je) {
            Logger.error("Error while parsing toc json", je);
        } catch (OutOfMemoryError o) {
            System.gc();
            Logger.error("OME");
        } finally {
            System.gc();
        }
    }

    /**
     * Expects the lowercase keys mainindex, subindex and cellsource. The chapter runs from
     * sub_id's cellsource to one before the cellsource of id sub_id + 1: if sub 3 starts at 10 and
     * sub 4 at 14, cells 10 to 13 map to their thumbnail paths. With no following sub chapter only
     * the start cell is listed, and an unknown sub_id gives an empty table.
     */
    public static Hashtable<Integer, String> getChapterImageList(int sub_id) {
        int start_cell_id = 0;
        int offset_cell_id = 0;

        try {
            JSONArray ja = tocObject.getJSONArray("mainindex");

            for (int i = 0; i < ja.length(); i++) {
                JSONArray subIndexJA = ja.getJSONObject(i).getJSONArray("subindex");
                for (int j = 0; j < subIndexJA.length(); j++) {
                    JSONObject joSub = subIndexJA.getJSONObject(j);
                    if (sub_id == joSub.getInt("id"))
                        start_cell_id = joSub.getInt("cellsource");
                    else if (sub_id + 1 == joSub.getInt("id")) {
                        // the chapter ends one cell before the next sub chapter starts
                        offset_cell_id = joSub.getInt("cellsource") - 1;
                    }
                }
            }
        } catch (JSONException jex) {
            Logger.error("Error", jex);
        }

        Hashtable<Integer, String> ht = new Hashtable<Integer, String>();
        // Zero means not found, so a start cell of 0, or a next chapter starting at cell 1, counts
        // as missing.
        if (start_cell_id != 0 && offset_cell_id != 0) {
            for (int i = start_cell_id; i <= offset_cell_id; i++) {
                ht.put(i, FileManager.getImageReletivePath(FreeScrollView.id, i, Settings.sImageThumb));
            }
        } else if (start_cell_id != 0) {
            ht.put(start_cell_id, FileManager.getImageReletivePath(FreeScrollView.id, start_cell_id, Settings.sImageThumb));
        }
        return ht;
    }

    /**
     * Uses the same bounds as getChapterImageList but with the camelCase keys mainIndex, subIndex
     * and cellSource, and each pair carries a page label.
     */
    public static ArrayList<TOCImagePair> getChapterImages(int sub_id) {
        int start_cell_id = 0;
        int offset_cell_id = 0;
        int pageCount = 1;

        try {
            JSONArray ja = tocObject.getJSONArray("mainIndex");

            for (int i = 0; i < ja.length(); i++) {
                JSONArray subIndexJA = ja.getJSONObject(i).getJSONArray("subIndex");
                for (int j = 0; j < subIndexJA.length(); j++) {
                    JSONObject joSub = subIndexJA.getJSONObject(j);
                    if (sub_id == joSub.getInt("id"))
                        start_cell_id = joSub.getInt("cellSource");
                    else if (sub_id + 1 == joSub.getInt("id")) {
                        offset_cell_id = joSub.getInt("cellSource") - 1;
                    }
                }
            }
        } catch (JSONException jex) {
            Logger.error("Error", jex);
        }

        ArrayList<TOCImagePair> ht = new ArrayList<TOCImagePair>();
        if (start_cell_id != 0 && offset_cell_id != 0) {
            // pageCount starts at 1 and is pre-incremented, so cells 10, 11 and 12 get the labels
            // 2-3, 4-5 and 6-7.
            for (int i = start_cell_id; i <= offset_cell_id; i++) {
                // each cell is a spread of two pages
                int firstPage = ++pageCount;
                int secondPage = ++pageCount;
                ht.add(new TOCImagePair(i, firstPage + "-" + secondPage, FileManager.getImageReletivePath(FreeScrollView.id, i, Settings.sImageThumb)));
            }
        } else if (start_cell_id != 0) {
            // A lone start cell also gets 2-3: this increment reaches 2, which the post-increments
            // then hand out as 2 and 3.
            pageCount++;
            int firstPage = pageCount++;
            int secondPage = pageCount++;
            ht.add(new TOCImagePair(start_cell_id, firstPage + "-" + secondPage, FileManager.getImageReletivePath(FreeScrollView.id, start_cell_id, Settings.sImageThumb)));
        }

        return ht;
    }

    /**
     * Builds one pair per cell of FreeScrollView.pager in pager order, taking each cell's own id
     * and pageNo and the thumbnail path under the pager's catalogue id.
     */
    public static ArrayList<TOCImagePair> getChapterImages(int catalogue_id, int sub_id) {
        ArrayList<TOCImagePair> ht = new ArrayList<TOCImagePair>();
        for (int i = 0; i < FreeScrollView.pager.cell.size(); i++) {
            ht.add(new TOCImagePair(FreeScrollView.pager.cell.get(i).id, FreeScrollView.pager.cell.get(i).pageNo, FileManager.getImageReletivePath(FreeScrollView.pager.catalougeId, FreeScrollView.pager.cell.get(i).id, ClientSettings.SETTINGS_IMAGE_THUMB)));
        }

        return ht;
    }

    /**
     * Maps main chapter id to title. The table is empty when mainindex is absent or the JSON is
     * malformed.
     */
    public static Hashtable getMainChapters() {
        Hashtable ht = new Hashtable();

        try {
            if (tocObject.has("mainindex")) {
                JSONArray tocData = tocObject.getJSONArray("mainindex");

                for (int i = 0; i < tocData.length(); i++) {
                    JSONObject jo = tocData.getJSONObject(i);
                    // A later entry with the same id overwrites the earlier title.
                    ht.put(jo.getInt("id"), jo.getString("title"));
                }
                return ht;
            } else Logger.error("=====No data Available");

        } catch (JSONException jex) {
            Logger.error("Error", jex);
        }
        return ht;
    }

    /**
     * Maps sub chapter id to title for every main entry whose id equals main_id; an unknown
     * main_id gives an empty table.
     */
    public static Hashtable getSubChapters(int main_id) {
        Hashtable ht = new Hashtable();
        try {
            JSONArray ja = tocObject.getJSONArray("mainindex");

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (main_id == jo.getInt("id")) {
                    JSONArray subIndexJA = jo.getJSONArray("subindex");
                    for (int j = 0; j < subIndexJA.length(); j++) {
                        JSONObject joSub = subIndexJA.getJSONObject(j);
                        ht.put(joSub.getInt("id"), joSub.getString("title"));
                    }
                }
            }
        } catch (JSONException jex) {
            Logger.error("Error", jex);
        }

        return ht;
    }

    /**
     * Each constructor fills only its own fields and leaves the others null or 0: one takes a
     * ready page image, the other a cell id with a relative image path.
     */
    public static class TOCImagePair {
        public BitmapDrawable image;
        public String pageNo;
        public String imageUrl;
        public int cellId;

        public TOCImagePair(String pageNo, BitmapDrawable image) {
            this.pageNo = pageNo;
            this.image = image;
        }

        public TOCImagePair(int cellId, String pageNo, String imageUrl) {
            this.cellId = cellId;
            this.pageNo = pageNo;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Deletes the cached chapter query for the catalogue, then filters the Chapter model by
     * catalogue=<id>. The ondownloadChapter callback named here only logs.
     */
    public void downloadChapters(int catalogue_id) {
        DeleteQueryCache deleteQueryCache = new DeleteQueryCache();
        deleteQueryCache.deleteChapter(catalogue_id);
        BaseModel catalogueModel = new BaseModel("eccatalogues.Chapter", "Chapter");
        Hashtable<String, String> query_params = new Hashtable<String, String>();
        query_params.put("f", "catalogue=" + catalogue_id);
        try {
            catalogueModel.filter(query_params, new CallbackProxy(this, "ondownloadChapter"));
        } catch (Exception e) {
            Logger.error("Error:" + e.getMessage());
            Logger.error("Error", e);
        }
    }

    public void ondownloadChapter(final Object obj) throws Exception {
        Logger.log("Chapter Completed");
    }
}
