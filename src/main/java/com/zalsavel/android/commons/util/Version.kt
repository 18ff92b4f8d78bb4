package com.zalsavel.android.commons.util

/**
 * An Android API level that PlatformInfo.isVersionAtLeast compares with the running one.
 */
interface Version {
    /**
     * Compared with >=, so an equal level counts as at least.
     */
    val apiLevel: Int
}
