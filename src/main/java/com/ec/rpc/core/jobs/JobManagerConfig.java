/*
 * Holds job-manager settings: a load factor, a consumer count, a job type and an optional SQLite
 * job serializer. Overloaded constructors set a subset of these, and any field they omit keeps its
 * default.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.util.SystemUtils;
import com.path.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

public class JobManagerConfig {

	/**
	 * Constructors that take no load factor leave it at 1.
	 */
	private int mLoadfactor = 1;
	int maxConsumerCount = 1;
	RPCJobManager.JOBTYPE jobtype = RPCJobManager.JOBTYPE.DEFAULT;
	/**
	 * Stays null unless a constructor is given a serializer.
	 */
	private SqliteJobQueue.JobSerializer mSerializer;
	public JobManagerConfig(int lf) {
		mLoadfactor = lf;
		// Keeps one core free when there are several: 4 cores give 3 consumers, while 1 core gives
		// 1.
		maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
	}

	public JobManagerConfig(int lf, RPCJobManager.JOBTYPE type) {
		mLoadfactor = lf;
		jobtype = type;
		maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
	}

	public JobManagerConfig(int lf,SqliteJobQueue.JobSerializer serializer) {
		mLoadfactor = lf;
		mSerializer = serializer;
		maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
	}

	/**
	 * Constructors that take a count use it as given, without the core-based calculation.
	 */
	public JobManagerConfig(int lf,SqliteJobQueue.JobSerializer serializer, int count) {
		mLoadfactor = lf;
		mSerializer = serializer;
		maxConsumerCount = count;
	}

	public JobManagerConfig(int lf,SqliteJobQueue.JobSerializer serializer, RPCJobManager.JOBTYPE type) {
		mLoadfactor = lf;
		mSerializer = serializer;
		jobtype = type;
		maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
	}

	public JobManagerConfig(int lf,SqliteJobQueue.JobSerializer serializer, RPCJobManager.JOBTYPE type, int count) {
		mLoadfactor = lf;
		mSerializer = serializer;
		jobtype = type;
		maxConsumerCount = count;
	}

	/**
	 * The load factor keeps its default of 1 and the job type stays DEFAULT.
	 */
	public JobManagerConfig(SqliteJobQueue.JobSerializer serializer, int count) {
		mSerializer = serializer;
		maxConsumerCount = count;
	}

	public JobManagerConfig(SqliteJobQueue.JobSerializer serializer, RPCJobManager.JOBTYPE type, int count) {
		mSerializer = serializer;
		jobtype = type;
		maxConsumerCount = count;
	}

	public int getConsumerCount() {
		return this.maxConsumerCount;
	}

	public int getLoadfactor() {
		return this.mLoadfactor;
	}

	public SqliteJobQueue.JobSerializer getSerializer() {
		return this.mSerializer;
	}

	public RPCJobManager.JOBTYPE getJobtype() {
		return this.jobtype;
	}

}
