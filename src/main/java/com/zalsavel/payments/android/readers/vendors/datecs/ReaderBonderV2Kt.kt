/*
 * Provides a lazily created logger tagged DatecsV2Bonder as Log.datecsV2Bonder.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

private val datecsV2BonderDelegate = lazy { Log.get("DatecsV2Bonder") }

internal val Log.Companion.datecsV2Bonder
    get() = datecsV2BonderDelegate.value
