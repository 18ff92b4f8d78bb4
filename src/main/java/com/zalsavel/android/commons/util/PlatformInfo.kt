/*
 * Device and version queries; versionCode is a String here, unlike BuildInfo's Int.
 */
package com.zalsavel.android.commons.util

interface PlatformInfo {
    fun isVersionAtLeast(version: Version): Boolean

    val versionCode: String

    val deviceName: String

    val deviceModelBrand: String

    val deviceModel: String

    val deviceManufacturer: String

    val deviceBrand: String

    val deviceLocale: String
}
