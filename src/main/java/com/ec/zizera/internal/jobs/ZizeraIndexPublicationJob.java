/*
 * Persistent job that indexes one page file of a publication into two full-text tables,
 * fts_contentsearch and fts_suggestions, through the publication's search database handler. onRun
 * reads the first object of the file's JSON array. It turns each content entry and each suggestion
 * string into a row carrying the page and publication ids plus a keywords string, and records
 * which entries were inserted. The table-created flags and the sets of inserted keys are written
 * to and read from a Parcel, so a job rebuilt from storage skips work already done.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraIndexPublicationJob extends Job implements Parcelable {

    String pubId;
    String jsonFile;
    SearchDbHandler searchDbHandler;
    /**
     * -1 until the table is created, then incremented to 0 so create runs only once per job.
     */
    byte isContentTableCreated = -1;
    byte isSuggestionTableCreated = -1;

    /**
     * Content keys whose insert returned a positive value; created lazily in onRun.
     */
    private HashSet<String> idsIndexedSet;
    /**
     * Suggestion strings already inserted, which also skips repeats of the same string within one
     * array.
     */
    private HashSet<String> suggestionIndexedSet;

    public ZizeraIndexPublicationJob(String pubId, String jsonFile) {
        super(new Params(1).persist());
        this.pubId = pubId;
        this.jsonFile = jsonFile;
    }

    @Override
    public void onAdded() {
        Logger.log("Search: Inside onAdded: " + jsonFile);
    }

    @Override
    public void onRun() throws Throwable {
        String data = FileUtils.readFile(jsonFile);
        Logger.log("Search: started indexing for file "+jsonFile);

        JSONArray dataArray = new JSONArray(data);
        JSONObject dataToIndex = dataArray.getJSONObject(0);
        // Only the first array element is indexed, and its pageid is required: getString throws if
        // it is absent, which ends the job through shouldReRunOnThrowable.
        String pageId = dataToIndex.getString(KEYS.PAGEID);
        JSONObject where = new JSONObject();
        JSONObject contentToRemove = new JSONObject();
        try {
            contentToRemove.put(KEYS.PAGEID, pageId);
            where.put("where", contentToRemove);

        } catch (JSONException e) {
        }
        // Handler scoped to the publications store for this pubId.
        searchDbHandler = Database.getSearchDbHandler("publications", pubId);

        if(dataToIndex.has(KEYS.CONTENT)) {
            JSONObject content = dataToIndex.getJSONObject(KEYS.CONTENT);

            Iterator<String> keys = content.keys();
            if (idsIndexedSet == null) {
                idsIndexedSet = new HashSet<>();
            }
            // Each key of the content object is an entry id, and its value is the text to index.
            while (keys.hasNext()) {
                String key = keys.next();

                // Skip entries already indexed in an earlier run
                if (!idsIndexedSet.contains(key)) {
                    String value = content.getString(key);
                    JSONObject columnToAdd = new JSONObject();
                    columnToAdd.put("id", key);
                    // The keywords column holds three forms of the text so that matches work
                    // across case and accents: "Café" gives "café ## CAFÉ ## Cafe".
                    columnToAdd.put(KEYS.KEYWORDS,
                            String.format("%s ## %s ## %s", value.toLowerCase(), value.toUpperCase(), StringUtils.stripAccents(value))
                    );
                    columnToAdd.put(KEYS.CONTENT, value);
                    columnToAdd.put(KEYS.PAGEID, pageId);
                    columnToAdd.put(KEYS.PUBID, pubId);
                    if (isContentTableCreated < 0) {
                        // The table is created from the columns of the first new row, without
                        // deleting an existing table first.
                        searchDbHandler.create("fts_contentsearch", columnToAdd);
                        isContentTableCreated++;
                    }
                    // A key is recorded only when insert returns a positive value, so an entry
                    // whose insert reports 0 or less is tried again on a later run.
                    if (searchDbHandler.insert("fts_contentsearch", columnToAdd) > 0) {
                        idsIndexedSet.add(key);
                    }
                }
            }
            Logger.log("Search: indexing of content completed for "+jsonFile);
        }
        if(dataToIndex.has(KEYS.SUGGETION)){
            if(suggestionIndexedSet==null){
                suggestionIndexedSet = new HashSet<>();
            }
            Logger.log("Search: starting indexing of suggestion "+jsonFile);
            JSONArray suggestions = dataToIndex.getJSONArray(KEYS.SUGGETION);
            // Suggestion rows carry no id column; the suggestion text itself serves as the dedup
            // key.
            for (int i = 0; i < suggestions.length(); i++) {
                String suggestion = suggestions.getString(i);
                if (!suggestionIndexedSet.contains(suggestion)) {
                    JSONObject columnToAdd = new JSONObject();
                    columnToAdd.put(KEYS.CONTENT, suggestion);
                    columnToAdd.put(KEYS.KEYWORDS,
                            String.format("%s ## %s ## %s", suggestion.toLowerCase(), suggestion.toUpperCase(), StringUtils.stripAccents(suggestion))
                    );
                    columnToAdd.put(KEYS.PAGEID, pageId);
                    columnToAdd.put(KEYS.PUBID, pubId);
                    if (isSuggestionTableCreated < 0) {
                        searchDbHandler.create("fts_suggestions", columnToAdd);
                        isSuggestionTableCreated++;
                    }
                    if (searchDbHandler.insert("fts_suggestions", columnToAdd) > 0) {
                        suggestionIndexedSet.add(suggestion);
                    }
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Errors are logged and the job is cancelled, never retried.
        Logger.error(throwable);
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order the Parcel constructor reads them: two strings, two flag bytes,
        // then two sets.
        parcel.writeString(pubId);
        parcel.writeString(jsonFile);
        parcel.writeByte(isContentTableCreated);
        parcel.writeByte(isSuggestionTableCreated);
        parcel.writeSerializable(idsIndexedSet);
        parcel.writeSerializable(suggestionIndexedSet);
    }

    /**
     * Field names shared by the input JSON and the table columns.
     */
    public interface KEYS {
        String PUBID = "publicationid";
        String PAGEID = "pageid";
        String KEYWORDS = "keywords";
        String CONTENT = "content";
        String SUGGETION = "suggestion";
    }

    public static final Creator<ZizeraIndexPublicationJob> CREATOR = new Creator<ZizeraIndexPublicationJob>() {
        @Override
        public ZizeraIndexPublicationJob createFromParcel(Parcel in) {
            return new ZizeraIndexPublicationJob(in);
        }

        @Override
        public ZizeraIndexPublicationJob[] newArray(int size) {
            return new ZizeraIndexPublicationJob[size];
        }
    };

    @SuppressWarnings("unchecked")
    ZizeraIndexPublicationJob(Parcel in) {
        super(new Params(1).persist());
        Logger.log("Reading from sql db");
        pubId = in.readString();
        jsonFile = in.readString();
        isContentTableCreated = in.readByte();
        isSuggestionTableCreated = in.readByte();
        // The casts rely on writeToParcel having stored HashSets here. If these come back null,
        // onRun creates them before use.
        idsIndexedSet = (HashSet<String>) in.readSerializable();
        suggestionIndexedSet = (HashSet<String>) in.readSerializable();
    }
}
