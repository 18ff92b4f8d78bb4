/*
 * Runs a started service that, for each start command, schedules a Scheduler with the intent's
 * interval and starts a Job that watches AnalyticsManager state. Each Job starts dispatching on
 * the first state it sees if that state is Ready, and stops the service for its startId on a later
 * Ready. Jobs are kept in a shared list so that onDestroy can remove every observer.
 */
package com.zalsavel.payments.android.analytics

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log

import java.util.concurrent.TimeUnit

class AnalyticsService : Service() {
    private val jobs: MutableList<Job> = mutableListOf()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let { onHandleIntent(it, startId) }
        // If the process is killed before stopSelf(startId), the system restarts the service and
        // redelivers the last intent.
        return START_REDELIVER_INTENT
    }

    /**
     * Stops every job while holding the lock on the job list.
     */
    override fun onDestroy() {
        synchronized(jobs) {
            super.onDestroy()
            jobs.forEach { job -> job.stop() }
        }
    }

    private fun onHandleIntent(intent: Intent, startId: Int) {
        val intervalMs = intent.getLongExtra("KEY_EXTRA_INTERVAL_MS", -1)
        // The default -1 is also the missing-value marker, so an interval of exactly -1 is
        // rejected too.
        if (intervalMs == -1L) throw AssertionError("Missing value on key KEY_EXTRA_INTERVAL_MS")

        Scheduler.create(this, intervalMs, TimeUnit.MILLISECONDS).schedule()

        Job(startId = startId, analyticsManager = AnalyticsManager.getInstance(this)).run {
            start()
            jobs.add(this)
        }
    }

    inner class Job(val startId: Int, val analyticsManager: AnalyticsManager) {
        /**
         * Only the first state delivered can start dispatching: a first Ready starts it and any
         * later Ready stops the service, while a first non-Ready means this job never starts
         * dispatching.
         */
        var isInitial: Boolean = true

        private val dispatcherObserver = StateObserver<AnalyticsManager.State> { state ->
            val ready = (state is AnalyticsManager.State.Ready)
            if (ready && isInitial) {
                analyticsManager.startDispatching()
            }
            if (ready && !isInitial) {
                stopSelf(startId)
            }
            isInitial = false
        }

        fun start() {
            Log.analytics.d("Starting Job with startId $startId")
            analyticsManager.state.addObserver(dispatcherObserver)
        }

        fun stop() {
            Log.analytics.d("Stopping Job with startId $startId")
            analyticsManager.state.removeObserver(dispatcherObserver)
        }
    }
}
