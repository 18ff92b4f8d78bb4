package com.zalsavel.android.qrc.analytics

interface RefundAnalyticsReporter {
    fun reportCancelledRefund()
    fun reportViewedBackendError()
    fun reportViewedClientError()
    fun reportViewedNetworkError()
    fun reportViewedRefund()
    fun reportViewedRefundInfo()
    fun reportViewedSellerDataError()

    /**
     * Empty companion so that factory extensions can be attached to the interface.
     */
    companion object
}
