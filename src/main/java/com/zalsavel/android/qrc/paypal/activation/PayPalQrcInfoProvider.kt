/*
 * Declares the same three extra members as the activation provider, but on top of the general
 * QrcInfoProvider base.
 */
package com.zalsavel.android.qrc.paypal.activation

import androidx.annotation.StringRes

import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider

interface PayPalQrcInfoProvider : QrcInfoProvider {
    @StringRes
    fun getActivationCarouselText1(): Int

    @StringRes
    fun getActivationCarouselText4(): Int

    fun getDetailsBody(): String

    companion object
}
