package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

/**
 * After configuration, reads from the reader what a software update needs, when one is available.
 */
internal interface DatecsUpdateDescriptorsFetcher : ReaderStateManager {

    interface State : ReaderState.Configuring {
        val configuration: ReaderConfiguration

        interface Fetch : State

        interface Batch : State {
            val commands: List<ParametrisedCommand>
            val results: List<ByteArray>
            val context: String
        }
    }

    sealed class Command : ReaderCommand {
        /**
         * Only the number of commands is printed, not their contents or the context.
         */
        class Batch(val context: String, val commands: List<ParametrisedCommand>) : Command() {
            override fun toString(): String = "UpdateDescriptorsFetcher.Batch[${commands.size}]"
        }

        /**
         * Carries a builder, not a built command.
         */
        class RunCommand(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString(): String = "UpdateDescriptorsFetcher.RunCommand"
        }

        /**
         * Ends the fetch with the update status, which toString prints.
         */
        class Done(val status: ReaderUpdateStatus) : Command() {
            override fun toString(): String = "UpdateDescriptorsFetcher.Done($status)"
        }

        /**
         * The message is left out of toString; only the error is printed.
         */
        class Failed(val error: ReaderConfigurator.Error, val message: String) : Command() {
            override fun toString(): String = "UpdateDescriptorsFetcher.Failed($error)"
        }
    }
}
