/*
 * Holds package-level constants for the configuration code and a logger that is created lazily and
 * exposed as Log.paymentConfiguration.
 */
@file:JvmName("PaymentConfigurationManagerKt")

package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.Log
import java.util.concurrent.TimeUnit

private const val CACHE_VERSION = 2

private const val CONFIG_URL = "cardpayment/getconfig"

private const val REQUEST_RETRY_TAG = "PaymentConfigurationManager::Action::Retry"
private val REQUEST_RETRY_INTERVAL_SEC = 10L

private const val GRATUITY_STYLE_EXTRA = "EXTRA_AMOUNT"
private const val GRATUITY_STYLE_TOTAL = "TOTAL_AMOUNT"

/**
 * Twelve hours in milliseconds: 12 × 3,600,000 = 43,200,000.
 */
internal val CACHE_TTL = TimeUnit.HOURS.toMillis(12)

/**
 * The logger is created on first access and reused afterwards.
 */
private val paymentConfigurationLazy = lazy { Log.get("PaymentConfiguration") }
internal val Log.Companion.paymentConfiguration: Log
    get() = paymentConfigurationLazy.value
