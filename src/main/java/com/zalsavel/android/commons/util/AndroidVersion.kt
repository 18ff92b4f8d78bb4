package com.zalsavel.android.commons.util

/**
 * Values are API levels compared with the running build by isVersionAtLeast.
 */
enum class AndroidVersion(override val apiLevel: Int) : Version {
    KitKatWatch(20),
    Marshmallow(23),
    Oreo(26),
    Pie(28),
    Android10(29),
    Android12(31)
}
