/*
 * Thrown when SDK internals are used before the SDK is initialized.
 */
package com.zalsavel.payments.android.sdk

internal class ZalsaVelSDKNotInitializedException : RuntimeException("ZalsaVel SDK must be initialized before")
