/*
 * Declares the info provider type with an empty companion so an extension can serve as its
 * factory.
 */
package com.zalsavel.android.qrc.venmo.activation

import android.content.Context
import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider

interface VenmoQrcInfoProvider : QrcInfoProvider {

    companion object
}

/**
 * Each call creates a new implementation.
 */
fun VenmoQrcInfoProvider.Companion.create(context: Context): VenmoQrcInfoProvider {
    return VenmoQrcInfoProviderImpl(context)
}
