/*
 * Extends the base publication model with a bundle URL, version, association path and force flag
 * parsed from JSON, and makes the whole model Parcelable. The parcel constructor and writeToParcel
 * share one field order, with the base-class fields last. Changing one side without the other
 * scrambles the restored model.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class PublicationBundleModel extends PublicationBaseModel implements Parcelable{
    public interface KEYS{
        String VERSION = "version";
        String BUNDLE = "bundle";
        String ASSOCIATEDTO = "associatedTo";
        String FORCE = "force";
    }

    private String version;
    private String bundleUrl;
    private String associatedTo;
    private boolean force = false;

    /**
     * Uses the base no-argument constructor and fills the base fields directly from the parcel.
     */
    PublicationBundleModel(Parcel in) {
        version = in.readString();
        bundleUrl = in.readString();
        associatedTo = in.readString();
        boolean[] val = new boolean[1];
        // force is stored as a one-element boolean array, matching writeBooleanArray below.
        in.readBooleanArray(val);
        force = val[0];
        parentID = in.readString();
        id = in.readString();
        baseUrl = in.readString();
        path = in.readString();
    }

    public PublicationBundleModel(JSONObject data,String baseUrl, String parentID){
        super(data,baseUrl,parentID);
        try {
            // Without a version key the version is "latest", which then becomes a folder name in
            // the download path.
            if(data.has(KEYS.VERSION)) {
                version = data.getString(KEYS.VERSION);
            } else {
                version = "latest";
            }

            // bundle is required: if it is missing, the exception skips associatedTo and force,
            // which stay null and false.
            bundleUrl = data.getString(KEYS.BUNDLE);

            if(data.has(KEYS.ASSOCIATEDTO)) {
                associatedTo = data.getString(KEYS.ASSOCIATEDTO);
                //associated path always ends with /
                if(!associatedTo.endsWith("/")){
                    associatedTo = associatedTo + "/";
                }
            }

            if(data.has(KEYS.FORCE)) {
                force = data.getBoolean(KEYS.FORCE);
            }

        } catch (JSONException ex) {
            Logger.error(ex);
        }
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public String getAssociatedTo() {
        return associatedTo;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(version);
        parcel.writeString(bundleUrl);
        parcel.writeString(associatedTo);
        parcel.writeBooleanArray(new boolean[]{force});
        parcel.writeString(parentID);
        parcel.writeString(id);
        parcel.writeString(baseUrl);
        parcel.writeString(path);
    }

    public static final Creator<PublicationBundleModel> CREATOR = new Creator<PublicationBundleModel>() {
        @Override
        public PublicationBundleModel createFromParcel(Parcel in) {
            return new PublicationBundleModel(in);
        }

        @Override
        public PublicationBundleModel[] newArray(int size) {
            return new PublicationBundleModel[size];
        }
    };
}
