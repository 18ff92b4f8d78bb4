package com.zalsavel.android.auth.model

import com.zalsavel.android.net.HttpUrl

/**
 * The urls of one back-end service, best first; current is the first that has not failed.
 */
class ServiceUrls private constructor(private val urls: List<HttpUrl>) {

    private var index = 0

    val current: HttpUrl
        @Synchronized get() = urls[index]

    /**
     * Moves on to the next url when the failed one is the current one; the last url stays.
     */
    @Synchronized
    fun invalidateUrl(url: HttpUrl) {
        if (urls[index] == url && index < urls.size - 1) index++
    }

    companion object {
        fun create(urls: List<HttpUrl>): ServiceUrls {
            require(urls.isNotEmpty()) { "A service needs at least one url" }
            return ServiceUrls(urls)
        }
    }
}
