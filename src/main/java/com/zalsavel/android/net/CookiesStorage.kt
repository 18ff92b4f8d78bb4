package com.zalsavel.android.net

interface CookiesStorage {
    fun get(key: String): List<HttpCookie>

    /**
     * Cookies are saved and read per key, a whole list at a time.
     */
    fun save(key: String, cookies: List<HttpCookie>)
}
