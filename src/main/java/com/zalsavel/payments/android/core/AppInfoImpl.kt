/*
 * Builds every value once, at construction, from the host app's package data and the platform
 * info. The package name and version name come from the package manager, and a missing one raises
 * AssertionError. The user agent is produced by filling the placeholders in USER_AGENT_TEMPLATE,
 * after the app name, version and package are cut to their limits and stripped of disallowed
 * characters.
 */
package com.zalsavel.payments.android.core

import android.content.Context
import com.zalsavel.android.commons.util.PlatformInfo
import java.text.Normalizer

internal class AppInfoImpl(context: Context,
                           override val deviceId: String,
                           private val platformInfo: PlatformInfo) : AppInfo {

    override val sdkVersion = "1.30.1"
    override val appId: String
    override val appVersion: String
    override val userAgent: String

    init {
        if (sdkVersion.isEmpty()) {
            throw AssertionError("Build is broken. Check that versionCode and versionName are properly set")
        }

        appId = context.applicationContext.packageName
        val packageManager = context.packageManager
        val info = packageManager.getPackageInfo(context.applicationContext.packageName, 0) ?: throw AssertionError()
        appVersion = info.versionName ?: throw AssertionError()
        // Falls back to the package name when the app has no label.
        val appName = packageManager.getApplicationLabel(info.applicationInfo) ?: appId
        // Example: the app name "Café Pay!!" becomes "Cafe Pay?", because the accent is removed
        // and the run "!!" becomes a single "?".
        userAgent = USER_AGENT_TEMPLATE
                .replace("{appName}", sanitized(appName, APP_NAME_LIMIT))
                .replace("{appVersion}", cleaned(sized(appVersion, APP_VERSION_LIMIT)))
                .replace("{appPackage}", cleaned(sized(appId, APP_PACKAGE_LIMIT)))
                .replace("{deviceApiLevel}", platformInfo.versionCode)
                .replace("{deviceModel}", platformInfo.deviceModelBrand ?: "Unknown")
                .replace("{deviceLocale}", platformInfo.deviceLocale)
    }

    // Strips combining marks left after decomposing accented characters
    private fun normalized(value: CharSequence): String = Normalizer.normalize(value, Normalizer.Form.NFD).replace(normalizingRegex, "")

    /**
     * Replaces each run of characters matched by allowedRegex with one "?".
     */
    private fun cleaned(value: CharSequence): String = value.replace(allowedRegex, "?")

    // Keeps only the last `limit` characters
    private fun sized(value: CharSequence, limit: Int): String = value.takeLast(limit).toString()

    /**
     * Trims to the limit first, then removes accents, then replaces the remaining disallowed
     * characters.
     */
    private fun sanitized(value: CharSequence, limit: Int): String = cleaned(normalized(sized(value, limit)))
}
