/*
 * Loads a JSON array from a file on disk and copies each element into a search table named "fts_"
 * plus the model name, keeping only the listed columns. Progress goes out as IndexJobEvent
 * notifications: queued on add, in progress, completed, or error when the file is missing or the
 * job is cancelled. The job is persistent, so writeToParcel and the Parcel constructor must keep
 * the same field order. The row position and table flag are part of that parcel, so a rebuilt job
 * starts from the stored position and keeps an existing table. Any throwable cancels the job
 * instead of retrying it.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.app.Database;
import com.ec.rpc.core.db.SearchDbHandler;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.IndexJobEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.util.FileUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCIndexDataJob extends Job implements Parcelable {

    String model;
    String path;
    SearchDbHandler jsonDbHandler;
    JSONArray columns_to_index;
    String TAG = "RPCIndexDataJob";

    /**
     * Holds -1 while the table still has to be dropped and recreated before the first insert, and
     * 0 once this job has done so. It is a byte so it can travel through Parcel.writeByte.
     */
    byte isTableCreated = -1;

    /**
     * Index of the next array element to insert; elements below it are already in the table.
     */
    int index_to_start = 0;

    public static final Parcelable.Creator<RPCIndexDataJob> CREATOR = new Parcelable.Creator<RPCIndexDataJob>() {
        public RPCIndexDataJob createFromParcel(Parcel in) {
            return new RPCIndexDataJob(in);
        }

        public RPCIndexDataJob[] newArray(int size) {
            return new RPCIndexDataJob[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them: model, path, column list as JSON
     * text, start index, table flag. If the column text fails to parse, the start index and flag
     * are never read and stay at 0 and -1.
     */
    RPCIndexDataJob(Parcel in) {
        super(new Params(1).persist());
        Logger.log(TAG + "Reading from sql db");
        try {
            model = in.readString();
            path = in.readString();
            columns_to_index = new JSONArray(in.readString());
            index_to_start = in.readInt();
            isTableCreated = in.readByte();
        } catch (JSONException e) {
        }
    }

    /**
     * A new job starts at element 0 with the flag at -1, so its first run drops and recreates the
     * table.
     */
    public RPCIndexDataJob(String model, String path, JSONArray columns_to_index) {
        super(new Params(1).persist());
        this.model = model;
        this.path = path;
        this.columns_to_index = columns_to_index;
        this.isTableCreated = -1;
        this.index_to_start = 0;
    }

    @Override
    public void onAdded() {
        AppEventDispatcher.notify(new IndexJobEvent(model, IndexJobEvent.STATUS.QUEUED));
    }

    @Override
    public void onRun() throws Throwable {
        // check if file exist or not
        JSONObject res = null;
        // A missing file ends the run normally with an error event, so no throwable reaches
        // shouldReRunOnThrowable.
        if (FileUtils.isExits(path)) {
            AppEventDispatcher.notify(new IndexJobEvent(model, IndexJobEvent.STATUS.INPROGRESS));
            Logger.log("Search: started index job for model " + model);

            jsonDbHandler = Database.getSearchDbHandler();


            String response = FileUtils.readFile(path);
            JSONArray responseJsonArray = null;

            // The whole file must be one JSON array; a parse error leaves onRun and cancels the
            // job.
            responseJsonArray = new JSONArray(response);

            long id = -1;
            // For example, with 5 elements and index_to_start 2, elements 2, 3 and 4 are inserted
            // and index_to_start ends at 5.
            for (int i = index_to_start; i < responseJsonArray.length(); i++) {
                res = responseJsonArray.getJSONObject(i);
                // create the table first time
                if (isTableCreated < 0) {
                    // The old table is dropped and a new one is created from the first processed
                    // row's filtered columns, so that row decides the table's schema.
                    jsonDbHandler.delete("fts_" + model);
                    jsonDbHandler.create("fts_" + model, getFilterData(res));
                    isTableCreated = 0;

                }

                id = jsonDbHandler.insert("fts_" + model, getFilterData(res));
                Logger.log("Insert id : " + id);

                // update the index ie index_to_start
                index_to_start = i + 1;
            }
            AppEventDispatcher.notify(new IndexJobEvent(model, IndexJobEvent.STATUS.COMPLETED));
            Logger.log("Search: indexing is completed " + model);

        } else {
            AppEventDispatcher.notify(new IndexJobEvent(model, IndexJobEvent.STATUS.ERROR));
            Logger.log("Data is not downloaded yet so not able to index.");
        }


    }

    /**
     * Builds an object holding only the listed columns that the row has, in list order. For
     * example, columns ["title","body"] and row {"title":"A","x":1} give {"title":"A"}. An empty
     * column list gives an empty object.
     */
    private JSONObject getFilterData(JSONObject data) throws Throwable {
        String column = null;
        JSONObject filterBasedOnColumn = new JSONObject();
        for (int i = 0; i < columns_to_index.length(); i++) {
            column = columns_to_index.getString(i);
            if (data.has(column)) {
                filterBasedOnColumn.put(column, data.get(column));
            }

        }
        return filterBasedOnColumn;
    }

    @Override
    protected void onCancel() {
        AppEventDispatcher.notify(new IndexJobEvent(model, IndexJobEvent.STATUS.ERROR));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retries: any throwable cancels the job, and onCancel then sends the error event.
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(model);
        parcel.writeString(path);
        // The column list goes out as JSON text because Parcel has no JSONArray writer; the
        // constructor parses it back.
        parcel.writeString(columns_to_index.toString());
        parcel.writeInt(index_to_start);
        parcel.writeByte(isTableCreated);
    }
}
