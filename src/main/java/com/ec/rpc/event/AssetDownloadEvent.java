package com.ec.rpc.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.download.DownloadState;

/**
 * The Model download managers posts this event each time state when a model
 * download changes state like downloading, downloaded/failed etc...
 */
public class AssetDownloadEvent implements Parcelable {

    /** The m download id. */
    private String mDownloadID;

    /** The m status. */
    private DownloadState mStatus = DownloadState.INITIALISED;

    /** The type of asset this status update represents. */
    private Type mAssetType = Type.IMAGES;

    /** The m destination. */
    private String mDestination;

    /**
     * Component type is free text and travels in the parcel after the error code.
     */
    private String mComponentType;

    private int errorCode = 0;

    /**
     * The message is not written to the parcel, so it is null after a parcel round trip.
     */
    private String message;

    /** The asset types. */
    public enum Type {

        CONFIG, IMAGES, VIDEOS, ZIP, TRANSLATIONS
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. Enums travel as ordinals, so reordering or inserting DownloadState or Type
     * constants breaks parcels written earlier.
     */
    private AssetDownloadEvent(Parcel in) {
        mDownloadID = in.readString();
        // An ordinal outside the current enum range throws ArrayIndexOutOfBoundsException.
        mStatus = DownloadState.values()[in.readInt()];
        mAssetType = Type.values()[in.readInt()];
        mDestination = in.readString();
        errorCode = in.readInt();
        mComponentType = in.readString();
    }

    /**
     * Instantiates a new download event.
     *
     * @param downloadID
     *            the model id
     */
    public AssetDownloadEvent(String downloadID) {
        this.mDownloadID = downloadID;
    }

    /**
     * Instantiates a new download event.
     *
     * @param downloadID
     *            the model id
     * @param status
     *            the status
     */
    public AssetDownloadEvent(String downloadID, DownloadState status) {

        this.mDownloadID = downloadID;
        this.mStatus = status;
    }

    /**
     * Instantiates a new download event.
     *
     * @param downloadID
     *            the model id
     * @param status
     *            the status
     * @param message
     *            the message
     */
    public AssetDownloadEvent(String downloadID, DownloadState status, String message) {

        this.mDownloadID = downloadID;
        this.mStatus = status;
        this.message = message;
    }

    /**
     * Gets the download_id.
     *
     * @return the mDownloadID
     */
    public String getDownloadID() {
        return mDownloadID;
    }

    /**
     * @return the {@link DownloadState} of the model
     */
    public DownloadState getStatus() {
        return mStatus;
    }

    /**
     * Sets the model download {@link DownloadState}
     *
     * @param status
     *            the mStatus
     */
    public void setStatus(DownloadState status) {
        this.mStatus = status;
    }

    public void setComponentType(String cType) {
        this.mComponentType = cType;
    }

    public String getComponentType() {
        return this.mComponentType;
    }

    public void setAssetType(Type assetType) {
        this.mAssetType = assetType;
    }

    public Type getAssetType() {
        return mAssetType;
    }

    /**
     * Sets the model destination path
     *
     * @param destination
     *            the mDestination to set
     */
    public void setDestination(String destination) {
        mDestination = destination;
    }

    /**
     * @return path where the model is downloaded
     */
    public String getDestination() {
        return mDestination;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Writes the fields in the order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDownloadID);
        // A null status or asset type throws here, because ordinal() is called on it.
        parcel.writeInt(mStatus.ordinal());
        parcel.writeInt(mAssetType.ordinal());
        parcel.writeString(mDestination);
        parcel.writeInt(errorCode);
        parcel.writeString(mComponentType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Parcelable requires this so Android can rebuild instances from a parcel.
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
}
