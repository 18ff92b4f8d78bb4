/*
 * Runs scheduled analytics jobs. Each job watches the shared manager's state and starts
 * dispatching only if the first state it sees is Ready. A later Ready state makes it call
 * jobFinished, asking to be rescheduled. The jobs list is guarded by its own lock, and every job
 * in it is stopped when the service is destroyed.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobParameters
import android.app.job.JobService

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log

internal class AnalyticsJobService : JobService() {

    private val jobs = mutableListOf<Job>()

    override fun onDestroy() {
        synchronized(jobs) {
            super.onDestroy()

            jobs.forEach { it.stop() }
        }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            Job(params, AnalyticsManager.getInstance(this)).apply {
                start()
                jobs.add(this)
            }
        }
        // Returning true keeps the job running in the background until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            jobs.filter { it.params.jobId == params.jobId }.forEach {
                it.stop()
            }
        }
        // Returning true asks the system to reschedule the job.
        return true
    }

    inner class Job(val params: JobParameters, internal val analyticsManager: AnalyticsManager) {
        internal var isInitial = true

        // The first Ready state starts dispatching; a later Ready state means dispatching is done.
        private val dispatcherObserver = object : StateObserver<AnalyticsManager.State> {
            override fun onNext(state: AnalyticsManager.State) {
                val isReady = state is AnalyticsManager.State.Ready
                if (isReady && isInitial) {
                    analyticsManager.startDispatching()
                }
                if (isReady && !isInitial) {
                    jobFinished(params, true)
                }

                // This flag is cleared after the first state of any kind. If that first state is
                // Working, this job never calls startDispatching.
                isInitial = false
            }
        }

        fun start() {
            Log.Analytics.d("Starting Job with jobId ${params.jobId}")
            analyticsManager.state.addObserver(this.dispatcherObserver)
        }

        fun stop() {
            Log.Analytics.d("Stopping Job with jobId ${params.jobId}")
            analyticsManager.state.removeObserver(this.dispatcherObserver)
        }
    }
}
