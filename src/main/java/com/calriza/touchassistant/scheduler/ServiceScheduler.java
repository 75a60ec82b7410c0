/*
 * Job service that runs JobServiceHelper.runScheduledJob synchronously for each job; returning
 * false from both callbacks marks the job finished and asks for no reschedule.
 */
package com.calriza.touchassistant.scheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

import helpers.JobServiceHelper;

public class ServiceScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        JobServiceHelper.runScheduledJob(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
