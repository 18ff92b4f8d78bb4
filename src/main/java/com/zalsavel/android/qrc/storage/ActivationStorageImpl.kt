/*
 * Keeps a per-organization enabled flag in SharedPreferences. An organization with no stored value
 * reads as enabled.
 */
package com.zalsavel.android.qrc.storage

import android.content.SharedPreferences

class ActivationStorageImpl(private val prefs: SharedPreferences) : ActivationStorage {
    override fun isEnabled(orgId: String): Boolean {
        return prefs.getBoolean("enabled" + orgId, true)
    }

    override fun setEnabled(orgId: String, enabled: Boolean): Boolean {
        // Returns the requested value rather than reading it back.
        prefs.edit().putBoolean("enabled" + orgId, enabled).apply()
        return enabled
    }
}
