/*
 * Backs PlatformClock with SystemClock: elapsedRealtime counts deep sleep, uptimeMillis pauses
 * during it, and currentWallTime follows the settable system clock.
 */
package com.zalsavel.android.commons.util

import android.os.SystemClock

class PlatformSystemClock : PlatformClock {
    override val timeSinceBoot: Long
        get() = SystemClock.elapsedRealtime()

    override val timeSinceBootInNanos: Long
        get() = SystemClock.elapsedRealtimeNanos()

    override val uptimeSinceBoot: Long
        get() = SystemClock.uptimeMillis()

    override val currentWallTime: Long
        get() = System.currentTimeMillis()
}
