package com.zalsavel.payments.android.sdk.health

import android.content.Context
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State

internal interface ManualAppEvents {

    companion object {
        /**
         * The preferences file name must stay the same, or events already stored by the repository
         * are no longer read.
         */
        fun create(context: Context, userConfig: State<UserConfig>, healthMonitor: HealthMonitor): ManualAppEvents {
            val sharedPreferences = context.getSharedPreferences(
                "zalsaVel-SDK-Manual-App-Events",
                Context.MODE_PRIVATE
            )
            val repository = ManualAppEventsRepositoryImpl(sharedPreferences)

            return ManualAppEventsImpl(
                userConfig = userConfig,
                healthMonitor = healthMonitor,
                repository = repository
            )
        }
    }

    fun start()
}
