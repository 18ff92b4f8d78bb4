/*
 * Holds the limits, template and patterns that AppInfoImpl uses to build the user agent, along
 * with two factory functions on AppInfo.Companion. One factory takes the platform info from
 * Platform.info and the other receives it as a parameter.
 */
@file:JvmName("AppInfoKt")

package com.zalsavel.payments.android.core

import com.zalsavel.android.commons.util.info
import android.content.Context
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformInfo

internal const val APP_PACKAGE_LIMIT = 64

internal const val APP_VERSION_LIMIT = 12

internal const val APP_NAME_LIMIT = 48

/**
 * AppInfoImpl replaces each braced placeholder; the SDK version is written into the template
 * itself.
 */
internal const val USER_AGENT_TEMPLATE = "{appName} {appVersion} AppId: {appPackage} SDK/1.30.1 (Android {deviceApiLevel}, {deviceModel}, {deviceLocale})"

/**
 * Matches non-spacing combining marks, which is what NFD leaves behind from accented letters.
 */
internal val normalizingRegex = "\\p{Mn}+".toRegex()

/**
 * Matches runs of anything other than ASCII letters, digits, space, dot, hyphen and underscore.
 */
internal val allowedRegex = "[^A-Za-z0-9 .\\-_]+".toRegex()

fun AppInfo.Companion.create(context: Context, deviceId: String): AppInfo = AppInfoImpl(context = context,
                                                                                         deviceId = deviceId,
                                                                                         platformInfo = Platform.info)

fun AppInfo.Companion.create(context: Context, deviceId: String, info: PlatformInfo): AppInfo = AppInfoImpl(context = context,
                                                                                                            deviceId = deviceId,
                                                                                                            platformInfo = info)
