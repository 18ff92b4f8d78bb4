/*
 * Supplies learn-more body and footer texts; the empty companion hosts create extensions.
 */
package com.zalsavel.android.qrc.paypal.payment

public interface PayPalQrcPaymentInfoProvider {
    public fun getLearnMoreBody(): String
    public fun getLearnMoreFooter(): String

    public companion object
}
