package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DecryptedResponseContainer

/**
 * Counts unparsable responses per reader tag and, when that reader later becomes ready after such
 * failures, logs a health error saying it could not recover.
 */
internal object DatecsV2CrashHub {
    private val logger = Log.datecsReaderV2Transport

    /**
     * Maps a tag to its failure count since that tag was last ready.
     */
    private val map = mutableMapOf<String, Int>()

    fun onArrayIndexOutOfBoundsException(tag: String, container: DecryptedResponseContainer?) {
        map[tag] = (map[tag] ?: 0) + 1
        logger.e(
            "DatecsV2CrashHub:onArrayIndexOutOfBoundsException",
            HealthMonitorException(
                "DatecsV2CrashHub:onArrayIndexOutOfBoundsException",
                "Received not parsable command\ndata=$container"
            )
        )
    }

    fun onReaderReady(tag: String) {
        // A tag with no failures logs nothing; otherwise its count is cleared, so the next ready
        // state reports only new failures.
        if ((map[tag] ?: 0) == 0) return
        map.remove(tag)
        logger.e(
            "DatecsV2CrashHub:onReaderReady",
            HealthMonitorException("DatecsV2CrashHub:onReaderReady", "Reader could not recover from restarting")
        )
    }
}
