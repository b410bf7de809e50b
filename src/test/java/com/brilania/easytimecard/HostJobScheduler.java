package com.brilania.easytimecard;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part: Robolectric's job scheduler drops the work of an enqueued job; this keeps it, so a
 * test can run the job's service on it as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Static, so it outlives a single test; runAddressJobs in SettingsAlarmTest drains it.
     */
    static final List<JobWorkItem> enqueued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // Recorded before handing on to the superclass, so the work item is kept whatever the
        // superclass does with it.
        enqueued.add(work);
        return super.enqueue(job, work);
    }
}
