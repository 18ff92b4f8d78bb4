package com.zalsavel.android.qrc

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Default EventsLoop which work as entry-point for all Qrc SDK.
 */
val EventsLoop.Companion.Qrc: EventsLoop by lazy { EventsLoop.create("Qrc") }
