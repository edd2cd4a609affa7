/*
 * Holds the settings a job manager is built from: a load factor, an optional SqliteJobQueue
 * serializer, a job type and a consumer count. All of them are fixed at construction and read back
 * through getters. Constructors that take no consumer count derive it from the available core
 * count. Constructors that omit other values leave the field defaults in place.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.util.SystemUtils;
import com.path.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

public class JobManagerConfig {
    /**
     * Stays 1 for the constructors that take no loadfactor argument.
     */
    private int mLoadfactor = 1;
    private SqliteJobQueue.JobSerializer mSerializer;

    /**
     * Every constructor overwrites this, either with the passed value or with one derived from the
     * core count.
     */
    int maxConsumerCount = 1; // 1 Consumer by default

    /**
     * Stays DEFAULT when the constructor takes no jobtype.
     */
    ZizeraJobManager.JOBTYPE jobtype = ZizeraJobManager.JOBTYPE.DEFAULT;

    public JobManagerConfig(int loadfactor) {
        mLoadfactor = loadfactor;

        // Leaves one core free when there is more than one: 4 cores give 3 consumers, while a
        // single core still gives 1 consumer rather than 0.
        this.maxConsumerCount =SystemUtils.getMaxNumberofAvailableCores()>1?
                SystemUtils.getMaxNumberofAvailableCores()-1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, ZizeraJobManager.JOBTYPE jobtype) {
        mLoadfactor = loadfactor;
        this.jobtype=jobtype;

        this.maxConsumerCount =SystemUtils.getMaxNumberofAvailableCores()>1?
                SystemUtils.getMaxNumberofAvailableCores()-1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer) {
        mLoadfactor = loadfactor;
        mSerializer = serializer;
        this.maxConsumerCount =SystemUtils.getMaxNumberofAvailableCores()>1?
                SystemUtils.getMaxNumberofAvailableCores()-1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer,int maxConsumerCount) {
        mLoadfactor = loadfactor;
        mSerializer = serializer;
        this.maxConsumerCount =maxConsumerCount;
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype) {
        mLoadfactor = loadfactor;
        mSerializer = serializer;
        this.jobtype=jobtype;

        this.maxConsumerCount =SystemUtils.getMaxNumberofAvailableCores()>1?
                SystemUtils.getMaxNumberofAvailableCores()-1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype, int maxConsumerCount) {
        mLoadfactor = loadfactor;
        mSerializer = serializer;
        this.jobtype=jobtype;

        this.maxConsumerCount =maxConsumerCount;
    }

    /**
     * Here and in the next constructor the loadfactor keeps its default of 1.
     */
    public JobManagerConfig( SqliteJobQueue.JobSerializer serializer,int maxConsumerCount) {
        mSerializer = serializer;
        this.maxConsumerCount =maxConsumerCount;
    }

    public JobManagerConfig(SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype,int maxConsumerCount) {
        mSerializer = serializer;
        this.jobtype=jobtype;
        this.maxConsumerCount =maxConsumerCount;
    }

    public int getConsumerCount() {
        return maxConsumerCount;
    }

    public int getLoadfactor() {
        return mLoadfactor;
    }

    public SqliteJobQueue.JobSerializer getSerializer() {
        return mSerializer;
    }

    public ZizeraJobManager.JOBTYPE getJobtype() {
        return jobtype;
    }
}
