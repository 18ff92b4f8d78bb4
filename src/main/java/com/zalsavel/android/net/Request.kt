package com.zalsavel.android.net

/**
 * An HTTP request: method, url, headers and an optional body.
 */
class Request(
    val url: HttpUrl,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
    val body: RequestBody? = null
)
