/*
 * Keeps cookies in memory, keyed by host; each response replaces that host's whole list, so
 * cookies not resent are dropped.
 */
package com.zalsavel.android.qrc.util

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar : CookieJar {

    private val cookies = mutableMapOf<String, MutableList<Cookie>>()

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        return cookies[url.toUri().host] ?: ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        this.cookies[url.toUri().host] = cookies.toMutableList()
    }
}
