/*
 * Carries the subdomain and page that label each refund analytics event.
 */
package com.zalsavel.android.qrc.analytics

class RefundAnalyticsConfiguration(val subdomain: String, val page: String)
