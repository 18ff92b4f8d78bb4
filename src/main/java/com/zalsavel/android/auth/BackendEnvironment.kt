package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.ServiceUrls

/**
 * Interface declaring the service lookup URL, fallback URLs and client id of a backend
 */
interface BackendEnvironment {

    /**
     * Used to look up service endpoints for this backend.
     */
    val serviceLookupUrl: String

    /**
     * Keyed endpoint sets used when the lookup cannot be used.
     */
    val fallbackUrls: Map<String, ServiceUrls>

    val clientId: String
}
