/*
 * Defines the status and command types for a Datecs reader software update, the context they
 * carry, and the shared logger, timing and URL constants. Preparing and InProgress report progress
 * as in-progress reader update statuses, and each holds the UpdateContext with the session,
 * context string, finalize command and network client.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.android.commons.util.Log

internal interface DatecsSoftwareUpdater {
    sealed class Status : ReaderUpdateStatus {
        class Preparing(
            val responses: List<ByteArray>,
            val context: UpdateContext
        ) : Status(), ReaderUpdateStatus.InProgress {
            /**
             * Preparing always reports zero progress, whatever responses it holds.
             */
            override val progress: Double
                get() = 0.0

            override fun toString() = "Preparing"
        }

        class InProgress(
            val results: List<ByteArray>,
            val commands: List<ParametrisedCommand>,
            val context: UpdateContext
        ) : Status(), ReaderUpdateStatus.InProgress {
            /**
             * Percentage of commands that have results, computed once at construction: for
             * example, 3 results over 12 commands gives 3 * 100 / 12 = 25.0.
             */
            override val progress: Double = results.size.toDouble() * 100 / commands.size

            override fun toString() = "InProgress ${results.size}/${commands.size}"
        }
    }

    sealed class Command : ReaderCommand {
        class SetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: UpdateContext
        ) : Command()

        object SetBatch : Command()
        object Restart : Command()
        object Reconnect : Command()
        class SetFailed(val error: UpdateReaderError) : Command()
        class SetRebooting(val command: ParametrisedCommand.Builder) : Command()
        class RunCommand(val command: ParametrisedCommand.Builder) : Command()
        object RebootTimeout : Command()
    }

    class UpdateContext(val session: Long, val context: String, val finalizeCommand: ParametrisedCommand, val networkClient: NetworkClient)
}

private val readerUpdaterLazy = lazy { Log.get("ReaderUpdater") }
/**
 * The logger is created on first access and then shared by every use of this extension.
 */
internal val Log.Companion.readerUpdater: Log by readerUpdaterLazy

internal const val REBOOT_TIMEOUT_TASK = "reboot-task-"

/**
 * Measured in seconds.
 */
internal const val REBOOT_TIMEOUT_SEC = 120L

/**
 * Measured in milliseconds.
 */
internal const val DELAY_TIMEOUT_MS = 750L
internal const val DELAY_TIMEOUT_TASK = "batch-delay-task-"
internal const val URL_DATECS_PAYMENT_UPDATE = "datecs/readersoftware/update"
