/*
 * Times each payment transaction on a registered reader, from its first Authorizing state to its
 * Approved or Declined state, and dispatches one Herd event per timed transaction to Analytics.
 * The outer manager keeps one ReaderStateObserver per tag in a map guarded by its own lock.
 * register creates and stores the observer inside the lock, then attaches it to the reader's state
 * on the EventsLoop outside the lock. forget removes it and detaches it. Each observer keeps its
 * own map of open transactions keyed by transaction id string, which Authorizing fills and
 * Approved or Declined empties.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

internal class ReaderTransactionHerdAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    /**
     * Keyed by tag; every read and write of this map happens inside synchronized(this).
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun forget(tag: String) {
        // Only the map removal is locked, and unregister runs after the lock is released; an
        // unknown tag gives null and nothing else happens.
        synchronized(this) { observers.remove(tag) }
            ?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // The model argument is ignored. A second register for the same tag throws before any
            // observer is built, so the first observer stays attached; the tag must be forgotten
            // before it can be registered again.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // The new observer is built and stored under the lock, but its register call on the
            // events loop runs after the lock is released.
            ReaderStateObserver(
                reader = reader,
                analytics = analytics,
                clock = Platform.clock
            ).also { observers[tag] = it }
        }.register(
            eventsLoop = eventsLoop
        )
    }

    internal class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
        private val clock: PlatformClock,
    ) {
        /**
         * Start wall time and entry-mode label taken at Authorizing and held until Approved or
         * Declined arrives.
         */
        class HerdHolder(
            val start: Long,
            val entryMode: String
        )

        /**
         * An id stays here from its first Authorizing until Approved or Declined; an id that
         * reaches neither state stays in the map for the observer's lifetime.
         */
        private val herd: MutableMap<String, HerdHolder> = mutableMapOf()

        /**
         * States other than these three are ignored, so a transaction leaves the map only through
         * Approved or Declined.
         */
        private val readerStateObserver = StateObserver<ReaderState> { state ->
            when (state) {
                is TransactionReaderStates.Authorizing -> onAuthorizing(state)
                is TransactionReaderStates.Approved -> onApproved(state)
                is TransactionReaderStates.Declined -> onDeclined(state)
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(
                observer = readerStateObserver,
                eventsLoop = eventsLoop
            )
        }

        private fun onApproved(readerState: TransactionReaderStates.Approved) {
            // remove returns null for an id that never reached Authorizing, so no event is sent;
            // for the same reason a repeated Approved for one id sends no second event.
            herd.remove(readerState.transaction.id.toString())?.let {
                analytics.dispatch(
                    event = Herd.Event(
                        type = Herd.Type.Payment(
                            entryMode = it.entryMode
                        ),
                        start = it.start,
                        end = clock.currentWallTime,
                        result = Herd.Result.Success
                    )
                )
            }
        }

        private fun onAuthorizing(readerState: TransactionReaderStates.Authorizing) {
            val id = readerState.transaction.id.toString()
            // Only the first Authorizing for an id sets the entry, so a repeated Authorizing keeps
            // the earliest start time and entry mode.
            if (herd.containsKey(id).not()) {
                herd[id] = HerdHolder(
                    start = clock.currentWallTime,
                    entryMode = readerState.transactionConfig.method.toEntryDescription()
                )
            }
        }

        private fun onDeclined(readerState: TransactionReaderStates.Declined) {
            herd.remove(readerState.transaction.id.toString())?.let {
                val reasonDescription = readerState
                    .reason
                    .toReasonDescription()
                    .run {
                        // For a BackendError whose error is non-null, the error's string form is
                        // appended after a space, so description D and error E give "D E"; every
                        // other reason uses the description alone.
                        if (readerState.reason is TransactionFailureReason.BackendError &&
                            readerState.reason.error != null
                        ) {
                            "$this ${readerState.reason.error}"
                        } else {
                            this
                        }
                    }
                analytics.dispatch(
                    event = Herd.Event(
                        type = Herd.Type.Payment(
                            entryMode = it.entryMode
                        ),
                        start = it.start,
                        end = clock.currentWallTime,
                        result = Herd.Result.Failure(reason = reasonDescription)
                    )
                )
            }
        }

        /**
         * Detaches from the reader's state; open entries in herd are not cleared, and no further
         * events can close them.
         */
        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Used as an expression with no else branch, so this when must cover every PaymentMethod
         * value.
         */
        private fun PaymentMethod.toEntryDescription(): String = when (this) {
            PaymentMethod.Chip -> "EMV"
            PaymentMethod.Swipe -> "MAGSTRIPE"
            PaymentMethod.Contactless -> "CONTACTLESS_EMV"
        }
    }
}
