package com.zalsavel.android.net

class Response<T>(
    val code: Int,
    val body: T?,
    val headers: Map<String, List<String>> = emptyMap()
) {
    /**
     * Any 2xx counts, including 204, whose body may be null.
     */
    val isSuccessful: Boolean get() = code in 200..299
}
