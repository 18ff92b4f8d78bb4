/*
 * Drives the descriptor-fetching step of a Datecs software update by reacting to reader states and
 * sending the reader its next command. The outer class keeps one ReaderStateObserver per reader
 * tag and registers it for reader state changes. On a Fetch state, the observer either reports the
 * reader as up to date, fails, or starts a batch of update commands. On each Batch state, it runs
 * the next command. Once every command has a result, it finishes with a Preparing status that
 * carries the results and the context needed for the later update.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsTouchV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV1
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV2
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher.State

internal class DatecsUpdateDescriptorsFetcherImpl(private val network: Network, private val translations: Translations,
                                                  private val eventsLoop: EventsLoop) : DatecsUpdateDescriptorsFetcher {

    /**
     * Keyed by reader tag and guarded by synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of other models get no observer.
        if (model != DatecsV1 && model != DatecsV2 && model != DatecsTouchV1) {
            return
        }

        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            // The observer is stored under the lock, but it subscribes to reader state after the
            // lock is released.
            ReaderStateObserver(network, reader, translations).also { observers[tag] = it }
        }.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Forgetting an unknown tag does nothing.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    class ReaderStateObserver(private val network: Network, private val reader: Reader, private val translations: Translations) : StateObserver<ReaderState> {

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(this)
        }

        /**
         * Reader states other than Fetch and Batch are ignored.
         */
        override fun onNext(state: ReaderState) {
            when (state) {
                is State.Fetch -> onFetch(state)
                is State.Batch -> onBatch(state)
            }
        }

        private fun onFetch(state: State.Fetch) {
            // no update available or needed, finish flow
            if (state.configuration.softwareUpdate != ReaderSoftwareUpdate.Available
                    && state.configuration.softwareUpdate != ReaderSoftwareUpdate.Necessary) {
                reader.command(DatecsUpdateDescriptorsFetcher.Command.Done(ReaderUpdateStatus.UpToDate))
                return
            }

            // The batch comes from the configuration's named command "SOFTWARE_UPDATE"; a missing
            // entry and an empty command list are treated the same way.
            val softwareUpdate = state.configuration.namedCommands["SOFTWARE_UPDATE"]
            if (softwareUpdate == null || softwareUpdate.commands.isEmpty()) {
                Log.readerUpdater.e("Missing software update named command")
                // we shouldn't proceed if no commands are passed to reader

                val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(error = ReaderConfigurator.Error.EmptySoftwareUpdateCommand, message = message))
                return
            }

            val context = softwareUpdate.context
            // A command list without a context cannot start a batch, so the flow fails with its
            // own error code.
            if (context == null) {
                val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(error = ReaderConfigurator.Error.EmptyContext, message = message))
                return
            }

            // The reader is expected to come back with Batch states whose results grow by one per
            // command executed.
            reader.command(DatecsUpdateDescriptorsFetcher.Command.Batch(context = context, commands = softwareUpdate.commands))
        }

        private fun onBatch(state: State.Batch) {
            // The count of results so far is the index of the next command. Example: with 3
            // commands and 1 result, commands[1] runs next; with 3 results, the batch is finished.
            val index = state.results.size
            if (index < state.commands.size) {
                reader.command(DatecsUpdateDescriptorsFetcher.Command.RunCommand(state.commands[index].builder()))
            } else {
                // A device reset is needed as the finalize step, so its absence fails the flow
                // even after every update command has succeeded.
                val resetDeviceCommand = state.configuration.namedCommands["RESET_DEVICE"]

                if (resetDeviceCommand == null || resetDeviceCommand.commands.isEmpty()) {
                    Log.readerUpdater.e("Missing reset device named command")
                    // we shouldn't proceed if no commands are passed to reader

                    val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                    reader.command(DatecsUpdateDescriptorsFetcher.Command.Failed(error = ReaderConfigurator.Error.EmptyResetDeviceCommand, message = message))
                    return
                }

                // Exactly one reset command is accepted, because only commands[0] is used as
                // finalizeCommand.
                if (resetDeviceCommand.commands.size > 1) {
                    throw AssertionError("Enforced by backend that reset named command will always be only one command")
                }
                // The configuration timestamp serves as the update session value.
                val updateContext = DatecsSoftwareUpdater.UpdateContext(
                        session = state.configuration.timestamp,
                        context = state.context,
                        finalizeCommand = resetDeviceCommand.commands[0],
                        networkClient = network.planet())

                // Preparing carries every batch result together with the update context.
                reader.command(DatecsUpdateDescriptorsFetcher.Command.Done(DatecsSoftwareUpdater.Status.Preparing(state.results, updateContext)))
            }
        }

    }

}
