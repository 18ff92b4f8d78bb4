/*
 * Full manager for Datecs touch hardware. It creates readers over one shared transport and
 * attaches observers that can create a barcode scanner and a reader. It also serves as the
 * SystemUi for its own SystemUiLocker. inject connects the readers-manager observer, the UI
 * locker, the accessibility manager and the LED manager to the wider managers. createReader works
 * without it. Every observer added here is registered on the eventsLoop given to the constructor.
 * lockUi and unlockUi forward to the wrapper.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUi
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal class DatecsReaderTouchV1ManagerImpl(override val info: DatecsReaderTouchV1Info,
                                              override val accessibilityManager: PaymentsAccessibilityManager,
                                              override val transactionAccessibilityFactory: TransactionAccessibilityFactory,
                                              private val wrapper: PinpadManagerWrapper,
                                              private val barcodeScannerManager: BarcodeScannerManager,
                                              private val analyticsReporter: BarcodeScannerAnalyticsReporter,
                                              private val eventsLoop: EventsLoop)
    : DatecsReaderTouchV1Manager, SystemUi {

    /**
     * The locker receives this object as its SystemUi, whose lockUi and unlockUi below forward to
     * the wrapper.
     */
    private val uiLocker = SystemUiLocker(this, eventsLoop)
    /**
     * The LED manager receives only this lambda, not the wrapper, so all it can reach on the
     * pinpad is LED visibility.
     */
    private val ledLightsManager = DatecsLedLightsManager({ visible ->
        wrapper.setLedLightsVisible(visible)
    }, eventsLoop)

    /**
     * Each call builds a new scanner, but every scanner shares the single lazy transport and the
     * info.tag also used by the analytics reporter.
     */
    private fun createScanner(): BarcodeScanner {
        return DatecsReaderTouchV1Barcode(info.tag, analyticsReporter, transport, eventsLoop)
    }

    /**
     * The transport is created on first use and then shared by every reader and scanner from this
     * manager. Kotlin's default lazy is synchronized, so concurrent first calls still get one
     * instance.
     */
    private val transport: ReaderTouchV1Transport by lazy {
        ReaderTouchV1TransportImpl(eventsLoop, wrapper)
    }

    /**
     * Each call builds a new reader. The readers-manager observer added in inject can also call
     * this through ::createReader.
     */
    override fun createReader(): Reader {
        val reader = DatecsReaderTouchV1(info.name,
                wrapper::availableAccessibilityModes,
                wrapper::availableConfigurationsForAccessibilityMode,
                eventsLoop,
                transport)

        // The observer receives ::createScanner, so each invocation yields a fresh scanner over
        // the shared transport. The observer is registered on eventsLoop.
        reader.state.addObserver(
                TouchReaderCapabilitiesObserver(barcodeScannerManager, ::createScanner),
                eventsLoop)

        return reader
    }

    /**
     * First the observer that may create readers is registered, then transactionsManager is handed
     * to the UI locker, the accessibility manager and the LED manager.
     */
    override fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager) {
        readersManager.state.addObserver(
                ReadersManagerObserver(info, readersManager, ::createReader),
                eventsLoop)

        uiLocker.inject(transactionsManager)
        accessibilityManager.inject(transactionsManager)
        ledLightsManager.inject(transactionsManager)
    }

    /**
     * This SystemUi callback, reached from uiLocker, goes straight to the wrapper with no state
     * kept here.
     */
    override fun lockUi() {
        wrapper.lockUi()
    }

    override fun unlockUi() {
        wrapper.unlockUi()
    }
}
