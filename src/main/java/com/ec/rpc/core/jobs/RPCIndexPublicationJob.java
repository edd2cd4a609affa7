/*
 * Indexes one publication page for search. It reads a JSON file, takes the first element as the
 * page, and deletes that page's earlier rows from fts_contentsearch and fts_suggestions in the
 * publication's own search database. It then inserts one row per key of the page's "content"
 * object and one row per entry of its "suggestion" array. Each row also gets a keywords value that
 * joins a case-changed form of the text with an accent-stripped form. Inserted content keys and
 * suggestions, and the per-table creation flags, go into the parcel, so a rebuilt job skips
 * entries already inserted. Any throwable cancels the job.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.app.Database;
import com.ec.rpc.core.db.SearchDbHandler;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.publications.PublicationIndexEvent;
import com.ec.rpc.search.IndexState;
import com.ec.rpc.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>Job</code> for indexing publication data.
 * Once job is added , we dispatch IndexState.QUEUED
 * Once job is completed successfully , we dispatch IndexState.COMPLETED
 * If the job is cancelled , we dispatch IndexState.ERROR
 *
 * @see PublicationIndexEvent
 */
public class RPCIndexPublicationJob extends Job implements Parcelable {


    String pubId;
    String jsonFile;

    SearchDbHandler searchDbHandler;

    /**
     * -1 until create has run for fts_contentsearch in this job; the increment then sets it to 0.
     * The suggestion flag below works the same way for fts_suggestions.
     */
    byte isContentTableCreated = -1;
    byte isSuggestionTableCreated = -1;
    /**
     * Content keys whose insert returned a positive id. It stays null until a run meets a
     * "content" object, and it may come back null from a parcel.
     */
    private HashSet<String> idsIndexedSet;
    private HashSet<String> suggestionIndexedSet;

    /**
     * Field names read from the page JSON, also used as column names of the inserted rows.
     */
    public interface KEYS {
        String CONTENT = "content";
        String SUGGETION = "suggestion";
        String PAGEID = "pageid";
        String PUBID = "publicationid";
        String KEYWORDS = "keywords";
    }

    public static final Parcelable.Creator<RPCIndexPublicationJob> CREATOR = new Parcelable.Creator<RPCIndexPublicationJob>() {
        public RPCIndexPublicationJob createFromParcel(Parcel in) {
            return new RPCIndexPublicationJob(in);
        }

        public RPCIndexPublicationJob[] newArray(int size) {
            return new RPCIndexPublicationJob[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. Either set may come back null
     * when it was never created before the job was written.
     */
    RPCIndexPublicationJob(Parcel in) {
        super(new Params(1).persist());
        Logger.log("Reading from sql db");

        pubId = in.readString();
        jsonFile = in.readString();
        isContentTableCreated = in.readByte();
        isSuggestionTableCreated = in.readByte();
        // the sets are written with writeSerializable, so they are read back the same way
        idsIndexedSet = (HashSet<String>) in.readSerializable();
        suggestionIndexedSet = (HashSet<String>) in.readSerializable();


    }

    public RPCIndexPublicationJob(String pubId, String jsonFile) {
        super(new Params(1).persist());
        this.pubId = pubId;
        this.jsonFile = jsonFile;

    }

    @Override
    public void onAdded() {
        Logger.log("Search: Inside onAdded: " + jsonFile);
        AppEventDispatcher.notify(new PublicationIndexEvent(pubId, jsonFile, IndexState.QUEUED));
    }

    @Override
    public void onRun() throws Throwable {
        String data = FileUtils.readFile(jsonFile);
        Logger.log("Search: started indexing for file " + jsonFile);

        JSONArray dataArray = new JSONArray(data);

        // Only the first array element is indexed. A missing "pageid" makes getString throw, which
        // cancels the job.
        JSONObject dataToIndex = dataArray.getJSONObject(0);
        String pageId = dataToIndex.getString(KEYS.PAGEID);

        /**
         * Condition to remove the old indexed data from Database.
         */
        JSONObject where = new JSONObject();
        // The filter passed to remove has the shape {"where": {"pageid": pageId}}.
        JSONObject contentToRemove = new JSONObject();

        try {
            contentToRemove.put(KEYS.PAGEID, pageId);
            where.put("where", contentToRemove);
        } catch (JSONException je) {
        }

        // The database is chosen by the "publications" name and this job's pubId, so each
        // publication keeps its own tables.
        searchDbHandler = Database.getSearchDbHandler("publications", pubId);
        // first remove the previous indexed data stored into database
        searchDbHandler.remove("fts_contentsearch", where);
        // Both tables are cleared for this page before any insert, so re-indexing a page does not
        // leave its earlier rows behind.
        searchDbHandler.remove("fts_suggestions", where);

        /**
         * Indexing the article content to table fts_contentsearch
         */
        if (dataToIndex.has(KEYS.CONTENT)) {
            JSONObject content = dataToIndex.getJSONObject(KEYS.CONTENT);
            Iterator<String> keys = content.keys();
            String key;
            String value;

            if (idsIndexedSet == null) {
                idsIndexedSet = new HashSet<String>();
            }
            while (keys.hasNext()) {
                key = keys.next();
                // Keys already recorded in the set are skipped, which is what lets a rebuilt job
                // resume without inserting them again.
                if (idsIndexedSet.contains(key)) {
                    continue;
                } else {
                    value = content.getString(key);
                    JSONObject columnToAdd = new JSONObject();
                    columnToAdd.put("id", key);
                    // Keywords join the lower-cased text and the accent-stripped text. For
                    // example, "Café" gives "café ## Cafe".
                    columnToAdd.put(KEYS.KEYWORDS, String.format("%s ## %s", value.toLowerCase(), StringUtils.stripAccents(value)));
                    columnToAdd.put(KEYS.CONTENT, value);
                    columnToAdd.put(KEYS.PAGEID, pageId);
                    columnToAdd.put(KEYS.PUBID, pubId);

                    // The table is created from the first new row's columns: id, keywords,
                    // content, pageid and publicationid.
                    if (isContentTableCreated < 0) {
                        this.searchDbHandler.create("fts_contentsearch", columnToAdd);
                        isContentTableCreated++;
                    }

                    //inserting data
                    long contentSearchId = this.searchDbHandler.insert("fts_contentsearch", columnToAdd);
                    // A key is recorded only when the insert returns a positive id, so a key whose
                    // insert failed is not skipped on a later run.
                    if (contentSearchId > 0) {
                        idsIndexedSet.add(key);
                    }

                }

            }
            Logger.log("Search: indexing of content completed for " + jsonFile);

        }


        /**
         * Indexing the article suggestion to table fts_suggestions
         */
        if (dataToIndex.has(KEYS.SUGGETION)) {
            if (suggestionIndexedSet == null) {
                suggestionIndexedSet = new HashSet<String>();
            }


            Logger.log("Search: starting indexing of suggestion " + jsonFile);

            JSONArray suggestions = dataToIndex.getJSONArray(KEYS.SUGGETION);

            String suggestion;

            // A suggestion that repeats within the array is skipped once its first copy has been
            // inserted, because it is then in the set.
            for (int i = 0; i < suggestions.length(); i++) {
                suggestion = suggestions.getString(i);
                if (suggestionIndexedSet.contains(suggestion)) {
                    continue;
                } else {
                    JSONObject columnToAdd = new JSONObject();
                    columnToAdd.put(KEYS.CONTENT, suggestion);
                    // Unlike content rows, suggestions use the upper-cased text. For example,
                    // "Café" gives "CAFÉ ## Cafe". Suggestion rows carry no id column.
                    columnToAdd.put(KEYS.KEYWORDS, String.format("%s ## %s", suggestion.toUpperCase(), StringUtils.stripAccents(suggestion)));
                    columnToAdd.put(KEYS.PAGEID, pageId);
                    columnToAdd.put(KEYS.PUBID, pubId);
                    if (isSuggestionTableCreated < 0) {
                        this.searchDbHandler.create("fts_suggestions", columnToAdd);
                        isSuggestionTableCreated++;
                    }
                    //inserting data
                    long suggestionSearchId = this.searchDbHandler.insert("fts_suggestions", columnToAdd);
                    if (suggestionSearchId > 0) {
                        suggestionIndexedSet.add(suggestion);
                    }
                }
            }

        }

        // Completion is reported even when the page has neither "content" nor "suggestion".
        AppEventDispatcher.notify(new PublicationIndexEvent(pubId, jsonFile, IndexState.COMPLETED));

    }

    @Override
    protected void onCancel() {
        AppEventDispatcher.notify(new PublicationIndexEvent(pubId, jsonFile, IndexState.ERROR));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The error is logged and the job is cancelled without a retry; onCancel then reports the
        // error state.
        Logger.error(throwable);
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pubId);
        dest.writeString(jsonFile);
        dest.writeByte(isContentTableCreated);
        dest.writeByte(isSuggestionTableCreated);

        // writeSerializable also accepts a null set, and the constructor reads it back as null.
        dest.writeSerializable(idsIndexedSet);
        dest.writeSerializable(suggestionIndexedSet);

    }
}
