/*
 * Marks session strings as elevated, with every call synchronized on the instance. get is false
 * for an unknown session, and remove returns true if the session was present, else null.
 */
package com.zalsavel.android.qrc.ui.refund

import java.util.LinkedHashMap

class ElevationInMemoryStorage {

    private val elevations = LinkedHashMap<String, Boolean>()

    fun add(session: String) = synchronized(this) {
        elevations[session] = true
    }

    fun get(session: String) = synchronized(this) {
        elevations[session] == true
    }

    fun remove(session: String): Boolean? = synchronized(this) {
        elevations.remove(session)
    }

}
