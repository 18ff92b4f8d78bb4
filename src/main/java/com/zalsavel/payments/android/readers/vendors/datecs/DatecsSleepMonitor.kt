package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

/**
 * This class should do the required job in order to keep reader depending on
 * known states from it to stay awake
 *
 * When reader sends [DatecsReader.State.DeepSleep] this class will send command
 * [DatecsReaderCommand.CheckSleep] to awake it (wake it up)
 */
internal class DatecsSleepMonitor(private val eventsLoop: EventsLoop) : ReaderStateManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // An unknown tag gives null, so nothing is unregistered; unregistering runs outside the
        // lock.
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only DatecsV2 readers are tracked; for other models nothing is stored, so forget finds
        // no entry.
        if (model !== ReaderModel.DatecsV2) {
            return
        }
        synchronized(this) {
            if (observers.containsKey(tag)) {
                // A tag can be registered once; it must be forgotten before registering again.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // Stored while holding the lock, but added to the reader's state only after the lock
            // is released.
            ReaderStateObserver(reader).also {
                observers[tag] = it
            }
        }.register(eventsLoop)
    }

    class ReaderStateObserver(private val reader: Reader) : StateObserver<ReaderState> {

        /**
         * Sends command on [DatecsReader.State.DeepSleep] to try to wake
         * device up
         */
        private fun onDeepSleep() {
            reader.command(DatecsReaderCommand.CheckSleep)
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(this)
        }

        override fun onNext(state: ReaderState) {
            if (state is DatecsReader.State.DeepSleep) {
                onDeepSleep()
            }
        }
    }
}
