/*
 * Pairs a UserConfig with a raw string; as a data class it compares and hashes both by value.
 */
package com.zalsavel.android.auth.model

data class UserConfigWithRawData(val userConfig: UserConfig, val raw: String)
