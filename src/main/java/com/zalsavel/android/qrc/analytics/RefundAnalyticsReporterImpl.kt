/*
 * Sends refund-flow analytics: each public method passes a fixed action name to report, which
 * dispatches one Gdp event under the APM domain with the configured subdomain and page. The
 * payload carries the refund session id under refundSessionId and the SDK version. Nothing is
 * deduplicated, so each call sends one event.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

internal class RefundAnalyticsReporterImpl(
    private val id: String,
    private val configuration: RefundAnalyticsConfiguration,
    private val appInfo: AppInfo,
    private val analytics: Analytics
) : RefundAnalyticsReporter {

    /**
     * putOpt leaves a key out when its value is null, so a null sdkVersion gives a payload with
     * only refundSessionId.
     */
    private fun report(action: String) {
        analytics.dispatch(
            Gdp.Event(
                domain = "APM",
                subdomain = configuration.subdomain,
                page = configuration.page,
                action = action,
                payload = JSONObject()
                    .putOpt("refundSessionId", id)
                    .putOpt("sdkVersion", appInfo.sdkVersion)
            )
        )
    }

    override fun reportCancelledRefund() {
        report("CancelledRefund")
    }

    override fun reportViewedBackendError() {
        report("ViewedBackendError")
    }

    override fun reportViewedClientError() {
        report("ViewedClientError")
    }

    override fun reportViewedNetworkError() {
        report("ViewedNetworkError")
    }

    override fun reportViewedRefund() {
        report("ViewedRefund")
    }

    override fun reportViewedRefundInfo() {
        report("ViewedRefundInfo")
    }

    override fun reportViewedSellerDataError() {
        report("ViewedSellerDataError")
    }
}
