/*
 * Builds and exposes a Venmo QR-code payment SDK as a process-wide singleton. The companion object
 * reports version info and forwards its public activation and transaction managers to a
 * file-private delegate that exists only after `init` has run. The short `init` creates a started
 * location controller, app info and an analytics pipeline, then hands off to the full `init`. The
 * full `init` runs at most once under a lock: it creates storage, starts the activation and
 * transaction managers on a shared events loop, registers them and related services in the global
 * context under Venmo-tagged keys, and assigns the delegate last. Reading either manager before
 * `init` fails because the delegate is `lateinit`.
 */
package com.zalsavel.android.qrc.venmo

import android.content.Context
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.activation.create
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.analytics.HerdAnalyticsReporter
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.analytics.create
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.model.toPaymentType
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.storage.create
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal
import com.zalsavel.android.qrc.transaction.create
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider
import com.zalsavel.android.qrc.venmo.activation.create
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.android.sdk.core.payment.PaymentTypeValidator
import com.zalsavel.android.sdk.core.payment.create
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.core.create
import okhttp3.OkHttpClient
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.zalsavel.android.qrc.Qrc

interface VenmoQrcSDK {

    val versionName: String
    val versionCode: Int
    val transactionManager: QrcTransactionManager
    val activationManager: QrcActivationManager

    /**
     * The companion object is itself the `VenmoQrcSDK` implementation, so callers use
     * `VenmoQrcSDK.init(...)` and `VenmoQrcSDK.transactionManager` directly.
     */
    companion object Instance : VenmoQrcSDK {
        override val versionName = "1.30.1"
        override val versionCode = 13001

        /**
         * Evaluated on every access rather than cached, so it reflects the delegate set by `init`;
         * before that it throws `UninitializedPropertyAccessException`.
         */
        override val activationManager
            get() = delegate.activationManager.publicApi

        override val transactionManager
            get() = delegate.transactionManager.publicApi

        /**
         * Simplified initialization which constructs the SDK using default values
         * for LocationInfoController, Analytics, AppInfo and ZettleGlobalContext.
         */
        fun init(
            context: Context,
            auth: ZettleAuth,
            okHttpClient: OkHttpClient,
            config: ExternalConfig
        ) {
            // The controller is started here, and this one instance is shared by the activation
            // manager and by every transaction created later.
            val locationInfo = LocationInfoController(context).apply { start() }
            val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)
            // Both the Gdp and Herd adapters read the same user config state and app info, so
            // every reporter built from `analytics` feeds both.
            val analytics = Analytics.Builder(context)
                .adapter(Gdp.Adapter.create(auth.userConfigState, appInfo))
                .adapter(Herd.Adapter.create(auth.userConfigState, appInfo))
                .interval(0, TimeUnit.HOURS)
                .build()

            // Delegate to the full init with all arguments
            init(
                context = context,
                auth = auth,
                okHttpClient = okHttpClient,
                locationInfo = locationInfo,
                analytics = analytics,
                appInfo = appInfo,
                globalContext = ZettleGlobalContext.initialize(),
                config = config
            )
        }

        /**
         * Initialization with full control over the dependencies.
         */
        fun init(
            context: Context,
            auth: ZettleAuth,
            okHttpClient: OkHttpClient,
            locationInfo: LocationInfoController,
            analytics: Analytics,
            appInfo: AppInfo,
            globalContext: ZettleGlobalContext.Builder,
            config: ExternalConfig = object : ExternalConfig {}
        ) {
            // Locking on the companion serializes concurrent callers. Once the delegate is set,
            // any later call returns immediately, so dependencies passed in a second call are
            // silently ignored.
            synchronized(this) {
                if (::delegate.isInitialized) return
                val eventsLoop = EventsLoop.venmoQrc
                val log = Log.venmoQrc
                val qrcType = QrcPaymentType.Venmo
                // The key is the same text as `DEV_FLAG_SIMULATE_US`. When it is true,
                // `paymentType` becomes PayPal for the managers, validator, storage and analytics,
                // while `qrcType` stays Venmo, so the registration tags below keep the Venmo tag
                // either way.
                val paymentType = if (config.getBoolean("VenmoQrc: Simulate UI for US user", false)) {
                    QrcPaymentType.PayPal // Simulate UI for US user
                } else {
                    qrcType
                }
                // The name repeats the `PREFERENCES_NAME` literal, so activation state stays in
                // the same store between runs.
                val storage = ActivationStorage.create(context, "zalsavel-venmo-qrc-sdk")
                val activationManagerInternal = QrcActivationManagerInternal.create(
                    paymentType,
                    auth,
                    storage,
                    okHttpClient,
                    locationInfo,
                    eventsLoop,
                    log
                ).apply {
                    // The activation manager starts as soon as it is built, before its public API
                    // is registered or reachable through the delegate.
                    action(QrcActivationManagerInternal.Action.Start)
                }
                // The lambda is a per-transaction factory. Each `transactionInfo` gets its own
                // validator and an analytics adapter whose transaction reporter is keyed by
                // `transactionInfo.id`.
                val transactionManagerInternal = QrcTransactionManagerInternal.create(
                    auth,
                    { transactionInfo ->
                        QrcTransactionInternal.create(
                            paymentType,
                            transactionInfo,
                            PaymentTypeValidator.create(paymentType.toPaymentType(), auth),
                            okHttpClient,
                            locationInfo,
                            TransactionAnalyticsAdapter.create(
                                TransactionAnalyticsReporter.create(transactionInfo.id, paymentType, appInfo, analytics),
                                HerdAnalyticsReporter.create(paymentType, analytics)
                            ),
                            eventsLoop,
                            log
                        )
                    },
                    eventsLoop,
                    log
                ).apply {
                    // The transaction manager is started before registration, just like the
                    // activation manager.
                    action(QrcTransactionManagerInternal.Action.Start)
                }
                val venmoQrcInfoProvider = VenmoQrcInfoProvider.create(context)
                val paymentStorage = PaymentStorage.create(paymentType, context, auth)

                // `single` registrations return the same instance on each lookup, so
                // global-context users share the managers held by the delegate.
                globalContext.single(KeyTag(
                    QrcActivationManager::class.java,
                    qrcType.toString()
                )) { _, _ -> activationManagerInternal.publicApi }

                globalContext.single(KeyTag(
                    QrcTransactionManager::class.java,
                    qrcType.toString()
                )) { _, _ -> transactionManagerInternal.publicApi }

                // The info provider is registered under the same Venmo tag as the managers.
                globalContext.single(KeyTag(VenmoQrcInfoProvider::class.java, qrcType.toString())) { _, _ -> venmoQrcInfoProvider }

                globalContext.single(KeyTag(PaymentStorage::class.java, qrcType.toString())) { _, _ -> paymentStorage }

                // `factory` builds a new reporter on each lookup. The first lookup parameter must
                // be a `UUID`, which becomes the reporter's id, paired with this init's
                // `paymentType`, app info and analytics.
                globalContext.factory(KeyTag(TransactionAnalyticsReporter::class.java, qrcType.toString())) { _, p ->
                    TransactionAnalyticsReporter.create(p.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Same per-lookup pattern as the transaction reporter: each activation lookup
                // supplies its own `UUID`.
                globalContext.factory(KeyTag(ActivationAnalyticsReporter::class.java, qrcType.toString())) { _, p ->
                    ActivationAnalyticsReporter.create(p.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Payment-info reporters follow the same scheme, taking a `UUID` as their first
                // parameter.
                globalContext.factory(KeyTag(PaymentInfoAnalyticsReporter::class.java, qrcType.toString())) { _, p ->
                    PaymentInfoAnalyticsReporter.create(p.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Refund reporters follow the same scheme, taking a `UUID` as their first
                // parameter.
                globalContext.factory(KeyTag(RefundAnalyticsReporter::class.java, qrcType.toString())) { _, p ->
                    RefundAnalyticsReporter.create(p.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Assigned last, so `isInitialized` turns true only after every registration above
                // has succeeded. If an earlier step throws, the delegate stays unset.
                delegate =
                    VenmoQrcSDKDelegate(
                        transactionManagerInternal,
                        activationManagerInternal
                    )
            }
        }
    }
}

/**
 * This is the only state that `init` sets and that the public getters read.
 */
private lateinit var delegate: VenmoQrcSDKDelegate

private const val PREFERENCES_NAME = "zalsavel-venmo-qrc-sdk"

// Dev Flags

const val DEV_FLAG_SIMULATE_US = "VenmoQrc: Simulate UI for US user"

/**
 * The loop is shared by the activation manager, the transaction manager and every transaction.
 */
internal val EventsLoop.Companion.venmoQrc: EventsLoop
    get() = venmoQrcEventsLoop

/**
 * Lazily resolves to `EventsLoop.Qrc`, so Venmo work runs on the same loop as other code that uses
 * that loop.
 */
private val venmoQrcEventsLoop: EventsLoop by lazy {
    EventsLoop.Qrc
}

internal val Log.Companion.venmoQrc: Log
    get() = venmoQrcLog

private const val VENMO_QRC_LOG_SCOPE = "VenmoQrc"

/**
 * The logger is created on first use with the "VenmoQrc" scope and is passed to both managers and
 * every transaction.
 */
private val venmoQrcLog: Log by lazy {
    Log[VENMO_QRC_LOG_SCOPE]
}
