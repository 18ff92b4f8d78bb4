package com.zalsavel.android.qrc.paypal

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.PaymentType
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
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.activation.create
import com.zalsavel.android.qrc.paypal.payment.PayPalQrcPaymentInfoProvider
import com.zalsavel.android.qrc.paypal.payment.create
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.storage.create
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal
import com.zalsavel.android.qrc.transaction.create
import com.zalsavel.android.qrc.ui.refund.ElevationInMemoryStorage
import com.zalsavel.android.qrc.venmo.VenmoQrcSDK
import com.zalsavel.android.sdk.core.auth.AuthenticationManager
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

import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import com.zalsavel.android.qrc.Qrc

/**
 * Set once inside init. Reading activationManager or transactionManager before init throws
 * UninitializedPropertyAccessException.
 */
private lateinit var delegate: PayPalQrcSDKDelegate

interface PayPalQrcSDK {

    val versionName: String
    val versionCode: Int

    val activationManager: QrcActivationManager
    val transactionManager: QrcTransactionManager

    companion object Instance : PayPalQrcSDK {

        /**
         * versionName and versionCode are kept in step. 1.30.1 maps to 13001, built as major times
         * 10000 plus minor times 100 plus patch.
         */
        override val versionName = "1.30.1"
        override val versionCode = 13001
        /**
         * Returns only the public facade, so the internal manager stays inside the SDK.
         */
        override val activationManager: QrcActivationManager get() = delegate.activationManager.publicApi

        override val transactionManager: QrcTransactionManager get() = delegate.transactionManager.publicApi

        /**
         * This is the convenience entry point. It builds location, app info, analytics and a fresh
         * global context, then hands off to the full overload below.
         */
        fun init(
            context: Context,
            auth: ZettleAuth,
            okHttpClient: OkHttpClient,
            config: ExternalConfig,
        ) {
            // Location tracking starts as soon as the controller is built, before it is shared
            // with the managers below.
            val locationInfo = LocationInfoController(context).also(LocationInfoController::start)
            val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)
            val analytics =
                Analytics.Builder(context)
                    .adapter(Gdp.Adapter.create(auth.userConfigState, appInfo))
                    .adapter(Herd.Adapter.create(auth.userConfigState, appInfo))
                    .interval(0, TimeUnit.HOURS)
                    .build()
            val globalContext = ZettleGlobalContext.initialize()

            init(
                context = context,
                auth = auth,
                okHttpClient = okHttpClient,
                locationInfo = locationInfo,
                analytics = analytics,
                appInfo = appInfo,
                globalContext = globalContext,
                config = config,
            )
        }

        /**
         * This overload lets callers supply shared dependencies such as analytics or
         * globalContext. The config parameter defaults to an ExternalConfig object that overrides
         * nothing.
         */
        fun init(
            context: Context,
            auth: ZettleAuth,
            okHttpClient: OkHttpClient,
            locationInfo: LocationInfoController,
            analytics: Analytics,
            appInfo: AppInfo,
            globalContext: ZettleGlobalContext.Builder,
            config: ExternalConfig = object : ExternalConfig {},
        ) {
            // Guards the one-time setup so that concurrent or repeated calls build the managers
            // and register bindings only once. A second call, including one with different
            // arguments, is ignored and the first configuration stays in place.
            synchronized(this) {
                if (!::delegate.isInitialized) {
                    val eventsLoop = EventsLoop.getPayPalQrc()
                    val log = Log.PayPalQrc

                    val paymentType = QrcPaymentType.PayPal
                    // The payment type's string form is used as the tag for every globalContext
                    // binding registered below.
                    val paymentTypeName = paymentType.toString()

                    // This storage name is the namespace for persisted PayPal activation data.
                    // Changing it means data written under the old name is no longer read.
                    val activationStorage = ActivationStorage.create(context, "zalsavel-paypal-qrc-sdk")
                    val activationManagerInternal =
                        QrcActivationManagerInternal.create(
                            paymentType = paymentType,
                            auth = auth,
                            activationStorage = activationStorage,
                            okHttpClient = okHttpClient,
                            locationInfo = locationInfo,
                            eventsLoop = eventsLoop,
                            log = log,
                        ).also {
                            // Started right away, so activation work begins during init rather
                            // than on first access.
                            it.action(QrcActivationManagerInternal.Action.Start)
                        }

                    val transactionManagerInternal =
                        QrcTransactionManagerInternal.create(
                            auth = auth,
                            transactionBuilder = { transactionInfo ->
                                QrcTransactionInternal.create(
                                    paymentType = paymentType,
                                    transactionInfo = transactionInfo,
                                    paymentTypeValidator = PaymentTypeValidator.create(PaymentType.PAYPAL, auth),
                                    okHttpClient = okHttpClient,
                                    locationInfo = locationInfo,
                                    eventsLoop = eventsLoop,
                                    analytics =
                                        TransactionAnalyticsAdapter.create(
                                            TransactionAnalyticsReporter.create(
                                                transactionId = transactionInfo.id,
                                                paymentType = paymentType,
                                                appInfo = appInfo,
                                                analytics = analytics,
                                            ),
                                            HerdAnalyticsReporter.create(
                                                paymentType = paymentType,
                                                analytics = analytics,
                                            ),
                                        ),
                                    log = log,
                                )
                            },
                            eventsLoop = eventsLoop,
                            log = log,
                        ).also {
                            // Started immediately, in the same way the activation manager is
                            // started above.
                            it.action(QrcTransactionManagerInternal.Action.Start)
                        }

                    val paymentInfoProvider = PayPalQrcPaymentInfoProvider.create(config, context, auth)
                    val infoProvider = PayPalQrcInfoProvider.create(config, auth, context)

                    val paymentStorage = PaymentStorage.create(paymentType, context, auth)
                    // Every binding is keyed by its class together with the payment type name.
                    // This lets PayPal and Venmo register the same types in one shared
                    // globalContext without overwriting each other.
                    globalContext.single(KeyTag(ElevationInMemoryStorage::class.java, paymentTypeName)) { _, _ -> ElevationInMemoryStorage() }

                    globalContext.single(KeyTag(QrcActivationManager::class.java, paymentTypeName)) { _, _ ->
                        activationManagerInternal.publicApi
                    }

                    globalContext.single(KeyTag(QrcTransactionManager::class.java, paymentTypeName)) { _, _ ->
                        transactionManagerInternal.publicApi
                    }

                    globalContext.single(KeyTag(PayPalQrcPaymentInfoProvider::class.java, paymentTypeName)) { _, _ ->
                        paymentInfoProvider
                    }

                    globalContext.single(KeyTag(PayPalQrcInfoProvider::class.java, paymentTypeName)) { _, _ ->
                        infoProvider
                    }

                    globalContext.single(KeyTag(PaymentStorage::class.java, paymentTypeName)) { _, _ ->
                        paymentStorage
                    }

                    // This is a factory, not a single, so each lookup builds a new reporter. The
                    // caller must pass the transaction UUID as the first parameter.
                    globalContext.factory(KeyTag(TransactionAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                        val transactionId = parameters.elementAt(0, UUID::class.java)
                        TransactionAnalyticsReporter.create(
                            transactionId = transactionId,
                            paymentType = paymentType,
                            appInfo = appInfo,
                            analytics = analytics,
                        )
                    }

                    globalContext.factory(KeyTag(ActivationAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                        val transactionId = parameters.elementAt(0, UUID::class.java)
                        ActivationAnalyticsReporter.create(
                            transactionId = transactionId,
                            paymentType = paymentType,
                            appInfo = appInfo,
                            analytics = analytics,
                        )
                    }

                    globalContext.factory(KeyTag(PaymentInfoAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                        val transactionId = parameters.elementAt(0, UUID::class.java)
                        PaymentInfoAnalyticsReporter.create(
                            transactionId = transactionId,
                            paymentType = paymentType,
                            appInfo = appInfo,
                            analytics = analytics,
                        )
                    }

                    // The authentication manager is looked up from the container at creation time,
                    // so it has to be registered in globalContext before a refund manager is
                    // requested.
                    globalContext.factory(KeyTag(QrcRefundManager::class.java, paymentTypeName)) { container, parameters ->
                        val transactionId = parameters.elementAt(0, UUID::class.java)
                        QrcRefundManager.create(
                            authenticationManager = container.get(KeyTag(AuthenticationManager::class.java), null),
                            paymentType = paymentType,
                            transactionId = transactionId,
                            okHttpClient = okHttpClient,
                            log = log,
                        )
                    }

                    globalContext.factory(KeyTag(RefundAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                        val transactionId = parameters.elementAt(0, UUID::class.java)
                        RefundAnalyticsReporter.create(
                            transactionId = transactionId,
                            paymentType = paymentType,
                            appInfo = appInfo,
                            analytics = analytics,
                        )
                    }

                    // Venmo is initialized here, inside the PayPal guard and with the same shared
                    // dependencies and globalContext. Because of this, callers of
                    // PayPalQrcSDK.init get both payment types registered from one call.
                    VenmoQrcSDK.init(
                        context = context,
                        auth = auth,
                        okHttpClient = okHttpClient,
                        locationInfo = locationInfo,
                        analytics = analytics,
                        appInfo = appInfo,
                        globalContext = globalContext,
                        config = config,
                    )

                    // Assigned last, after all bindings and the Venmo setup, so the isInitialized
                    // check only becomes true once setup has fully completed. If anything above
                    // throws, delegate stays unset and a later init call starts over.
                    delegate =
                        PayPalQrcSDKDelegate(
                            transactionManagerInternal,
                            activationManagerInternal,
                        )
                }
            }
        }
    }
}

const val DEV_FLAG_SIMULATE_US = "PayPalQrc: Simulate UI for US user"

private const val PREFERENCES_NAME = "zalsavel-paypal-qrc-sdk"

/**
 * Reuses the Qrc events loop, resolved on first access rather than at load.
 */
private val payPalQrcEventsLoop = lazy { EventsLoop.Qrc }
val EventsLoop.Companion.PayPalQrc: EventsLoop
    get() = payPalQrcEventsLoop.value

private val payPalQrcLog = lazy { Log["PayPalQrc"] }
val Log.Companion.PayPalQrc: Log
    get() = payPalQrcLog.value
