/*
 * Puts boot-relative and wall-clock time readings behind one interface.
 */
package com.zalsavel.android.commons.util

interface PlatformClock {
    val timeSinceBoot: Long

    val timeSinceBootInNanos: Long

    val uptimeSinceBoot: Long

    val currentWallTime: Long
}
