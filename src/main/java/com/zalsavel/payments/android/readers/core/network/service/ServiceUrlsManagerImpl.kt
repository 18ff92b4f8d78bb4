/*
 * Builds request URLs from per-service base URLs obtained through ZettleAuth. getUrl returns a new
 * ServiceUrlImpl on each call, and each instance fetches its own URL set lazily on first use by
 * url(). invalidate acts only once that fetch has succeeded, so it never starts a lookup itself.
 */
package com.zalsavel.payments.android.readers.core.network.service

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.android.commons.network.ServiceUrlsManager
import com.zalsavel.android.commons.network.Services
import com.zalsavel.android.core.data.result.Success
import java.io.IOException
import kotlin.LazyThreadSafetyMode

internal class ServiceUrlsManagerImpl(private val auth: ZettleAuth) : ServiceUrlsManager {

    override fun getUrl(service: Services): ServiceUrl = ServiceUrlImpl(service, auth)

    inner class ServiceUrlImpl(val service: Services, val auth: ZettleAuth) : ServiceUrl {

        // NONE mode does no locking, so concurrent first access is unguarded; a non-Success result
        // throws IOException, leaving the value uninitialized so a later access retries.
        private val serviceUrls: Lazy<ServiceUrls> = lazy(LazyThreadSafetyMode.NONE) {
            val urls = when (val result = auth.getServiceUrls(service.key)) {
                is Success -> result.value
                else -> throw IOException("No url for service ${service.key}")
            }
            urls
        }

        override fun invalidate() {
            if (serviceUrls.isInitialized()) {
                serviceUrls.value.invalidateUrl(serviceUrls.value.current)
            }
        }

        override fun url(path: String): String {
            // Example: "/v1//payments/" splits into blank and non-blank pieces, and filtering
            // keeps [v1, payments], so extra slashes vanish.
            val pathFragments = path.split('/').filter { it.isNotBlank() }
            return serviceUrls.value.current.newBuilder()
                .pathSegments(*pathFragments.toTypedArray())
                .build()
                .url
        }
    }
}
