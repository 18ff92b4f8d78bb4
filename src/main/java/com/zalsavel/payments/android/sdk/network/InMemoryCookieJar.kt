/*
 * Keeps cookies in memory, keyed only by host. Each response replaces that host's whole list, and
 * a host not yet seen gets an empty list.
 */
package com.zalsavel.payments.android.sdk.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class InMemoryCookieJar : CookieJar {

    private val cookies: MutableMap<String, List<Cookie>> = mutableMapOf()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookies[url.toUri().host] ?: mutableListOf()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        this.cookies[url.toUri().host] = cookies
    }
}
