package com.ec.rpc.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work of the catalogue screens (downloads of HTML, images, hotspots, ...): the jobs
 * run in order of arrival on at most the given number of threads at once.
 */
public class JobQueue {

	private final ThreadPoolExecutor executor;

	public JobQueue(int maxConcurrent) {
		final AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(maxConcurrent, maxConcurrent, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable, "JobQueue #" + count.incrementAndGet());
						thread.setPriority(Thread.NORM_PRIORITY - 1);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	/** Queues a job; it runs as soon as a thread is free. */
	public void addActiveJobItem(Runnable job) {
		executor.execute(job);
	}
}
