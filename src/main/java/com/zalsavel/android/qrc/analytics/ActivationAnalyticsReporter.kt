/*
 * Declares the events an activation screen can send, from opening it through clicks, toggles and
 * errors to completion.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.activation.QrcActivationFailureReason

interface ActivationAnalyticsReporter {
    fun reportActivationCompleted()
    fun reportActivationError(reason: QrcActivationFailureReason)
    fun reportClickedActivate()
    fun reportClickedGeneralTerms()
    fun reportClickedPaymentsTerms()
    fun reportClickedPrivacyTerms()
    fun reportClickedReadMore()
    fun reportFeatureFlagMissing()
    fun reportReportBottomSheetExpanded()
    fun reportScreenClosed()
    fun reportScreenOpen()
    fun reportShowPagerLastPage()
    fun reportStartPagerScroll()
    fun reportTogged(enabled: Boolean)

    /**
     * The companion is left empty so that factory functions such as create can be added to it as
     * extensions.
     */
    companion object
}
