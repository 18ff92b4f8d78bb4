package com.zalsavel.payments.android.sdk.health

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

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

/**
 * Remembers which manual app events (commands the back end puts in the user info, keyed by event
 * id) this device has already carried out.
 */
internal class ManualAppEventsRepositoryImpl(private val preferences: SharedPreferences) {

    fun isDone(id: String): Boolean = preferences.getBoolean(id, false)

    fun markDone(id: String) {
        preferences.edit().putBoolean(id, true).apply()
    }
}

/**
 * Carries out each manual app event of the signed-in user once: UPLOAD_LOGS sends the SDK's logs
 * to the back end. Unknown events are marked done and skipped.
 */
internal class ManualAppEventsImpl(
    private val userConfig: State<UserConfig?>,
    private val healthMonitor: HealthMonitor,
    private val repository: ManualAppEventsRepositoryImpl
) : ManualAppEvents {

    private val observer = StateObserver<UserConfig?> { config ->
        config?.userInfo?.manualAppEvents?.forEach { (id, event) ->
            if (!repository.isDone(id)) {
                repository.markDone(id)
                if (event == EVENT_UPLOAD_LOGS) healthMonitor.uploadLogs()
            }
        }
    }

    override fun start() {
        userConfig.addObserver(observer, EventsLoop.background)
    }

    private companion object {
        const val EVENT_UPLOAD_LOGS = "UPLOAD_LOGS"
    }
}
