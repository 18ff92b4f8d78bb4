/*
 * Location info that can be started and stopped; invoking the companion with a Context returns one
 * process-wide instance.
 */
package com.zalsavel.payments.android.core

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform

interface LocationInfoController : LocationInfo {
    fun start()
    fun stop()

    companion object : (Context) -> LocationInfoController {
        @Volatile
        private var instance: LocationInfoController? = null

        override fun invoke(context: Context): LocationInfoController =
            instance ?: synchronized(LocationInfoController) {
                instance ?: LocationInfoImpl(
                    context.applicationContext,
                    Platform,
                    EventsLoop.background
                ).also { instance = it }
            }
    }
}
