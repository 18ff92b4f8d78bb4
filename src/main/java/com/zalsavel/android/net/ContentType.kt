package com.zalsavel.android.net

/**
 * displayName is the whole Content-Type header value, charset included.
 */
enum class ContentType(val displayName: String) {
    APPLICATION_JSON("application/json; charset=utf-8"),
    TEXT_PLAIN_UTF_8("text/plain; charset=utf-8"),
    APPLICATION_OCTET_STREAM("application/octet-stream")
}
