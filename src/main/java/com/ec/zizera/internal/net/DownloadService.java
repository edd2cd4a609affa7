/*
 * Android service that takes a Parcelable Job from the start intent's "job" extra and queues it in
 * the background on the job manager named by the optional "job_id" extra, or on the default one.
 * It does no work itself and cannot be bound.
 */
package com.ec.zizera.internal.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.path.android.jobqueue.Job;

public final class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing "job" extra yields null, and the start request is then only logged.
		Job job = (Job) intent.getParcelableExtra("job");
		Logger.log("Inside onStartCommand::: " + job);
		if (job != null) {
			Logger.log("Adding job " + job + " , " + job.isPersistent());

			String jobId = intent.getStringExtra("job_id");

			if (jobId != null) {
				ZizeraJobManager.getJobManager(jobId).addJobInBackground(job);
			} else {
				ZizeraJobManager.getDefaultJobManager().addJobInBackground(job);
			}

		}

		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redeliver this intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.log("Inside onDestroy() of DownloadService");
		super.onDestroy();
	}

}
