package com.zalsavel.android.commons.network

interface ServiceUrlsManager {
    /**
     * Gives the ServiceUrl a caller builds paths on for one service.
     */
    fun getUrl(service: Services): ServiceUrl
}
