/*
 * Hands out calendars in the current user's configured time zone, or the device default when there
 * is no configuration. The zone is refreshed by an observer on profile state, which runs on the
 * given events loop.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class CalendarFactory(profile: State<UserConfig>, loop: EventsLoop) : () -> Calendar {

    /**
     * Written by the observer and read by invoke, which need not run on the same thread.
     */
    @Volatile
    private var timeZone = TimeZone.getDefault()

    private val profileObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            timeZone = if (state == null) TimeZone.getDefault() else state.userInfo.timeZoneId.getTimeZone()
        }
    }

    init {
        profile.addObserver(profileObserver, loop)
    }

    override fun invoke(): Calendar {
        return Calendar.getInstance(timeZone, Locale.US)
    }
}
