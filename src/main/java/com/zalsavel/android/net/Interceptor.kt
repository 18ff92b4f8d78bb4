package com.zalsavel.android.net

fun interface Interceptor {

    fun intercept(chain: Chain): Response<String>

    interface Chain {
        val request: Request

        // Passes the request, changed or not, on to the rest of the chain.
        fun proceed(request: Request): Response<String>
    }
}
