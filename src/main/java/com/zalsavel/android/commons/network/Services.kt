package com.zalsavel.android.commons.network

/**
 * The back-end services the SDK talks to, by the key the sign-in service resolves to urls.
 */
enum class Services(val key: String) {
    /**
     * The key strings must match the sign-in service's keys exactly.
     */
    Planet("CARD_PAYMENT"),
    Sun("API")
}
