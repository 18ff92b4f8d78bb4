/*
 * Exposes the factory as a companion extension, so callers receive the interface while the
 * implementation stays internal; Java callers find it in PayPalQrcActivationInfoProviderKt.
 */
@file:JvmName("PayPalQrcActivationInfoProviderKt")

package com.zalsavel.android.qrc.paypal.activation

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.util.ExternalConfig

fun PayPalQrcActivationInfoProvider.Companion.create(
    externalConfig: ExternalConfig,
    auth: ZettleAuth,
    context: Context
): PayPalQrcActivationInfoProvider =
    PayPalQrcActivationInfoProviderImpl(externalConfig, auth, context)
