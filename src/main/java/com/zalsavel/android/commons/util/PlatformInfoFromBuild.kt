package com.zalsavel.android.commons.util

internal class PlatformInfoFromBuild(private val build: BuildInfo) : PlatformInfo {

    /**
     * Equal counts as at least: Pie (28) on API 28 or 29 is true, on 26 false.
     */
    override fun isVersionAtLeast(version: Version): Boolean = build.versionCode >= version.apiLevel

    override val versionCode: String get() = build.versionCode.toString()

    override val deviceName: String get() = build.device

    override val deviceModelBrand: String get() = "${build.brand} ${build.model}"

    override val deviceModel: String get() = build.model

    override val deviceManufacturer: String get() = build.manufacturer

    override val deviceBrand: String get() = build.brand

    /**
     * The provider is called on every read.
     */
    override val deviceLocale: String get() = build.localeProvider()
}
