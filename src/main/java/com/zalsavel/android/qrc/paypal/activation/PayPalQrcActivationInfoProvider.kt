/*
 * Adds two carousel text resource ids and a resolved details body to the shared activation
 * provider; the empty companion lets factory extensions attach.
 */
package com.zalsavel.android.qrc.paypal.activation

import androidx.annotation.StringRes

import com.zalsavel.android.qrc.ui.activation.QrcActivationInfoProvider

interface PayPalQrcActivationInfoProvider : QrcActivationInfoProvider {
    @StringRes
    fun getActivationCarouselText1(): Int

    @StringRes
    fun getActivationCarouselText4(): Int

    fun getDetailsBody(): String

    companion object
}
