/*
 * Persistent job that copies records from a JSON array file into a full-text search table named
 * fts_ plus the model. Each record is reduced to the configured columns before it is inserted. The
 * table is dropped and recreated from the first record handled. Progress (the next index and
 * whether the table exists) is written to and read from a Parcel, so a job rebuilt from storage
 * continues where it left off instead of starting over.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraIndexDataJob extends Job implements Parcelable {
    String TAG = "ZizeraIndexDataJob";

    String path;
    JSONArray columns_to_index;
    SearchDbHandler jsonDbHandler;
    String model;
    /**
     * -1 means the table has not yet been recreated by this job; set to 0 once it has.
     */
    byte isTableCreated = -1;
    /**
     * Index of the next array element to insert; advanced after each insert returns.
     */
    int index_to_start = 0;

    public ZizeraIndexDataJob(String model,String path, JSONArray columns_to_index) {
        super(new Params(1).persist());
        this.model=model;
        this.path=path;
        this.columns_to_index=columns_to_index;
        isTableCreated = -1;
        index_to_start = 0;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // If the file is missing, the job ends normally without indexing, so nothing reruns it.
        if (FileUtils.isExits(path)) {
            Logger.log("Search: started index job for model "+model);
            jsonDbHandler = Database.getSearchDbHandler();
            String response = FileUtils.readFile(path);
            JSONArray responseJsonArray = new JSONArray(response);
            for (int i = index_to_start; i < responseJsonArray.length(); i++) {
                JSONObject res = responseJsonArray.getJSONObject(i);
                // The table's columns come from the filtered fields of the first record handled,
                // so a column that record lacks is not in the table.
                if (isTableCreated < 0) {
                    jsonDbHandler.delete("fts_" + model);
                    jsonDbHandler.create("fts_" + model, getFilterData(res));
                    isTableCreated = 0;
                }
                long id = jsonDbHandler.insert("fts_" + model, getFilterData(res));
                Logger.log("Insert id : " + id);
                // Set only after insert returns, so an exception leaves it on the failed element:
                // with 3 elements failing at index 1, it stays 1.
                index_to_start = i + 1;
            }
            Logger.log("Search: indexing is completed "+model);
        } else {
            Logger.log("Data is not downloaded yet so not able to index.");
        }
    }

    /**
     * Keeps only listed columns present in the record: with columns ["title","body"] and record
     * {"title":"A","id":5} it returns {"title":"A"}.
     */
    private JSONObject getFilterData(JSONObject data) throws Throwable {
        JSONObject filterBasedOnColumn = new JSONObject();
        for (int i = 0; i < columns_to_index.length(); i++) {
            String column = columns_to_index.getString(i);
            if (data.has(column)) {
                filterBasedOnColumn.put(column, data.get(column));
            }
        }
        return filterBasedOnColumn;
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any failure cancels the job instead of retrying.
        return RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these five values back in exactly this order.
        parcel.writeString(model);
        parcel.writeString(path);
        parcel.writeString(columns_to_index.toString());
        parcel.writeInt(index_to_start);
        parcel.writeByte(isTableCreated);
    }

    public static final Creator<ZizeraIndexDataJob> CREATOR = new Creator<ZizeraIndexDataJob>() {
        @Override
        public ZizeraIndexDataJob createFromParcel(Parcel in) {
            return new ZizeraIndexDataJob(in);
        }

        @Override
        public ZizeraIndexDataJob[] newArray(int size) {
            return new ZizeraIndexDataJob[size];
        }
    };

    ZizeraIndexDataJob(Parcel in) {
        super(new Params(1).persist());
        Logger.log(TAG + "Reading from sql db");
        // If the stored column list fails to parse, columns_to_index stays null, and the index and
        // flag keep their initial values of 0 and -1.
        try {
            this.model = in.readString();
            this.path = in.readString();
            this.columns_to_index = new JSONArray(in.readString());
            this.index_to_start = in.readInt();
            this.isTableCreated = in.readByte();
        } catch (JSONException e) {
        }
    }
}
