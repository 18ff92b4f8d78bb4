/*
 * Defines the contract for scheduling card transactions and tracking them as active or finished,
 * plus a factory that wires the whole payment pipeline. Callers send Action values through action
 * and observe State through state. create builds a configuration manager and a calendar factory,
 * then a list of ReaderStateManager instances that all share one eventsLoop. These pieces go to
 * TransactionsManagerImpl together with two lambdas. One lambda builds a Transaction for a given
 * id and reference, and the other returns a client metadata id from MagnesSDK.
 */
package com.zalsavel.payments.android.payment

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionFinishedReporter
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations

import java.io.File
import java.util.UUID

import lib.android.paypal.com.magnessdk.MagnesSDK

/**
 * Manages all active and finished transactions.
 */
interface TransactionsManager {

    /**
     * Observable holder of the current State, which is Empty or HasTransaction with the active and
     * finished lists.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Only way to change state from outside; ScheduleTransaction and TransactionFinished are the
     * two kinds defined here.
     */
    fun action(action: Action)

    /**
     * Reader state managers built in create and handed to the implementation unchanged.
     */
    val stateManagers: List<ReaderStateManager>

    sealed class Action {
        /**
         * Schedules a transaction.
         *
         * @param amount a transaction's amount in minor units of currency (e.g. 1.00$ is actually 100).
         * @param reference an app's transaction info (id and type).
         * @param features a bitmask of the TransactionsManager FEATURE_* flags.
         */
        class ScheduleTransaction(
            val amount: Long, val reference: TransactionReference, val features: Long = 0
        ) : Action() {
            /**
             * Returns only the action kind, so logging an action shows neither the amount nor the
             * reference.
             */
            override fun toString() = "ScheduleTransaction"
        }

        /**
         * Marks a single transaction [id] as finished.
         */
        class TransactionFinished(val id: UUID) : Action() {
            override fun toString() = "TransactionFinished"
        }
    }

    sealed class State {
        object Empty : State() {
            override fun toString() = "Empty"
        }

        /**
         * Keeps in-progress and finished transactions as separate lists, so a TransactionFinished
         * action moves work between them rather than dropping it.
         */
        class HasTransaction(val active: List<Transaction>, val finished: List<Transaction>) : State() {
            override fun toString() = "HasTransaction"
        }
    }

    companion object {
        /**
         * Feature flags are single bits combined with or into ScheduleTransaction.features; for
         * example FEATURE_TIPPING or FEATURE_INSTALMENTS gives 5.
         */
        const val FEATURE_TIPPING = 1L

        const val FEATURE_INSTALMENTS = 4L

        const val FEATURE_LOGIN = 8L

        /**
         * Bits 33 and 32 lie beyond the Int range, which is why these constants and the features
         * bitmask are Long.
         */
        const val FEATURE_IN_APP_TIPPING = 8_589_934_592L // 2^33

        const val FEATURE_REPEAT_PAYMENTS = 4_294_967_296L // 2^32

        /**
         * Delegated to transactionsEventsLoop; create passes this same loop to every state manager
         * and to the implementation.
         */
        internal val eventsLoop by transactionsEventsLoop

        fun create(
            context: Context,
            network: Network,
            appInfo: AppInfo,
            locationInfo: LocationInfo,
            auth: ZettleAuth,
            analytics: Analytics,
            translations: Translations,
            readersProviderHolder: AvailableReadersProvider,
            requirementsChecker: RequirementsChecker,
            transactionAccessibilityFactory: TransactionAccessibilityFactory
        ): TransactionsManager {
            val paymentMethodValidator = PaymentMethodValidatorImpl(translations)
            // One validator instance is shared by GratuityManagerImpl and every Transaction
            // created below.
            val gratuityValidator = CardGratuityValidator.create()

            // Configuration is backed by the file payment.config in the app's files directory, and
            // its state is given to each new Transaction.
            val configManager = PaymentConfigurationManager(
                appInfo, Platform, File(context.filesDir, "payment.config"), network,
                profile = auth.userConfigState
            )

            // Runs on the background events loop rather than the transactions loop; only
            // DatecsTransactionsInitializer receives it.
            val calendarFactory = CalendarFactory(auth.userConfigState, EventsLoop.background)

            // Every manager takes the shared eventsLoop, and several also read auth.authState or
            // auth.userConfigState, so they depend on the auth object passed in.
            val stateManagers = listOf(
                ReaderTransactionAuthorizer(
                    network, appInfo, Platform, locationInfo, auth.authState, translations, eventsLoop
                ),
                ReaderTransactionValidator(
                    network, appInfo, Platform, locationInfo, auth.userConfigState, translations, eventsLoop
                ),
                ReaderTransactionSignatureCollector(
                    network, appInfo, Platform, locationInfo, auth.authState, translations, eventsLoop
                ),
                ReaderTransactionPinEntranceAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionOnlinePinEntranceAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionSCAAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionHerdAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionTracesManager(eventsLoop),
                RemoveCardMessageManager(translations, eventsLoop),
                TransactionApprovedMessageManager(translations, eventsLoop),
                ThankYouMessageManager(translations, eventsLoop),
                PaymentCanceledMessageManager(translations, eventsLoop),
                GratuityManagerImpl(gratuityValidator, translations, eventsLoop),
                InstallmentManagerImpl(translations, eventsLoop),
                TransactionPaymentMessagesManager(eventsLoop),
                DatecsDescriptorsFetcher(translations, eventsLoop),
                DatecsTransactionsInitializer(network, calendarFactory, translations, eventsLoop, auth.userConfigState),
                DatecsTransactionFinishedReporter(network, appInfo, Platform, locationInfo, auth.authState, eventsLoop),
                ReaderTransactionMonitor(eventsLoop)
            )

            // The first lambda builds a Transaction per id and reference, creating a fresh
            // TransactionAnalyticsReporter each time while sharing the other dependencies.
            return TransactionsManagerImpl(stateManagers, eventsLoop, { transactionId, reference ->
                Transaction.create(
                    transactionId, reference, configManager.state, readersProviderHolder,
                    TransactionAnalyticsReporter(analytics), requirementsChecker, paymentMethodValidator,
                    gratuityValidator, translations
                )
            }, transactionAccessibilityFactory, {
                // Collects and submits device data through MagnesSDK on every call, using the
                // context passed to create, and returns the resulting client metadata id.
                MagnesSDK.getInstance().collectAndSubmit(context).paypalClientMetaDataId
            })
        }
    }
}
