package com.ec.rpc.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a parcelable into bytes and back into a parcel (for storing jobs).
 */
public final class ParcelableUtils {

	private ParcelableUtils() {
	}

	public static byte[] marshall(Parcelable parcelable) {
		Parcel parcel = Parcel.obtain();
		try {
			parcelable.writeToParcel(parcel, 0);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	/** A parcel holding the bytes, positioned at its start; the caller recycles it. */
	public static Parcel unmarshall(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		return parcel;
	}
}
