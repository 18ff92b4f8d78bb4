/*
 * Defines the public entry point of a card and QR payments SDK: a process-wide singleton whose
 * companion object builds the whole object graph once and then forwards the interface's members to
 * it. The init path configures ZettleAuth for production with the caller's client id and redirect
 * URL. It then hands over to initSdk, which wires Magnes, analytics, an authenticated OkHttp
 * client, network, health monitoring, Bluetooth, readers, refunds and the user into a
 * ZalsaVelSDKImpl stored in the volatile top-level delegate. The same instances are also
 * registered as keyed singletons in a ZettleGlobalContext, which is passed to PayPalQrcSDK.init
 * and then sealed. An init call must complete before any manager, user or start/stop is used, or
 * ZalsaVelSDKNotInitializedException is thrown.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.commons.util.info
import android.content.Context

import com.zalsavel.android.auth.Production
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.auth.getUserConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.paypal.PayPalQrcSDK
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.paypal.refund.create
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.create
import com.zalsavel.android.qrc.util.UUIDFactory
import com.zalsavel.android.sdk.core.auth.AuthenticationManager
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.android.sdk.core.requirements.RequirementsManager
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.core.create
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.service.ServiceUrlsManagerImpl
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.NotificationFactory
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.AuthAnalyticsReporter
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.sdk.analytics.create
import com.zalsavel.payments.android.sdk.health.HealthMonitor
import com.zalsavel.payments.android.sdk.health.ManualAppEvents
import com.zalsavel.payments.android.sdk.network.interceptor.AuthInterceptor
import com.zalsavel.payments.android.sdk.network.interceptor.UserAgentInterceptor
import com.zalsavel.payments.android.sdk.network.interceptor.UserServiceInterceptor

import java.util.concurrent.TimeUnit

import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings

import okhttp3.OkHttpClient

/**
 * The running SDK once init has built it; null before.
 */
@Volatile
internal var delegate: ZalsaVelSDKImpl? = null

/**
 * Implemented by the companion object Instance, so callers reach every member as
 * ZalsaVelSDK.member without holding a reference.
 */
public interface ZalsaVelSDK {

    /**
     * Versions are the only members readable before init, because Instance overrides them with
     * constants rather than forwarding to the delegate.
     */
    public val versionName: String
    public val versionCode: Int

    public val pairingManager: PairingManager
    public val transactionsManager: TransactionsManager
    public val bluetooth: Bluetooth
    public val barcodeScannerManager: BarcodeScannerManager
    public val refundsManager: RefundsManager
    public val user: User
    public val paymentsAccessibilityManager: PaymentsAccessibilityManager

    /**
     * Both lifecycle calls forward to the built ZalsaVelSDKImpl; they need a completed init first.
     */
    public fun start()

    public fun stop()

    public companion object Instance : ZalsaVelSDK {

        override val versionName: String = "1.30.1"
        override val versionCode: Int = 13001

        // First successful call wins: later calls return at once and ignore their clientId and
        // redirectUrl, even if those differ.
        public fun init(context: Context, clientId: String, redirectUrl: String) {
            // Cheap unsynchronized check; the locked double check that actually prevents a second
            // build lives in initSdk.
            if (null != delegate) {
                return
            }

            // The application context is used instead of the caller's context, so auth never keeps
            // a short-lived Activity alive.
            val configuration = ZettleAuth.Configuration.builder()
                .setContext(context.applicationContext)
                .setAppName("payments-sdk")
                .setBackendEnvironment(Production(clientId))
                .setRedirectUrl(redirectUrl)
                .setHttpClient(HttpClient.builder().build()).build()

            // ZettleAuth.init must run before getInstance on the next call, which returns the
            // instance configured here.
            ZettleAuth.init(configuration)

            // isDebug is false here, and roaming analytics and external config fall back to
            // initSdk's defaults.
            initSdk(context, ZettleAuth.getInstance(), false)
        }

        // Same flow as init, but it also accepts a debug flag and an ExternalConfig; the default
        // config is an anonymous object that overrides nothing.
        public fun internalInit(context: Context, clientId: String, redirectUrl: String, isDebug: Boolean, externalConfig: ExternalConfig = object : ExternalConfig {}) {
            if (null != delegate) {
                return
            }

            // debug mode is only allowed in minified builds
            if (isDebug && "release" != "minified") {
                throw AssertionError()
            }

            val configuration = ZettleAuth.Configuration.builder()
                .setContext(context.applicationContext)
                .setAppName("payments-sdk")
                .setBackendEnvironment(Production(clientId))
                .setRedirectUrl(redirectUrl)
                .setHttpClient(HttpClient.builder().build()).build()

            ZettleAuth.init(configuration)

            // analyticsWhileRoaming is passed explicitly as false only so that externalConfig can
            // follow positionally.
            initSdk(context, ZettleAuth.getInstance(), isDebug, false, externalConfig)
        }

        public fun internalInit(
            context: Context,
            auth: ZettleAuth,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean = false,
            externalConfig: ExternalConfig = object : ExternalConfig {},
        ) {
            if (delegate == null) {
                throw AssertionError()
            }
        }

        private fun initSdk(context: Context, auth: ZettleAuth, isDebug: Boolean, analyticsWhileRoaming: Boolean = false, externalConfig: ExternalConfig = object : ExternalConfig {}) {
            // Early exit without taking the lock once the SDK is built.
            if (null != delegate) {
                return
            }

            // The lock is the companion object; the second check is needed because another thread
            // may have finished building while this one waited.
            synchronized(this) {
                if (null != delegate) {
                    return
                }

                // Magnes is set up before any other component is created.
                val magnesSettings = MagnesSettings.Builder(context).build()
                MagnesSDK.getInstance().setUp(magnesSettings)

                // A single AppInfo, keyed by the auth client's unique device id, is shared by
                // analytics, the user-agent header, network, health, readers, refunds and PayPal
                // QRC.
                val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)

                val analyticsBuilder = Analytics.Builder(context)
                    .adapter(Herd.Adapter.create(auth.getUserConfigState(), appInfo))
                    .adapter(Gdp.Adapter.create(auth.getUserConfigState(), appInfo))
                // With the config flag set, the dispatch interval is 0 hours; otherwise it is 1
                // hour, and the flag defaults to false when absent.
                if (externalConfig.getBoolean("Instant dispatch GDP events", false)) {
                    analyticsBuilder.interval(0, TimeUnit.HOURS)
                } else {
                    analyticsBuilder.interval(1, TimeUnit.HOURS)
                }
                // Both init paths in this file pass false, so roaming stays off unless initSdk is
                // called with true.
                if (analyticsWhileRoaming) {
                    analyticsBuilder.allowRoaming()
                }
                val analytics = analyticsBuilder.build()

                // A single location controller instance is shared by requirements, readers,
                // refunds, the global context and PayPal QRC.
                val locationControllerInterface = LocationInfoController(context)

                val urlsManager = ServiceUrlsManagerImpl(auth)
                // The same AuthInterceptor is both OkHttp's authenticator, which OkHttp calls on
                // 401 challenges, and a regular interceptor applied to every request.
                val authInterceptor = AuthInterceptor(auth)
                val httpClient = OkHttpClient.Builder()
                    .authenticator(authInterceptor)
                    .addInterceptor(authInterceptor)
                    .addInterceptor(UserAgentInterceptor(appInfo)).build()

                // Network callbacks run on the main events loop and use the authenticated client
                // plus service URLs resolved from auth.
                val network = Network.create(context, EventsLoop.main, HttpClientFactory(httpClient), urlsManager, Platform.info)

                val healthMonitor = HealthMonitor.create(context, network, appInfo, isDebug)

                val bluetooth = Bluetooth.create(context)
                val translations = Translations.create(context, auth.getUserConfigState())

                val barcodeScanner = BarcodeScannerManager.create()
                val requirementsManager = RequirementsManager.create(auth, locationControllerInterface, bluetooth)
                // ReadersManager owns the transactions, pairing and accessibility managers that
                // are read from it further down.
                val readersManager = ReadersManager.create(
                    context,
                    bluetooth,
                    network,
                    appInfo,
                    auth,
                    analytics,
                    translations,
                    barcodeScanner,
                    locationControllerInterface
                )

                val cardreaderUpdateNotificationManager = UpdateNotificationManager(context, readersManager, NotificationFactory.create(context))

                // newBuilder shares OkHttp's connection pool and dispatcher with httpClient but
                // adds UserServiceInterceptor. Only QRC refunds, the global context and PayPal QRC
                // get this client; Network keeps the plain one.
                val sdkHttpClient = UserServiceInterceptor(auth).let {
                    httpClient.newBuilder().addInterceptor(it).build()
                }

                val authAnalyticsReporter = AuthAnalyticsReporter.create(analytics)
                // UserImpl works on the background loop and serves as the AuthenticationManager
                // for QRC refunds and the global context.
                val user = UserImpl(auth, EventsLoop.background, authAnalyticsReporter)
                // qrcRefundManagerFactory is a lambda, so each call builds a new PayPal refund
                // manager with a freshly generated UUID rather than reusing one.
                val refundsManager = RefundsManager.create(
                    auth = auth,
                    network = network,
                    appInfo = appInfo,
                    locationInfo = locationControllerInterface,
                    translations = translations,
                    qrcRefundManagerFactory = {
                        PayPalQrcRefundManager.create(
                            QrcRefundManager.create(
                                authenticationManager = user,
                                qrcPaymentType = QrcPaymentType.PayPal,
                                id = UUIDFactory.createUUID1(),
                                okHttpClient = sdkHttpClient,
                                log = Log.get("Public")
                            )
                        )
                    }
                )

                val internalAnalyticsReporter = InternalAnalyticsReporter.create(analytics)
                // Manual app events are started immediately, tied to the user config state and the
                // health monitor.
                ManualAppEvents.create(context, auth.getUserConfigState(), healthMonitor).start()

                // Once this assignment is made, the public getters stop throwing and later init
                // calls return early; it happens inside the lock, and the volatile field makes it
                // visible to other threads.
                delegate = ZalsaVelSDKImpl(
                    translations,
                    bluetooth,
                    user,
                    readersManager.transactionsManager,
                    barcodeScanner,
                    readersManager.pairingManager,
                    refundsManager,
                    internalAnalyticsReporter,
                    readersManager,
                    cardreaderUpdateNotificationManager,
                    locationControllerInterface,
                    EventsLoop.background,
                    network)

                // Each registration pairs a class with an optional qualifier; the lambdas return
                // instances captured above, so each key yields one shared object.
                val sdkContext = ZettleGlobalContext.initialize()
                sdkContext.single(KeyTag(RequirementsManager::class.java)) { _, _ -> requirementsManager }
                sdkContext.single(KeyTag(AuthenticationManager::class.java)) { _, _ -> user }
                // The delegate is read once into a local, so the registered lambda returns that
                // object, not a fresh lookup of readersManager.
                val accessibilityDelegate = readersManager.paymentAccessibilityManager.delegate
                sdkContext.single(KeyTag(PaymentsAccessibilityDelegate::class.java)) { _, _ -> accessibilityDelegate }
                sdkContext.single(KeyTag(OkHttpClient::class.java, "Alipay")) { _, _ -> sdkHttpClient }
                sdkContext.single(KeyTag(Context::class.java, "Alipay")) { _, _ -> context }
                sdkContext.single(KeyTag(ExternalConfig::class.java, "Alipay")) { _, _ -> externalConfig }
                sdkContext.single(KeyTag(ZettleAuth::class.java, "Alipay")) { _, _ -> auth }
                sdkContext.single(KeyTag(Analytics::class.java, "Alipay")) { _, _ -> analytics }
                sdkContext.single(KeyTag(LocationInfoController::class.java, "Alipay")) { _, _ -> locationControllerInterface }
                sdkContext.single(KeyTag(AppInfo::class.java, "Alipay")) { _, _ -> appInfo }

                // PayPalQrcSDK receives the unsealed context along with the same client, location,
                // analytics and app info used above.
                PayPalQrcSDK.init(context = context, auth = auth, okHttpClient = sdkHttpClient, locationInfo = locationControllerInterface, analytics = analytics, appInfo = appInfo, globalContext = sdkContext, config = externalConfig)

                // Sealing is the final step, after every registration above and after
                // PayPalQrcSDK.init has run.
                sdkContext.seal()
            }
        }

        // Every public accessor forwards to the delegate and throws
        // ZalsaVelSDKNotInitializedException until an init call has completed.
        override val barcodeScannerManager: BarcodeScannerManager
            get() = delegate?.barcodeScannerManager ?: throw ZalsaVelSDKNotInitializedException()

        override val bluetooth: Bluetooth
            get() = delegate?.bluetooth ?: throw ZalsaVelSDKNotInitializedException()

        override val pairingManager: PairingManager
            get() = delegate?.pairingManager ?: throw ZalsaVelSDKNotInitializedException()

        override val paymentsAccessibilityManager: PaymentsAccessibilityManager
            get() = delegate?.paymentsAccessibilityManager ?: throw ZalsaVelSDKNotInitializedException()

        override val refundsManager: RefundsManager
            get() = delegate?.refundsManager ?: throw ZalsaVelSDKNotInitializedException()

        override val transactionsManager: TransactionsManager
            get() = delegate?.transactionsManager ?: throw ZalsaVelSDKNotInitializedException()

        override val user: User
            get() = delegate?.user ?: throw ZalsaVelSDKNotInitializedException()

        // Start and stop follow the same rule as the getters and delegate to ZalsaVelSDKImpl.
        override fun start() {
            (delegate ?: throw ZalsaVelSDKNotInitializedException()).start()
        }

        override fun stop() {
            (delegate ?: throw ZalsaVelSDKNotInitializedException()).stop()
        }
    }
}
