/*
 * Lets the SQLite-backed job queue store jobs as Parcel bytes: serialize marshals a job that must
 * be Parcelable, and deserialize rebuilds it with the one creator given at construction. Every
 * stored job is therefore read back through that single creator.
 */
package com.ec.rpc.core.jobs.serializer;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.util.ParcelableUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

import java.io.IOException;

public class JobQueueSerializer implements SqliteJobQueue.JobSerializer {
	Parcelable.Creator creator;

	public JobQueueSerializer(Parcelable.Creator creat) {
		this.creator = creat;
	}

	@Override
	public byte[] serialize(Object object) throws IOException {
		return ParcelableUtils.marshall((Parcelable) object);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Job> T deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		return (T) unmarshall(bytes, creator);
	}
 
	public static <T extends Job> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
		Parcel parcel = ParcelableUtils.unmarshall(bytes);

		try {
			return creator.createFromParcel(parcel);
		} finally {
			// Recycled even if createFromParcel throws, so the parcel is always handed back.
			parcel.recycle();
		}
	}
}
