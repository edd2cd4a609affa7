/*
 * Converts jobs to and from byte arrays for the SQLite job queue by writing them as Android
 * Parcels. serialize marshals the job as a Parcelable, and deserialize rebuilds it with the
 * Parcelable.Creator passed to the constructor, so that creator decides which type is read back.
 */
package com.ec.zizera.internal.jobs.serializer;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.util.ParcelableUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

import java.io.IOException;

/**
 * This class implements JobSerializer and does custom kind of serialization for Jobs using Parcels
 */
public class JobQueueSerializer implements SqliteJobQueue.JobSerializer {

	Parcelable.Creator	creator;

	public JobQueueSerializer(Parcelable.Creator creator) {
		this.creator = creator;
	}

	/**
	 * Restores a Parcel from the bytes and lets the creator read the job from it; the finally
	 * block recycles the parcel even if reading throws.
	 */
	public static <T extends Job> T unmarshall(byte[] data, Parcelable.Creator<T> creator) {
		Parcel parcel = ParcelableUtils.unmarshall(data);
		try {
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	@Override
	public byte[] serialize(Object object) throws IOException {
		// An object that is not Parcelable fails here with a ClassCastException before any bytes
		// are written.
		return ParcelableUtils.marshall((Parcelable) object);
	}

	@Override
	public <T extends Job> T deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		// The cast to T is unchecked, so a creator producing another Job type only fails where the
		// caller uses the result.
		return (T) unmarshall(bytes, creator);
	}

}
