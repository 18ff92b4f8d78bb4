/*
 * Builds the card-reader management graph and defines the actions and states it runs on. The
 * factory makes requirement checkers, storage and an ordered list of reader state managers, then
 * adds the transaction manager's own state managers to that list. It hands these to
 * ReadersManagerImpl together with factories for readers, per-reader observers and the pairing
 * manager, and most parts get the same readers events loop. Callers send Action values through
 * action and observe the state holder. The Touch manager gets the finished manager injected last,
 * because it was created before the manager existed.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.util.info
import android.content.Context
import android.os.PowerManager

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurationAnalyticsReporter
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorStarter
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.toFiltered
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.Storage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsKnockerUpper
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2Authorizer
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSleepMonitor
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsStayAwakeMonitor
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcherImpl

interface ReadersManager {

    companion object {
        fun create(
            context: Context,
            bluetooth: Bluetooth,
            network: Network,
            appInfo: AppInfo,
            auth: ZettleAuth,
            analytics: Analytics,
            translations: Translations,
            barcodeScannerManager: BarcodeScannerManager,
            locationInfo: LocationInfo
        ): ReadersManager {
            // EventsLoop.readers is a lazy singleton, so every component here that takes
            // eventsLoop shares one loop.
            val eventsLoop = EventsLoop.readers
            val touchV1Manager = DatecsReaderTouchV1Manager.create(context, analytics, barcodeScannerManager, eventsLoop)
            val requirementsChecker = RequirementsChecker.create(auth, locationInfo, bluetooth, eventsLoop)

            // On Touch hardware only a subset of the requirements is checked
            val paymentRequirementsChecker = if (touchV1Manager.info.isDatecsReaderTouchHardware) {
                // Payments keep three checks here: authentication, fine location permission and
                // location enabled. Pairing, just below, keeps only authentication.
                requirementsChecker.toFiltered(
                    listOf(Requirement.Authentication, Requirement.FineLocationPermission, Requirement.LocationEnabled),
                    eventsLoop
                )
            } else {
                requirementsChecker
            }
            val pairingRequirementsChecker = if (touchV1Manager.info.isDatecsReaderTouchHardware) {
                requirementsChecker.toFiltered(listOf(Requirement.Authentication), eventsLoop)
            } else {
                requirementsChecker
            }

            // In the shown code only DatecsStayAwakeMonitor uses the power manager.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The storage's encryption keys are shared by the V2 authorizer, the knocker-upper and
            // the pairing manager. Its readers store goes to both the manager and each reader
            // observer.
            val storage = Storage.create(context, appInfo.deviceId)

            // The list is mutable because the transactions manager's state managers are appended
            // after it is built. Entries reach ReadersManagerImpl in this order.
            val stateManagers = mutableListOf<ReaderStateManager>(
                DatecsReaderV2Authorizer(storage.encryptionKeys, eventsLoop),
                ReaderConfiguratorImpl(storage.configuration, network, appInfo, Platform, locationInfo, auth.userConfigState, translations, eventsLoop),
                ReaderConfiguratorStarter(network, eventsLoop),
                DatecsKnockerUpper(storage.encryptionKeys, eventsLoop),
                DatecsUpdateDescriptorsFetcherImpl(network, translations, eventsLoop),
                DatecsSoftwareUpdaterImpl(storage.update, network, appInfo, Platform.info, locationInfo, auth.authState, eventsLoop),
                DatecsSleepMonitor(eventsLoop),
                DatecsStayAwakeMonitor(powerManager, eventsLoop),
                ReaderConfigurationAnalyticsReporter(analytics, eventsLoop, appInfo)
            )

            // This single state holder is passed to both the pairing manager and
            // ReadersManagerImpl, so both read the same user profile.
            val userConfig = auth.userConfigState
            // The same holder goes to TransactionsManager and ReadersManagerImpl, so both work on
            // one set of available readers.
            val availableReadersHolder = AvailableReadersHolder.create()
            val transactionsManager = TransactionsManager.create(
                context,
                network,
                appInfo,
                locationInfo,
                auth,
                analytics,
                translations,
                availableReadersHolder,
                paymentRequirementsChecker,
                touchV1Manager.transactionAccessibilityFactory
            )
            // Transaction state managers are appended last, so they come after every built-in
            // manager in the list.
            stateManagers.addAll(transactionsManager.stateManagers)

            // Readers are built on demand from a tag and CardReaderInfo rather than up front. Each
            // one is wired to the Touch manager and Bluetooth.
            val readersFactory: (String, CardReaderInfo) -> Reader = { tag, info ->
                Reader.create(touchV1Manager, bluetooth, tag, info)
            }

            // A fresh update analytics reporter is created for each observer, so no reporter is
            // shared between readers.
            val readerObserversFactory: (String, CardReaderInfo, Reader) -> CardReaderStateObserver = { tag, info, reader ->
                val reporter = ReaderUpdateAnalyticsReporter(analytics, context)
                CardReaderStateObserver.create(tag, info, reader, storage.readers, translations, reporter, eventsLoop)
            }

            // The factory takes the manager as a parameter because the pairing manager needs a
            // ReadersManager, and that object only exists once ReadersManagerImpl is constructed.
            val pairingManagerFactory: (ReadersManager) -> PairingManager = { manager ->
                PairingManager.create(manager, analytics, pairingRequirementsChecker, storage.encryptionKeys, bluetooth, userConfig, eventsLoop)
            }

            val readersManager = ReadersManagerImpl(
                stateManagers,
                transactionsManager,
                availableReadersHolder,
                touchV1Manager.accessibilityManager,
                storage.readers,
                readersFactory,
                readerObserversFactory,
                pairingManagerFactory,
                userConfig,
                eventsLoop
            )
            // This injection must follow construction: touchV1Manager was needed earlier to build
            // readers and transactions, but the managers it depends on did not exist yet.
            touchV1Manager.inject(readersManager, transactionsManager)
            return readersManager
        }
    }

    /**
     * toString returns the simple class name, so Start logs as "Start" and a Forget instance logs
     * as "Forget" without its tag.
     */
    sealed class Action {
        override fun toString() = javaClass.simpleName
        object Start : Action()
        object Stop : Action()

        class Save(val tag: String, val info: CardReaderInfo, val reader: Reader) : Action()
        class Forget(val tag: String) : Action()

        class ReaderStateChanged(val state: CardReaderState) : Action()
        class ProfileStateChanged(val user: UserConfig?) : Action()
        class RestoreReaders(val readers: List<Pair<String, CardReaderInfo>>, val user: UserConfig) : Action()
    }

    sealed class State {
        override fun toString() = javaClass.simpleName
        object Initial : State()
        /**
         * The constructor is internal, so only this module can create a Paused state. It keeps the
         * user.
         */
        class Paused internal constructor(internal val user: UserConfig) : State()
        object NoUserProfile : State()
        internal class Loading(internal val user: UserConfig) : State()
        internal class Empty(internal val user: UserConfig) : State()
        /**
         * Alongside the reader states, this holds the observers keyed by string.
         */
        internal class HasReaders(val user: UserConfig, val readers: List<CardReaderState>, internal val observers: Map<String, CardReaderStateObserver>) : State()
    }

    val transactionsManager: TransactionsManager
    val pairingManager: PairingManager
    val paymentAccessibilityManager: PaymentsAccessibilityManager
    /**
     * The fully qualified name is needed because the nested State class shadows the library's
     * State type inside this interface.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    fun action(action: Action)
}
