package com.ec.rpc.core.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;

/**
 * Receives jobs through start intents and hands them to a job manager. The "job" and "job_id"
 * extras must match the keys RPCDownloadManager.addJob writes.
 */
public final class DownloadService extends Service {

	/**
	 * Binding is not supported; jobs are passed in through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Jobs with an id go to their own job manager, the rest to the default one
		Job job = intent.getParcelableExtra("job");
		Logger.log("Inside onStartCommand::: " + job);
		if (job != null) {
			Logger.log("Adding job " + job + " , " + job.isPersistent());
			final String ID = intent.getStringExtra("job_id");
			if (ID != null) {
				final JobManager mgr = RPCJobManager.getJobManager(ID);
				mgr.addJobInBackground(job);
			} else {
				JobManager manager = RPCJobManager.getDefaultJobManager();
				manager.addJobInBackground(job);
			}
		}
		// The service is not restarted after its process is killed. Jobs only arrive again through
		// new start intents.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.log("Inside onDestroy() of DownloadService");
		super.onDestroy();
	}

	public DownloadService() {
		super();
	}

}
