/*
 * Declares the provider type with an empty companion so that an extension on it can act as a
 * factory.
 */
package com.zalsavel.android.qrc.venmo.activation

import android.content.Context
import com.zalsavel.android.qrc.ui.activation.QrcActivationInfoProvider

interface VenmoQrcActivationInfoProvider : QrcActivationInfoProvider {

    companion object
}

/**
 * Returns a new implementation on each call.
 */
fun VenmoQrcActivationInfoProvider.Companion.create(context: Context): VenmoQrcActivationInfoProvider {
    return VenmoQrcActivationInfoProviderImpl(context)
}
