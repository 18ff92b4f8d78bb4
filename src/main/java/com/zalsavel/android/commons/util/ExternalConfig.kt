/*
 * Typed key lookups whose default bodies ignore the key and return the given default, so
 * implementers override only the types they need.
 */
package com.zalsavel.android.commons.util

interface ExternalConfig {
    fun getBoolean(key: String, defValue : Boolean): Boolean {
        return defValue
    }
    fun getInt(key: String, defValue : Int): Int {
        return defValue
    }
    fun getString(key: String, defValue: String?): String? {
        return defValue
    }
    fun <T : Enum<T>> getEnum(key: String, type: Class<T>, defValue: T): T {
        return defValue
    }
}
