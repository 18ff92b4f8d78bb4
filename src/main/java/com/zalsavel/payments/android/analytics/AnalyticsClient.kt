package com.zalsavel.payments.android.analytics

import org.json.JSONObject

/**
 * Sends the stored events of one tag to its tracking service.
 */
interface AnalyticsClient {
    /**
     * Dispatcher queries the storage by this tag.
     */
    val tag: String

    /**
     * Sends one batch; the callback tells whether the service took it (then the batch is deleted).
     */
    fun send(events: List<JSONObject>, callback: (Boolean) -> Unit)
}
