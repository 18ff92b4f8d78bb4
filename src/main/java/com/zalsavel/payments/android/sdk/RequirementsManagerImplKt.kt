/*
 * Builds a RequirementsManager from the auth user-config state, location info and Bluetooth, with
 * observers running on the background events loop unless the caller passes another one.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.sdk.core.requirements.RequirementsManager
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

fun RequirementsManager.Companion.create(
    zettleAuth: ZettleAuth,
    locationInfo: LocationInfo,
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop = EventsLoop.background
): RequirementsManager {
    return RequirementsManagerImpl(
        zettleAuth.userConfigState,
        locationInfo,
        bluetooth,
        eventsLoop
    )
}
