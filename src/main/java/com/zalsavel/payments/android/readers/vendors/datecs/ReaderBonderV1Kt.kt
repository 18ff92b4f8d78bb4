/*
 * Provides a lazily created logger tagged DatecsV1Bonder as Log.datecsV1Bonder.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

private val datecsV1BonderDelegate = lazy { Log.get("DatecsV1Bonder") }

internal val Log.Companion.datecsV1Bonder
    get() = datecsV1BonderDelegate.value
