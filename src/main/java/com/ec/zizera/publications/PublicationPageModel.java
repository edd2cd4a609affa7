/*
 * Page download model that adds a JSON array of item paths to the base model's fields. It is built
 * either from page JSON or from a Parcel, and the item array travels as JSON text because
 * JSONArray is not Parcelable.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * One download module
 * </p>
 */

class PublicationPageModel extends PublicationBaseModel implements Parcelable {
    private JSONArray items;

    public PublicationPageModel(JSONObject data, String baseUrl, String parentID) {
        super(data, baseUrl, parentID);

        try {
            // If the "items" key is missing or is not an array, the exception is swallowed and
            // items stays null.
            items = data.getJSONArray(KEYS.ITEMS);
        } catch (JSONException e) {
        }
        this.baseUrl = baseUrl;
        this.parentID = parentID;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: items text, parentID, id,
     * baseUrl, path. A null items string becomes null items.
     */
    PublicationPageModel(Parcel in) {
        try {
            String itemsJson = in.readString();
            items = itemsJson == null ? null : new JSONArray(itemsJson);
        } catch (JSONException e) {

        }
        parentID = in.readString();
        id = in.readString();
        baseUrl = in.readString();
        path = in.readString();
    }

    public JSONArray getItems() {
        return items;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Null items is written as a null string so the Parcel constructor can restore it as null.
        parcel.writeString(items == null ? null : items.toString());
        parcel.writeString(parentID);
        parcel.writeString(id);
        parcel.writeString(baseUrl);
        parcel.writeString(path);
    }

    public static final Parcelable.Creator<PublicationPageModel> CREATOR
            = new Parcelable.Creator<PublicationPageModel>() {
        @Override
        public PublicationPageModel createFromParcel(Parcel in) {
            return new PublicationPageModel(in);
        }

        @Override
        public PublicationPageModel[] newArray(int size) {
            return new PublicationPageModel[size];
        }
    };

    public interface KEYS {
        String ITEMS = "items";
    }
}
