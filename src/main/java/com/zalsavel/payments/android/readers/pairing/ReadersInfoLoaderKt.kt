/*
 * Supplies the lazily created logger that the loader's transition logs use.
 */
@file:JvmName("ReadersInfoLoaderKt")

package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.ReadersInfoLoader by lazy { Log.get("ReadersInfoLoader") }
