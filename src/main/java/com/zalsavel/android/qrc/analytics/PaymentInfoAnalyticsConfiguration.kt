/*
 * Carries the subdomain and page that label each payment-info analytics event.
 */
package com.zalsavel.android.qrc.analytics

class PaymentInfoAnalyticsConfiguration(val subdomain: String, val page: String)
