package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

/**
 * Answers the wake-up challenge of DatecsV2 readers, keeping one state observer per reader tag.
 */
internal class DatecsKnockerUpper(
    private val keysStorage: EncryptionKeysStorage,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private class ReaderStateObserver(private val tag: String, private val reader: Reader, private val keysStorage: EncryptionKeysStorage) : StateObserver<ReaderState> {

        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.WakingUp -> onWakingUp(state)
            }
        }

        /**
         * The challenge value is encrypted with the stored key for this tag; without a key the
         * reader is told the key is invalid.
         */
        private fun onWakingUp(state: DatecsReader.State.WakingUp) {
            keysStorage.encryption(tag)?.let {
                // The output buffer must match the input size.
                val cn = ByteArray(state.cnValue.size)
                it.encrypt(state.cnValue, out = cn)
                reader.command(DatecsReaderCommand.SendWakeupChain(cn))
            } ?: reader.command(DatecsReaderCommand.SetKeyIsNotValid)
        }


        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(this)
        }
    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other models are ignored silently, so forget() on their tags is a no-op.
        if (model != ReaderModel.DatecsV2) {
            return
        }
        // Only the map update is locked; observer registration happens outside the lock.
        synchronized(this) {
            if (observers.containsKey(tag)) {
                // A tag may be registered only once until forget() removes it.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, keysStorage = keysStorage).also { observers[tag] = it }
        }.also {
            it.register(eventsLoop)
        }
    }

    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }
}
