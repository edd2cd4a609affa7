/*
 * Job whose run only reports true to the stored callback; the region and locale codes passed in
 * are kept in fields but not read in this class.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.ui.services.IServiceCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class DownloadDynamicPages extends Job {
    String regionCode;
    String localeCode;
	IServiceCallBack callBack;
    public DownloadDynamicPages(String regionCode,String localeCode,IServiceCallBack callBack) {
        super(new Params(1));
        this.callBack = callBack;
        this.regionCode = regionCode;
        this.localeCode = localeCode;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		callBack.setData(true);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		throwable.printStackTrace();
		// Any throwable cancels the job, and onCancel does nothing, so the callback gets no call
		// on failure.
		return RetryConstraint.CANCEL;
	}
}
