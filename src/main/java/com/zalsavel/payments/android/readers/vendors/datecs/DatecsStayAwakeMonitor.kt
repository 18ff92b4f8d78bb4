/*
 * Holds a partial wake lock while a DatecsTouchV1 reader is updating, so the device keeps running
 * until the update reaches an end state. register makes one observer per tag and stores it under
 * the monitor's lock, then attaches it to the reader's state outside that lock so callbacks arrive
 * on the events loop; forget detaches it. The observer takes the lock on UpdateStarted or
 * UpdateBatch and drops it on UpdateRebooting, UpdateFailed or UpdateApplying.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import android.os.PowerManager
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.concurrent.TimeUnit

internal class DatecsStayAwakeMonitor(
    private val powerManager: PowerManager,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other models get no observer, so a later forget for their tag finds nothing and does
        // nothing.
        if (model !== ReaderModel.DatecsTouchV1) {
            return
        }
        synchronized(this) {
            // A tag may be registered again only after forget has removed it.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(powerManager, reader).also {
                observers[tag] = it
            }
        }.register(eventsLoop)
    }

    class ReaderStateObserver(
        private val powerManager: PowerManager,
        private val reader: Reader
    ) : StateObserver<ReaderState> {

        /**
         * Non-null only between an update start and its end state; each observer holds at most one
         * lock.
         */
        private var lock: PowerManager.WakeLock? = null

        private fun notUpdating() {
            lock?.release()
            lock = null
        }

        private fun updating() {
            // Repeated UpdateBatch states keep the lock already held instead of taking another.
            if (lock == null) {
                val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Zettle::ZettleReaderUpdate")
                // The timeout of 7,200,000 ms lets the system drop the lock after two hours even
                // if no end state arrives.
                lock.acquire(TimeUnit.HOURS.toMillis(2))
                this.lock = lock
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(this)
        }

        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.UpdateStarted -> updating()
                is DatecsReader.State.UpdateBatch -> updating()
                is DatecsReader.State.UpdateRebooting -> notUpdating()
                is DatecsReader.State.UpdateFailed -> notUpdating()
                is DatecsReader.State.UpdateApplying -> notUpdating()
                else -> {
                }
            }
        }
    }
}
