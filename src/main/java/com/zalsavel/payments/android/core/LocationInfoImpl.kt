/*
 * Tracks whether location is enabled, disabled or denied in a MutableState and answers
 * last-known-location queries. start and stop post to the events loop and keep a reference count.
 * The first start registers for location mode broadcasts and, from Marshmallow, begins a
 * permission poll that reschedules itself every 250 ms; the last stop undoes both. lastKnown
 * prefers a fresh GPS fix, then the network provider's, and if that is missing or older than 30
 * minutes it requests one update and blocks up to three seconds.
 */
package com.zalsavel.payments.android.core

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.util.info
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import java.util.concurrent.TimeUnit

internal class LocationInfoImpl(
    private val context: Context,
    private val platform: Platform,
    private val eventsLoop: EventsLoop
) : BroadcastReceiver(), LocationInfoController {
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    override val state: MutableState<LocationInfo.State> = MutableState.create(getCurrentState())

    /**
     * Only read and changed inside tasks that start and stop post to eventsLoop.
     */
    private var refCount = 0
    /**
     * Holds the last successful result, so lastKnown can still return it when a new lookup yields
     * nothing.
     */
    private var lastKnownLocation: LocationData? = null

    /**
     * Runs as the scheduled task: it refreshes the state and then schedules itself again, so it
     * repeats until stop cancels the tag.
     */
    private fun doCheckPermission() {
        state.update { getCurrentState(it) }
        schedulePermissionCheck()
    }

    /**
     * From Marshmallow, a missing fine-location grant gives Denied before the enabled check runs;
     * on earlier versions only whether location is enabled is checked.
     */
    internal fun getCurrentState(current: LocationInfo.State? = null): LocationInfo.State {
        if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
            return if (isAllowed) {
                if (isEnabled) {
                    LocationInfo.State.Enabled
                } else {
                    LocationInfo.State.Disabled
                }
            } else {
                LocationInfo.State.Denied
            }
        } else {
            return if (isEnabled) {
                LocationInfo.State.Enabled
            } else {
                LocationInfo.State.Disabled
            }
        }
    }

    /**
     * Turns the asynchronous single-update callback into a blocking wait: each callback sets value
     * under monitor and wakes any waiter.
     */
    internal class LocationReceiver(private val clock: PlatformClock) : LocationListener {
        private var value: LocationValue = LocationValue.Empty
        private val monitor = Object()

        sealed class LocationValue {
            object Empty : LocationValue()
            object Disabled : LocationValue()
            class Value(val location: Location) : LocationValue()
        }

        override fun onLocationChanged(location: Location) {
            Log.location.d("Location received $location")
            synchronized(monitor) {
                value = LocationValue.Value(location)
                monitor.notifyAll()
            }
        }

        override fun onProviderDisabled(provider: String) {
            synchronized(monitor) {
                value = LocationValue.Disabled
                monitor.notifyAll()
            }
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        fun waitForResult(timeout: Long): Location? {
            return synchronized(monitor) {
                try {
                    val startTime = clock.timeSinceBoot
                    // Loops while no callback has arrived and less than timeout has passed since
                    // startTime, so a spurious wakeup waits again. A Disabled provider ends the
                    // wait with null, as does an interruption.
                    while (value is LocationValue.Empty && clock.timeSinceBoot - startTime < timeout) {
                        monitor.wait(timeout)
                    }
                    (value as? LocationValue.Value)?.location
                } catch (e: InterruptedException) {
                    null
                }
            }
        }

    }

    private val isAllowed: Boolean
        get() = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED

    /**
     * From Pie the system-wide location switch is read; before that, location counts as enabled if
     * either the network or the GPS provider is on.
     */
    private val isEnabled: Boolean
        get() = if (platform.info.isVersionAtLeast(AndroidVersion.Pie)) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * A fix is stale when its elapsed-realtime stamp is more than 30 minutes behind now; for
     * example, a fix taken 31 minutes ago is treated the same as no fix.
     */
    private fun Location?.isNullOrOutdated(): Boolean = this == null || platform.clock.timeSinceBootInNanos - this.elapsedRealtimeNanos > TimeUnit.MINUTES.toNanos(
        LOCATION_REFRESH_INTERVAL_MIN)

    /**
     * The cache is replaced only when the system lookup returns a value; a null result leaves the
     * previous cache in place, and that is what gets returned.
     */
    override val lastKnown: LocationData? get() = getLastKnownLocationFromSystem()?.let { updated ->
        lastKnownLocation = updated
    }.let { lastKnownLocation }

    private fun getLastKnownLocationFromSystem(): LocationData? {
        try {
            Log.location.d("requesting last known location")
            // A stale or missing GPS fix falls back to the network provider's last fix, whose age
            // is checked only on the next step.
            var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).let { gps ->
                if (gps.isNullOrOutdated()) {
                    null
                } else {
                    gps
                }
            } ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            if (location.isNullOrOutdated()) {
                // If the request times out or fails, the stale location, if there is one, is still
                // used.
                location = requestLocationFromSystem() ?: location
            }

            return location?.let {
                // For example, an accuracy of 12.3456 becomes 1234 and then 12.34.
                LocationData(
                    it.longitude,
                    it.latitude,
                    /* accuracy truncated to two decimal places */
                    (it.accuracy * 100).toInt() / 100.0
                )
            }

        } catch (e: SecurityException) {
            // Thrown when location permission is missing; like the other runtime errors, it makes
            // the method return null.
            Log.location.w("Insufficient permission while getting location", e)
        } catch (e: RuntimeException) {
            Log.location.e("Error while getting location", e)
        }
        return null
    }

    private fun requestLocationFromSystem(): Location? {
        val locationReceiver = LocationReceiver(platform.clock)
        Log.location.d("requesting location from system")
        val criteria = Criteria().apply {
            // Low accuracy with no bearing, speed or cost requirement lets the system choose a
            // cheap provider.
            accuracy = Criteria.ACCURACY_LOW
            isBearingRequired = false
            isSpeedRequired = false
            isCostAllowed = false
        }
        locationManager.requestSingleUpdate(
            criteria,
            locationReceiver,
            Looper.getMainLooper()
        )

        return locationReceiver.waitForResult(LOCATION_WAIT_TIMEOUT_MILLIS)
    }

    private fun schedulePermissionCheck() {
        eventsLoop.schedule(LOCATION_PERMISSION_CHECK_TAG, LOCATION_PERMISSION_CHECK_DELAY_MS, TimeUnit.MILLISECONDS, this::doCheckPermission)
    }

    override fun onReceive(context: Context, intent: Intent) {
        state.update { getCurrentState(it) }
    }

    override fun start() {
        eventsLoop.post {
            refCount++
            if (refCount == 1) {
                state.update { getCurrentState(it) }

                context.registerReceiver(this,
                    IntentFilter(LocationManager.MODE_CHANGED_ACTION)
                )

                if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
                    schedulePermissionCheck()
                }
            }
        }
    }

    override fun stop() {
        eventsLoop.post {
            // A stop with no matching start is ignored, so the count never goes negative and the
            // receiver is not unregistered twice.
            if (refCount == 0) {
                return@post
            }

            refCount--
            if (refCount == 0) {
                context.unregisterReceiver(this)

                if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
                    eventsLoop.cancel(LOCATION_PERMISSION_CHECK_TAG)
                }
            }
        }
    }
}
