/*
 * Declares a tag-keyed store of JSON events, and a factory that backs it with an events directory
 * under the app's files directory and the platform clock.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.util.clock
import android.content.Context
import com.zalsavel.android.commons.util.Platform
import org.json.JSONObject
import java.io.File

interface EventStorage {
    fun delete(path: String)
    fun put(tag: String, json: JSONObject, limit: Int): Boolean
    fun query(tag: String): Pair<String, List<JSONObject>>

    companion object {
        // File(parent, "/events") resolves to a child of filesDir despite the leading slash.
        fun create(context: Context): EventStorage = EventStorageImpl(File(context.filesDir, "/events"), Platform.clock)
    }
}
