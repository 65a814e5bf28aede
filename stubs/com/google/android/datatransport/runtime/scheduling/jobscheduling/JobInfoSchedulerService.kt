// Stand-in for the data transport runtime's job service; it runs no job itself.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {

    /**
     * Returns false and starts no upload, unlike the runtime's service, which returns true.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
}
