/*
 * Declares the link clicks that the payment info screen can report.
 */
package com.zalsavel.android.qrc.analytics

interface PaymentInfoAnalyticsReporter {
    fun reportClickedGeneralTerms()
    fun reportClickedPaymentsTerms()
    fun reportClickedPrivacyTerms()
    fun reportClickedReadMore()

    companion object
}
