/*
 * Holds the analytics reporter and translations for internal code; getInstance returns the current
 * delegate or throws ZalsaVelSDKNotInitializedException when none is set.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal interface InternalDependencyHolder {
    val analyticsReporter: InternalAnalyticsReporter
    val translations: Translations

    companion object {
        fun getInstance(): InternalDependencyHolder = delegate ?: throw ZalsaVelSDKNotInitializedException()
    }
}
