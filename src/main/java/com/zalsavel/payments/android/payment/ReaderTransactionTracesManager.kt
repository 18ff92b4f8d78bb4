/*
 * Measures how long a reader stays in each state of a transaction and logs the timings as a table
 * once the transaction completes. Each observer adds a timestamped record whenever the class of
 * the reader state changes. On TransactionReaderStates.Completed it prints the records and clears
 * them. Its register and unregister attach it to and detach it from the reader's state. The
 * manager keeps observers per tag in a map guarded by synchronized(this), and forget removes one
 * and detaches it.
 */
package com.zalsavel.payments.android.payment

import android.os.SystemClock
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

internal class ReaderTransactionTracesManager(
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Tracing is disabled, so readers are not observed
    }

    override fun forget(tag: String) {
        // The entry is removed while the lock is held, but unregister runs after the lock is
        // released; an unknown tag yields null and nothing happens.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    private class ReaderStateObserver(
        private val reader: Reader
    ) {
        private val traces = mutableListOf<TraceRecord>()

        private data class TraceRecord(
            val title: String,
            val time: Long
        )

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                trace(value)
            }
        }

        private fun printReport(title: String, traces: List<TraceRecord>?) {
            if (traces == null) {
                return
            }

            Log.transactionTrace.i("+-------------------------------------------------------------------+")
            Log.transactionTrace.i("| " + title.padEnd(65, ' ') + " |")
            Log.transactionTrace.i("+------------------------------------+---------------+--------------+")

            traces.fold(0L) { lastTime, (title, time) ->
                val delta = if (lastTime == 0L) 0 else (time - lastTime)
                Log.transactionTrace.i("| " + title.padEnd(34, ' ') + " | " + time.toString()
                    .padEnd(13, ' ') + " | " + delta.toString()
                    .padStart(12, ' ') + " |")
                time
            }

            Log.transactionTrace.i("+------------------------------------+---------------+--------------+")
        }

        private fun trace(state: ReaderState) {
            val title = state::class.java.simpleName
            // Consecutive states of the same class collapse into one record, which keeps the time
            // the state was first entered.
            if (traces.isNotEmpty() && traces.last().title == title) {
                return
            }

            // uptimeMillis is monotonic, so the deltas are not affected by wall-clock changes.
            traces.add(TraceRecord(title, SystemClock.uptimeMillis()))

            when (state) {
                is TransactionReaderStates.Completed -> {
                    printReport(state.info.name, traces)
                    traces.clear()
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
