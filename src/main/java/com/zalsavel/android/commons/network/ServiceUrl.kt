package com.zalsavel.android.commons.network

/**
 * A service's base url; after invalidate, url builds on the service's next one.
 */
interface ServiceUrl {
    /**
     * The absolute url of a path of the service.
     */
    fun url(path: String): String

    /**
     * Drops the current url so that the next call uses the service's next one.
     */
    fun invalidate()
}
