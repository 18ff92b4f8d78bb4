/*
 * Builds the Datecs touch reader manager for the current device. The companion's create method
 * checks the hardware through DatecsReaderTouchV1Info. If the check passes, it wires one pinpad
 * wrapper into accessibility, barcode analytics and the full implementation. If it fails, it
 * returns a stub. The interface exposes the device info, the two accessibility objects, reader
 * creation and an inject step that connects the manager to the readers and transactions managers.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.clock
import android.content.Context

import com.android.pinpad.PinpadManager
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.AccessibilityServicesProxy
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

interface DatecsReaderTouchV1Manager {
    val info: DatecsReaderTouchV1Info
    val accessibilityManager: PaymentsAccessibilityManager
    val transactionAccessibilityFactory: TransactionAccessibilityFactory

    fun createReader(): Reader
    fun inject(readersManager: ReadersManager,
               transactionsManager: TransactionsManager)

    companion object {
        // The implementation is chosen on each call from info.isDatecsReaderTouchHardware. Every
        // object below is built only on the hardware branch, so PinpadManager is never requested
        // on other devices.
        fun create(context: Context, analytics: Analytics,
                   barcodeScannerManager: BarcodeScannerManager,
                   eventsLoop: EventsLoop): DatecsReaderTouchV1Manager {
            val info = DatecsReaderTouchV1Info.create(context)
            return if (info.isDatecsReaderTouchHardware) {
                val manager = PinpadManager.getInstance(context)

                // This single wrapper is shared by the accessibility proxy, the factory, the
                // accessibility manager and the implementation, so all of them work against the
                // same PinpadManager.
                val wrapper = PinpadManagerWrapperImpl(manager, context, PinpadTouchAreasReader.create(context), Platform.clock)

                // Bound method references are passed rather than their results. The proxy and the
                // factory can then query the wrapper each time they invoke them, instead of
                // holding a list fixed at creation.
                val servicesProxy = AccessibilityServicesProxy.create(context, wrapper::availableAccessibilityModes)
                val factory = TransactionAccessibilityFactory.create(servicesProxy, wrapper::availableConfigurationsForAccessibilityMode)

                val paymentsAccessibilityManager = PaymentsAccessibilityManager.create(context, wrapper, eventsLoop)
                // The reporter is built with info.tag, the same tag the implementation later
                // passes to each barcode scanner it creates.
                val analyticsReporter = BarcodeScannerAnalyticsReporter.create(info.tag, analytics)

                DatecsReaderTouchV1ManagerImpl(info,
                        paymentsAccessibilityManager,
                        factory,
                        wrapper,
                        barcodeScannerManager,
                        analyticsReporter,
                        eventsLoop)
            } else {
                // The stub takes only info and needs none of the pinpad, analytics or event-loop
                // objects.
                DatecsReaderTouchV1ManagerNotSupportedHardImpl(info)
            }
        }
    }
}
