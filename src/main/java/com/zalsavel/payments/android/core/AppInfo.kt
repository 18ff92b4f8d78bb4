/*
 * Exposes identifying strings for the host app, the SDK and the device.
 */
package com.zalsavel.payments.android.core

interface AppInfo {

    val appId: String

    val appVersion: String

    val sdkVersion: String

    val deviceId: String

    val userAgent: String

    companion object
}
