package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

/**
 * Drives encryption setup and key verification for DatecsV2 readers, one observer per tag.
 */
internal class DatecsReaderV2Authorizer(
    private val keysStorage: EncryptionKeysStorage,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private class ReaderStateObserver(private val tag: String, private val reader: Reader, private val keysStorage: EncryptionKeysStorage) : StateObserver<ReaderState> {

        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.Unauthorized -> onUnauthorized()
                is DatecsReader.State.VerifyKey -> onChannelEncrypted(state)
            }
        }

        /**
         * Without a stored key for this tag the reader is told the key is invalid instead of
         * setting up encryption.
         */
        private fun onUnauthorized() {
            keysStorage.encryption(tag)?.let {
                reader.command(DatecsReaderCommand.SetupEncryption(it))
            } ?: reader.command(DatecsReaderCommand.SetKeyIsNotValid)
        }

        /**
         * The check value of the key in use is sent so the reader can confirm both sides hold the
         * same key.
         */
        private fun onChannelEncrypted(state: DatecsReader.State.VerifyKey) {
            reader.command(DatecsReaderCommand.VerifyKey(state.encryption.kcv))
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
        if (model != ReaderModel.DatecsV2) {
            return
        }
        // Only the map update is locked; observer registration happens outside the lock.
        synchronized(this) {
            if (observers.containsKey(tag)) {
                // Registering the same tag twice without forget() is a programming error.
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
