/*
 * Stores the info-onboarding flag for each signed-in user in SharedPreferences, keyed by the
 * user's UUID from the auth user config. When generateKey yields null, reads return false and
 * writes do nothing. An unset flag defaults to true only for users whose country id is US.
 */
package com.zalsavel.android.qrc.storage

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.core.data.result.getOrNull
import com.zalsavel.android.core.data.result.map

class PaymentStorageImpl(private val sharedPreferences: SharedPreferences, private val auth: ZettleAuth) : PaymentStorage, OnSharedPreferenceChangeListener {

    private fun generateKey() =
            auth.userConfig.map { it.userInfo.userUUID }.map { "KEY_SHOW_PAYMENT_INFO-$it" }.getOrNull()

    private fun getCountryId(zettleAuth: ZettleAuth): CountryId? {
            // FIXME redundant conversions
           return zettleAuth.userConfig.map { it.userInfo }.map { it.countryId }.getOrNull()
    }

    override var shouldOpenInfoOnBoarding : Boolean
        get() {
            // For example, a US user with no saved value reads true; after the setter writes
            // false, the same user reads false.
            return generateKey()?.let { sharedPreferences.getBoolean(it, getCountryId(auth) == CountryId.US) } ?: false
        }
        set(value) {
            generateKey()?.let { sharedPreferences.edit().putBoolean(it, value).apply() }
        }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {}

}
