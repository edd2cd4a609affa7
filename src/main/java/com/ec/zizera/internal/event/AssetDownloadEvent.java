/*
 * Describes one asset download: its id, download state, asset type, destination, error code,
 * component type and message. It can be passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order. Enums
 * travel as ordinal ints and are rebuilt with values()[ordinal].
 */
package com.ec.zizera.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.download.DownloadState;

public class AssetDownloadEvent implements Parcelable {

    public enum Type {
        CONFIG,
        IMAGES,
        VIDEOS,
        ZIP,
        TRANSLATIONS
    }

    private String mDownloadID;
    private String mComponentType;
    /**
     * Defaults are INITIALISED and IMAGES. Both fields must be non-null when writeToParcel runs,
     * since it calls ordinal() on them.
     */
    private DownloadState mStatus = DownloadState.INITIALISED;
    private Type mAssetType = Type.IMAGES;

    private String mDestination;
    private int errorCode = 0;
    private String message;

    public AssetDownloadEvent(String id) {
        mDownloadID = id;
    }

    public AssetDownloadEvent(String id, DownloadState status) {
        mDownloadID = id;
        mStatus = status;
    }

    public AssetDownloadEvent(String id, DownloadState status, String message) {
        mDownloadID = id;
        mStatus = status;
        this.message = message;
    }

    private AssetDownloadEvent(Parcel in) {
        mDownloadID = in.readString();
        // Reordering the constants of DownloadState or Type changes what a written ordinal maps
        // to, so writer and reader need the same enum definitions.
        mStatus = DownloadState.values()[in.readInt()];
        mAssetType = Type.values()[in.readInt()];
        mDestination = in.readString();
        errorCode = in.readInt();
        mComponentType = in.readString();
    }

    /**
     * Android uses this to rebuild events from a Parcel; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<AssetDownloadEvent> CREATOR = new Creator<AssetDownloadEvent>() {
        @Override
        public AssetDownloadEvent createFromParcel(Parcel in) {
            return new AssetDownloadEvent(in);
        }

        @Override
        public AssetDownloadEvent[] newArray(int size) {
            return new AssetDownloadEvent[size];
        }
    };

    public String getDownloadID() {
        return mDownloadID;
    }

    public DownloadState getStatus() {
        return mStatus;
    }

    public void setStatus(DownloadState pStatus) {
        mStatus = pStatus;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public void setComponentType(String pCType) {
        mComponentType = pCType;
    }

    public Type getAssetType() {
        return mAssetType;
    }

    public void setAssetType(Type pAssetType) {
        mAssetType = pAssetType;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: id, status, asset type, destination, error
        // code, component type.
        dest.writeString(mDownloadID);
        dest.writeInt(mStatus.ordinal());
        dest.writeInt(mAssetType.ordinal());
        dest.writeString(mDestination);
        dest.writeInt(errorCode);
        dest.writeString(mComponentType);
    }
}
