package com.zalsavel.payments.android.models.refunds

import com.zalsavel.android.commons.util.Log

/**
 * Created on first access and shared by every caller in the process.
 */
val Log.Companion.PaymentRefundsViewModel: Log by lazy { Log.get("PaymentRefundsViewModel") }
