/*
 * Defines the configurator contract: a ReaderStateManager along with the states it reports while
 * configuring, its error codes, the context it carries and its commands. The states extend
 * ReaderState.Configuring, which is how the analytics reporter sees Started and Failed. The
 * commands cover starting, running batches of parametrised commands with an opaque context string,
 * returning raw byte results, finishing communication, and marking the reader done, failed or not
 * configured.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate

internal interface ReaderConfigurator : ReaderStateManager {

    interface State : ReaderState.Configuring {
        interface Started : State {
            val configurationContext: ConfigurationContext
        }

        /**
         * Carries the commands to run together with a context string and a list of raw results.
         */
        interface Batch : State {
            val commands: List<ParametrisedCommand>
            val configurationContext: ConfigurationContext
            val context: String
            val results: List<ByteArray>
        }

        /**
         * Results are raw byte arrays, and a ByteArray compares by identity rather than by
         * content.
         */
        interface BatchResult : State {
            val configurationContext: ConfigurationContext
            val context: String
            val results: List<ByteArray>
        }

        interface CommunicationFinished : State {
            val namedCommands: Map<String, NamedCommand>
            val softwareUpdate: ReaderSoftwareUpdate
            val pinByPassSupport: PinByPassSupported
        }

        /**
         * The analytics Failed event records this error through toString, so it sends the enum
         * name.
         */
        interface Failed : State {
            val error: Error
        }
    }

    /**
     * The names of these values appear in analytics payloads, so renaming one changes the reported
     * value.
     */
    enum class Error {
        EmptySoftwareUpdateCommand,
        EmptyResetDeviceCommand,
        EmptyResponse,
        BackendError,
        EmptyContext,
        EmptyPayload,
        UnsupportedConversation,
        NetworkError,
        AuthRequired,
        InvalidConfiguration,
    }

    /**
     * Pairs a session number with the network client; the Started, Batch and BatchResult states
     * and the Start command each carry one.
     */
    class ConfigurationContext(
        val session: Long,
        val networkClient: NetworkClient
    )

    sealed class Command : ReaderCommand {
        class Start(
            val message: String,
            val context: ConfigurationContext,
        ) : Command() {
            /**
             * The label leaves out the message and context, so logs never print them.
             */
            override fun toString() = "Configuration.Start"
        }

        /**
         * Implements ReaderCommand directly instead of extending Command, so a when over the
         * sealed Command never covers it.
         */
        object SetNotConfigured : ReaderCommand {
            override fun toString() = "Configuration.NotConfigured"
        }

        class Batch(
            val commands: List<ParametrisedCommand>,
            val context: String,
        ) : Command() {
            override fun toString() = "Configuration.Batch"
        }

        class BatchResult(
            val results: List<ByteArray>,
            val context: String,
        ) : Command() {
            override fun toString() = "Configuration.BatchResult"
        }

        /**
         * Holds a builder rather than a built command.
         */
        class BatchCommand(
            val command: ParametrisedCommand.Builder,
        ) : Command() {
            override fun toString() = "Configuration.BatchCommand"
        }

        class FinishCommunication(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Command() {
            override fun toString() = "Configuration.Finish"
        }

        /**
         * The configuration's timestamp and versions are what isUpToDate later checks before
         * reusing it.
         */
        class SetDone(val configuration: ReaderConfiguration) : Command() {
            override fun toString() = "Configuration.Done"
        }

        /**
         * The label includes the error but not the message.
         */
        class SetFailed(val error: Error, val message: String) : Command() {
            override fun toString() = "Configuration.Failed[$error]"
        }
    }
}
