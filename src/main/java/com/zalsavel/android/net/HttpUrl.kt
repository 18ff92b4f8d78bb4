package com.zalsavel.android.net

import java.net.URI

/**
 * An absolute http(s) url; newBuilder() appends path segments to it.
 */
class HttpUrl private constructor(val url: String) {

    val host: String get() = URI(url).host

    fun newBuilder(): Builder = Builder(url)

    override fun equals(other: Any?): Boolean = other is HttpUrl && other.url == url

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = url

    class Builder internal constructor(private val base: String) {
        private val segments = mutableListOf<String>()

        fun pathSegments(vararg segments: String) = apply { this.segments += segments }

        fun build(): HttpUrl =
            HttpUrl((listOf(base.trimEnd('/')) + segments.map { it.trim('/') }).joinToString("/"))
    }

    companion object {
        /**
         * Throws IllegalArgumentException when the text is no absolute http or https url.
         */
        fun parse(url: String): HttpUrl {
            val uri = URI(url)
            require(uri.scheme == "http" || uri.scheme == "https") { "Not an http url: $url" }
            requireNotNull(uri.host) { "No host in $url" }
            return HttpUrl(url)
        }
    }
}
