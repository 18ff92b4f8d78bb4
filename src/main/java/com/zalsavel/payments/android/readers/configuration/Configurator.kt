/*
 * Helpers for reader configuration: they map each reader model to its configuration endpoint path,
 * say whether configuration may be skipped, decide whether a cached configuration can be reused,
 * and provide a shared log channel.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.concurrent.TimeUnit

private const val URL_DATECS_CONFIG = "datecs/config"

/**
 * One day is 86,400,000 ms; with timestamp 1000, a check at 86,400,999 still passes and one at
 * 86,401,000 fails, and any currentTime earlier than the timestamp also fails.
 */
private val CONFIGURATION_CACHE_LIFETIME = TimeUnit.DAYS.toMillis(1)

/**
 * The when has no else branch, so adding a model won't compile until it gets a path here.
 */
internal fun ReaderModel.configurationUrl(): String = when (this) {
    ReaderModel.DatecsV1,
    ReaderModel.DatecsV2,
    ReaderModel.DatecsTouchV1 -> URL_DATECS_CONFIG
}

/**
 * True for every current model; a new model must be added here too.
 */
internal val ReaderModel.canSkipConfiguration: Boolean
    get() = when (this) {
        ReaderModel.DatecsV1,
        ReaderModel.DatecsV2,
        ReaderModel.DatecsTouchV1 -> true
    }

// A cached configuration is valid for a limited time and only for the same software and firmware versions
internal fun ReaderConfiguration.isUpToDate(
    currentTime: Long,
    info: ReaderSoftwareInfo
) =
    currentTime >= timestamp
        && currentTime - timestamp < CONFIGURATION_CACHE_LIFETIME
        && info.softwareVersionName == softwareVersion
        && info.firmwareVersion == firmwareVersion

/**
 * Created on first access and then shared by all callers.
 */
internal val Log.Companion.readerConfigurator: Log by lazy {
    Log.get("ReaderConfigurator")
}
