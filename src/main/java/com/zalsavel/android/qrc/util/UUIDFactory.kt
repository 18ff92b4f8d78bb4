package com.zalsavel.android.qrc.util

import java.security.SecureRandom
import java.util.UUID

/**
 * Makes time-based (version 1) UUIDs, so ids sort by when they were made: 100 ns ticks since
 * 1582-10-15, a random clock sequence and a random node with the multicast bit set.
 */
object UUIDFactory {

    private const val GREGORIAN_OFFSET = 0x01B21DD213814000L
    private val random = SecureRandom()
    private val node = (random.nextLong() and 0xFFFFFFFFFFFFL) or 0x010000000000L
    private val clockSequence = random.nextInt(0x4000).toLong()
    private var lastTime = 0L

    @Synchronized
    fun createUUID1(): UUID {
        // Milliseconds times 10,000 gives 100 ns ticks; only the bump below fills the last four
        // digits.
        var time = System.currentTimeMillis() * 10_000 + GREGORIAN_OFFSET
        // Two ids in the same tick still differ.
        if (time <= lastTime) time = lastTime + 1
        lastTime = time
        val timeLow = time and 0xFFFFFFFFL
        val timeMid = (time ushr 32) and 0xFFFFL
        val timeHigh = (time ushr 48) and 0x0FFFL
        // 0x1000 puts version 1 in the top four bits of the time-high field.
        val most = (timeLow shl 32) or (timeMid shl 16) or 0x1000L or timeHigh
        // 0x8000 sets the variant bits above the 14-bit clock sequence (always below 0x4000).
        val least = (0x8000L or clockSequence) shl 48 or node
        return UUID(most, least)
    }
}
