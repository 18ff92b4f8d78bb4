/*
 * Provides a lazily created Log tagged PaymentViewModel as a Log companion extension; JvmName
 * fixes the Java class name.
 */
@file:JvmName("PaymentViewModelKt")

package com.zalsavel.payments.android.models.payment

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.PaymentViewModel: Log by lazy { Log.get("PaymentViewModel") }
