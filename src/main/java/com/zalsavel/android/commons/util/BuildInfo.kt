/*
 * Device build fields; the locale is a function, evaluated at each call.
 */
package com.zalsavel.android.commons.util

interface BuildInfo {
    val brand: String

    val device: String

    val localeProvider: () -> String

    val manufacturer: String

    val model: String

    val product: String

    val versionCode: Int
}
