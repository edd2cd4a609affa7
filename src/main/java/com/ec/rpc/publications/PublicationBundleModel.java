/*
 * Adds the bundle-specific fields to the base publication model: version, bundle URL, optional
 * associatedTo and the force flag. They are read either from a JSON item or from a Parcel. The
 * JSON constructor defaults version to "latest" and force to false, and it makes associatedTo end
 * with "/". The parcel layout writes the bundle fields first, then parentID, id, baseUrl and path,
 * and both directions must keep that exact order.
 */
package com.ec.rpc.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class PublicationBundleModel extends PublicationBaseModel implements Parcelable {

    private String version;
    private String bundleUrl;
    private String associatedTo;
    private boolean force = false;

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

    PublicationBundleModel(Parcel in) {
        version = in.readString();
        bundleUrl = in.readString();
        associatedTo = in.readString();

        // The boolean travels as a one-element array.
        boolean[] val = new boolean[1];
        in.readBooleanArray(val);
        force = val[0];

        // The base fields are read after the bundle fields, mirroring writeToParcel exactly.
        parentID = in.readString();
        id = in.readString();
        baseUrl = in.readString();
        path = in.readString();
    }

    public PublicationBundleModel(JSONObject data, String baseUrl, String parentID) {
        super(data, baseUrl, parentID);

        try {
            if (data.has(KEYS.VERSION)) {
                this.version = data.getString(KEYS.VERSION);
            } else {
                // Without "version" the bundle lands in a ".../latest/" folder.
                this.version = "latest";
            }
            // "bundle" is required; if it is missing, the exception skips associatedTo and force
            // even when they are present.
            this.bundleUrl = data.getString(KEYS.BUNDLE);
            if (data.has(KEYS.ASSOCIATEDTO)) {
                associatedTo = data.getString(KEYS.ASSOCIATEDTO);
                // For example, "shared/icons" becomes "shared/icons/".
                if (!associatedTo.endsWith("/")) {
                    associatedTo = associatedTo + "/";
                }
            }

            if (data.has(KEYS.FORCE)) {
                force = data.getBoolean(KEYS.FORCE);
            }

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public interface KEYS {
        String VERSION = "version";
        String BUNDLE = "bundle";
        String FORCE = "force";
        String ASSOCIATEDTO = "associatedTo";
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(version);
        parcel.writeString(bundleUrl);
        parcel.writeString(associatedTo);

        boolean[] val = new boolean[1];
        val[0] = force;
        parcel.writeBooleanArray(val);

        parcel.writeString(parentID);
        parcel.writeString(id);
        parcel.writeString(baseUrl);
        parcel.writeString(path);
    }
}
