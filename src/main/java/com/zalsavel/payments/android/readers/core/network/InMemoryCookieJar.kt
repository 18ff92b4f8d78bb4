/*
 * Holds cookies in a mutable map for this object's lifetime only; save replaces a key's whole
 * list, and get returns an empty list for unknown keys.
 */
package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.net.CookiesStorage
import com.zalsavel.android.net.HttpCookie

internal class InMemoryCookieJar : NetworkClient.CookieJar, CookiesStorage {

    private val cookies: MutableMap<String, List<HttpCookie>> = mutableMapOf()

    override fun get(key: String): List<HttpCookie> {
        return cookies[key] ?: emptyList()
    }

    override fun save(key: String, cookies: List<HttpCookie>) {
        this.cookies[key] = cookies
    }
}
