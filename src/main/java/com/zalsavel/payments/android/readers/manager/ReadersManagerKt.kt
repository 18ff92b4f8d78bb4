/*
 * Declares the readers manager's logger and its two named events loops as lazily created companion
 * extensions.
 */
@file:JvmName("ReadersManagerKt")

package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readersManager by lazy { Log["ReadersManager"] }

/**
 * Each loop is created once, on first access.
 */
internal val EventsLoop.Companion.readers by lazy { EventsLoop.create("readers-manager") }
internal val EventsLoop.Companion.transport by lazy { EventsLoop.create("readers-transport") }
