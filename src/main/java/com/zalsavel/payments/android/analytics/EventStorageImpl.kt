package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.util.PlatformClock
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Events of a tag are appended, one JSON per line, to the tag's current batch file; query hands
 * out the oldest batch (its path and events), which delete removes once it is sent. A tag keeps at
 * most `limit` events per batch; a full batch starts a new file.
 */
internal class EventStorageImpl(private val dir: File, private val clock: PlatformClock) : EventStorage {

    private fun batches(tag: String): List<File> =
        File(dir, tag).listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()

    @Synchronized
    override fun put(tag: String, json: JSONObject, limit: Int): Boolean {
        val tagDir = File(dir, tag).apply { mkdirs() }
        // Counts by reading the whole last file; a batch that holds limit lines gets no more.
        val current = batches(tag).lastOrNull()?.takeIf { file -> file.readLines().size < limit }
            ?: File(tagDir, "%020d".format(clock.currentWallTime))
        return try {
            current.appendText(json.toString() + "\n")
            true
        } catch (e: java.io.IOException) {
            false
        }
    }

    @Synchronized
    override fun query(tag: String): Pair<String, List<JSONObject>> {
        // An empty path means no batch; delete ignores it.
        val batch = batches(tag).firstOrNull() ?: return "" to emptyList()
        // Lines that are not valid JSON are skipped, not reported.
        val events = batch.readLines().mapNotNull {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
        return batch.path to events
    }

    @Synchronized
    override fun delete(path: String) {
        if (path.isNotEmpty()) File(path).delete()
    }
}
