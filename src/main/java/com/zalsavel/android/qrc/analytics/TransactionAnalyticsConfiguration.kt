/*
 * Holds the subdomain and page strings put on each transaction event.
 */
package com.zalsavel.android.qrc.analytics

class TransactionAnalyticsConfiguration(
    val subdomain: String,
    val page: String
)
