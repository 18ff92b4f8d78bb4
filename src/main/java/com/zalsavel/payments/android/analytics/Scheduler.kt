package com.zalsavel.payments.android.analytics

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * Schedules the analytics job that sends the stored events: every interval, or once at once for
 * an interval of 0. Sending waits for a network; a roaming one only when roaming is allowed.
 */
interface Scheduler {
    fun schedule()

    companion object {
        private const val JOB_ID = 0x5A1A

        fun create(context: Context, interval: Long, unit: TimeUnit, allowRoaming: Boolean = false): Scheduler = object : Scheduler {
            override fun schedule() {
                val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
                val intervalMs = unit.toMillis(interval)
                val job = JobInfo.Builder(JOB_ID, ComponentName(context, AnalyticsJobService::class.java))
                    .setRequiredNetworkType(if (allowRoaming) JobInfo.NETWORK_TYPE_ANY else JobInfo.NETWORK_TYPE_NOT_ROAMING)
                    .apply { if (intervalMs > 0) setPeriodic(intervalMs) }
                    .build()
                // A pending job of the same kind is kept, so events dispatched in a row schedule one job.
                if (scheduler.allPendingJobs.none { it.id == JOB_ID && it.intervalMillis == job.intervalMillis }) {
                    scheduler.schedule(job)
                }
            }
        }
    }
}
