/*
 * Carries the subdomain and page that label each activation analytics event.
 */
package com.zalsavel.android.qrc.analytics

class ActivationAnalyticsConfiguration(val subdomain: String, val page: String)
