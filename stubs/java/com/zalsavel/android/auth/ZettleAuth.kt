/*
 * Stand-in for the payment provider's sign-in library (its OAuth client and sign-in service), which
 * no registry serves. It keeps one account in memory and in the app's preferences: signing in (by
 * browser or by refresh token) succeeds at once and grants the payment scopes; verify adds the
 * scopes it asks for; sign-out forgets the account. Service urls are the environment's, unless the
 * preference KEY_BACKEND_URL (file PREFERENCES) points every service at one url, e.g. a back end
 * on this machine, which then gives the account its organisation's features, QR-code settings and
 * amount limits.
 */
package com.zalsavel.android.auth

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.OrganizationSettingsImpl
import com.zalsavel.android.auth.model.PayPalQrcSettingsImpl
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.TimeZoneId
import com.zalsavel.android.auth.model.TransactionConfigEntryImpl
import com.zalsavel.android.auth.model.TransactionConfigImpl
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.model.UserInfoImpl
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.HttpUrl
import java.io.IOException
import java.math.BigDecimal
import java.net.URL
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject

class ZettleAuth private constructor(private val configuration: Configuration) {

    class ClientInfo(val uniqueDeviceId: String)

    /** The stand-in's settings (KEY_BACKEND_URL) and its signed-in account. */
    val preferences: SharedPreferences =
        configuration.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    val clientInfo: ClientInfo = ClientInfo(
        preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }
    )

    private var authState: AuthState = AuthState.INITIALIZING
    private var config: UserConfig? = null
    private var tokens: OAuthTokens? = null
    private val userConfigListeners = mutableListOf<(UserConfig?) -> Unit>()
    private val authStateListeners = mutableListOf<(AuthState) -> Unit>()

    init {
        val refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null)
        if (refreshToken != null) signIn(refreshToken, SCOPES_PAYMENT) else setState(AuthState.LOGGED_OUT, null)
    }

    val isLoggedIn: Boolean
        @Synchronized get() = authState == AuthState.LOGGED_IN

    val userConfig: Result<UserConfig, Throwable>
        @Synchronized get() = config?.asSuccess() ?: IOException("Not signed in").asFailure()

    fun getUserConfigAsync(callback: (Result<UserConfig, Throwable>) -> Unit) = callback(userConfig)

    /**
     * The access token when the account holds all the scopes, null otherwise.
     */
    @Synchronized
    fun getAccessTokenOrNull(vararg scopes: String): String? =
        tokens?.takeIf { it.scopes.containsAll(scopes.toList()) }?.accessToken

    fun getAccessTokenOrNullAsync(vararg scopes: String, refresh: Boolean = false, callback: (String?) -> Unit) =
        callback(getAccessTokenOrNull(*scopes))

    fun login(spec: AuthTaskSpec, callback: (Result<AuthData, Throwable>) -> Unit) {
        setState(AuthState.LOGGING_IN, config)
        val refreshToken = (spec as? TokenLoginSpec)?.refreshToken ?: UUID.randomUUID().toString()
        val scopes = (spec as? OAuthBrowserLoginSpec)?.scopes?.toList() ?: SCOPES_PAYMENT
        callback(signIn(refreshToken, scopes))
    }

    /**
     * Grants the spec's scopes to the signed-in account.
     */
    fun verify(spec: VerifySpec, callback: (Result<AuthData, Throwable>) -> Unit) {
        val result: Result<AuthData, Throwable> = synchronized(this) {
            val current = tokens
            val user = config
            if (current == null || user == null) IOException("Not signed in").asFailure()
            else {
                val granted = current.copy(scopes = (current.scopes + spec.scopes).distinct())
                tokens = granted
                AuthData(granted, user).asSuccess()
            }
        }
        callback(result)
    }

    fun logout() {
        setState(AuthState.LOGGING_OUT, config)
        preferences.edit().remove(KEY_REFRESH_TOKEN).apply()
        synchronized(this) { tokens = null }
        setState(AuthState.LOGGED_OUT, null)
    }

    fun getServiceUrls(key: String): Result<ServiceUrls, Throwable> {
        val override = preferences.getString(KEY_BACKEND_URL, null)
        if (!override.isNullOrEmpty()) return ServiceUrls.create(listOf(HttpUrl.parse(override))).asSuccess()
        return configuration.backendEnvironment.fallbackUrls[key]?.asSuccess()
            ?: IOException("Unknown service $key").asFailure()
    }

    /**
     * The listener gets the current config at once, then each change (null once signed out).
     */
    fun registerUserConfigUpdateListener(listener: (UserConfig?) -> Unit) {
        val current = synchronized(this) { userConfigListeners += listener; config }
        listener(current)
    }

    fun registerAuthStateListener(listener: (AuthState) -> Unit) {
        val current = synchronized(this) { authStateListeners += listener; authState }
        listener(current)
    }

    private fun signIn(refreshToken: String, scopes: List<String>): Result<AuthData, Throwable> {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply()
        val granted = OAuthTokens(UUID.randomUUID().toString(), refreshToken, Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), scopes)
        val user = account(UUID.nameUUIDFromBytes(refreshToken.toByteArray()).toString())
        synchronized(this) { tokens = granted }
        setState(AuthState.LOGGED_IN, user)
        return AuthData(granted, user).asSuccess()
    }

    private fun setState(state: AuthState, user: UserConfig?) {
        val (stateListeners, configListeners, configChanged) = synchronized(this) {
            val changed = config != user
            authState = state
            config = user
            Triple(authStateListeners.toList(), userConfigListeners.toList(), changed)
        }
        stateListeners.forEach { it(state) }
        if (configChanged) configListeners.forEach { it(user) }
    }

    /**
     * The account of the device's country and currency.
     */
    private fun account(userUuid: String): UserConfig {
        val (features, settings, limits) = organization()
        val locale = Locale.getDefault()
        val currency = runCatching { CurrencyId.valueOf(Currency.getInstance(locale).currencyCode) }.getOrDefault(CurrencyId.EUR)
        val country = runCatching { CountryId.valueOf(locale.country) }.getOrDefault(CountryId.FR)
        val timeZone = TimeZoneId.values().firstOrNull { it.stringId == TimeZone.getDefault().id } ?: TimeZoneId.values().first()
        val info = UserInfoImpl(
            publicName = configuration.appName, username = null, organizationName = configuration.appName,
            isOwnerAccount = true, timeZoneId = timeZone, cashDenominators = emptyList(), currency = currency,
            isCashRegisterOpen = false, hasCashRegister = false, isCashRegisterAdmin = false, emailAddress = null,
            imageUrlTemplate = null, isUsesVat = true, defaultVatPercentage = null, allowedVATPercentages = emptyList<BigDecimal>(),
            availableTaxCodes = emptyList(), defaultTaxCode = null, vatNumber = null, cashDenominatorRoundingHint = 0,
            countryCallingCode = 0, terminalLocaleString = "${locale.language}_${country.name}", countryId = country,
            betaFeatures = emptySet(), features = features, access = null, organizationSettings = settings,
            userUUID = userUuid, organizationUUID = userUuid, isNeedKyc = false, isNeedDocUpload = false,
            isShowAdvance = false, enabledPaymentTypes = emptyList(), isGetStartedList = false,
            gratuityAmountMaxPercentage = null, manualAppEvents = null, taxationMode = null, taxationType = null
        )
        val transactionConfig = TransactionConfigImpl(
            mapOf(currency to mapOf("CARD" to TransactionConfigEntryImpl(100, 10_000_000, null)) + limits),
            PAYMENT_SESSION_MAX_IDLE_MS,
            SUPPORTED_READERS
        )
        return UserConfigImpl(info, info.hashCode().toString(), transactionConfig.hashCode().toString(), transactionConfig)
    }

    /**
     * The organisation's features and QR-code settings, from the back end's user-info service when
     * KEY_BACKEND_URL names one; none otherwise.
     */
    private fun organization(): Triple<Set<String>, OrganizationSettingsImpl?, Map<String, TransactionConfigEntryImpl>> {
        val url = preferences.getString(KEY_BACKEND_URL, null)
        if (url.isNullOrEmpty()) return Triple(emptySet(), null, emptyMap())
        return runCatching {
            val json = JSONObject(URL("$url/organizations/self").readText())
            val features = json.optJSONArray("features")?.let { list -> (0 until list.length()).map { list.getString(it) }.toSet() }
            val payPal = json.optJSONObject("payPalQrc")?.let { PayPalQrcSettingsImpl(it.getBoolean("enabled"), it.getBoolean("checkoutEnabled")) }
            val limits = json.optJSONObject("transactionLimits")?.let { all ->
                all.keys().asSequence().associateWith { all.getJSONObject(it).let { limit -> TransactionConfigEntryImpl(limit.getLong("min"), limit.getLong("max"), null) } }
            }
            Triple(features.orEmpty(), OrganizationSettingsImpl(payPal, null, null), limits.orEmpty())
        }.getOrDefault(Triple(emptySet(), null, emptyMap()))
    }

    class Configuration private constructor(
        val context: Context,
        val appName: String,
        val backendEnvironment: BackendEnvironment,
        val redirectUrl: String,
        val httpClient: HttpClient
    ) {
        class Builder {
            private var context: Context? = null
            private var appName: String = ""
            private var backendEnvironment: BackendEnvironment? = null
            private var redirectUrl: String = ""
            private var httpClient: HttpClient? = null

            fun setContext(context: Context) = apply { this.context = context }
            fun setAppName(appName: String) = apply { this.appName = appName }
            fun setBackendEnvironment(environment: BackendEnvironment) = apply { this.backendEnvironment = environment }
            fun setRedirectUrl(redirectUrl: String) = apply { this.redirectUrl = redirectUrl }
            fun setHttpClient(httpClient: HttpClient) = apply { this.httpClient = httpClient }

            fun build() = Configuration(requireNotNull(context), appName, requireNotNull(backendEnvironment), redirectUrl, requireNotNull(httpClient))
        }

        companion object {
            fun builder() = Builder()
        }
    }

    companion object {
        const val PREFERENCES = "zalsavel_auth"
        const val KEY_BACKEND_URL = "backend_url"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val PAYMENT_SESSION_MAX_IDLE_MS = 5 * 60 * 1000L
        private const val TOKEN_LIFETIME_MS = 60 * 60 * 1000L
        private val SCOPES_PAYMENT = listOf("READ:PAYMENT", "WRITE:PAYMENT", "READ:USERINFO")
        private val SUPPORTED_READERS = setOf(
            "com.zalsavel.reader.datecs.1", "com.zalsavel.reader.datecs.1.no_ctls",
            "com.zalsavel.reader.datecs.2", "com.zalsavel.reader.datecs.touch.1"
        )

        @Volatile
        private var instance: ZettleAuth? = null

        @Synchronized
        fun init(configuration: Configuration) {
            if (instance == null) instance = ZettleAuth(configuration)
        }

        fun getInstance(): ZettleAuth = instance ?: throw IllegalStateException("ZettleAuth is not initialised")
    }
}
