/*
 * Stand-in for the payment provider's sign-in library: the sign-in requests that ZettleAuth takes
 * (browser sign-in, sign-in by refresh token, scope verification) and its production environment.
 */
package com.zalsavel.android.auth

import android.app.Activity
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.prodFallbackUrls

/**
 * Builds the browser specs: an activity, a toolbar colour and scopes.
 */
abstract class BrowserSpecBuilder<B : BrowserSpecBuilder<B, S>, S> {
    protected var activity: Activity? = null
    protected var toolbarColor: Int = -1
    protected val scopes = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    fun setActivity(activity: Activity): B = apply { this.activity = activity } as B

    @Suppress("UNCHECKED_CAST")
    fun setToolbarColor(color: Int): B = apply { toolbarColor = color } as B

    @Suppress("UNCHECKED_CAST")
    fun addScopes(vararg scopes: String): B = apply { this.scopes += scopes } as B

    abstract fun build(): S
}

class OAuthBrowserLoginSpec private constructor(
    override val activity: Activity,
    override val toolbarColor: Int,
    override val scopes: Array<String>
) : AuthTaskSpec(), BrowserAuthTaskSpec {
    override val queryParams: Map<String, String> = emptyMap()

    class Builder : BrowserSpecBuilder<Builder, OAuthBrowserLoginSpec>() {
        override fun build() = OAuthBrowserLoginSpec(requireNotNull(activity), toolbarColor, scopes.toTypedArray())
    }

    companion object {
        fun builder() = Builder()
    }
}

class VerifySpec private constructor(
    override val activity: Activity,
    override val toolbarColor: Int,
    override val scopes: Array<String>
) : AuthTaskSpec(), BrowserAuthTaskSpec {
    override val queryParams: Map<String, String> = emptyMap()

    class Builder : BrowserSpecBuilder<Builder, VerifySpec>() {
        override fun build() = VerifySpec(requireNotNull(activity), toolbarColor, scopes.toTypedArray())
    }

    companion object {
        fun builder() = Builder()
    }
}

class TokenLoginSpec private constructor(val refreshToken: String) : AuthTaskSpec() {

    class Builder {
        private var refreshToken: String? = null

        fun setRefreshToken(refreshToken: String) = apply { this.refreshToken = refreshToken }

        fun build() = TokenLoginSpec(requireNotNull(refreshToken))
    }

    companion object {
        fun builder() = Builder()
    }
}

class Production(override val clientId: String) : BackendEnvironment {
    override val serviceLookupUrl: String = "https://oauth.merchant.example/service-lookup"
    override val fallbackUrls: Map<String, ServiceUrls> = prodFallbackUrls()
}
