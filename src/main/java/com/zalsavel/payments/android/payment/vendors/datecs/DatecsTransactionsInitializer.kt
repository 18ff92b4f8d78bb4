/*
 * Declares the Datecs contract for starting transactions: two extra states for a confirmed or a
 * canceled transaction, and the commands the initializer hands to a reader. Both states expose the
 * payment method, byte-array descriptors and response, and a context string. Commands either run a
 * parametrised reader command, request authorisation or validation for a transaction id with its
 * config and reader response, or report a failure reason. The companion invoke builds the
 * implementation from network, a calendar factory, translations, an events loop and the user
 * profile state.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.Translations
import java.util.Calendar
import java.util.UUID

interface DatecsTransactionsInitializer : TransactionsInitializer {

    interface State : TransactionsInitializer.State {

        interface TransactionConfirmed : State {
            val method: PaymentMethod
            val descriptors: List<ByteArray>
            val response: List<ByteArray>
            val context: String
        }

        /**
         * This state has the same four members as TransactionConfirmed and is told apart from it
         * only by its type.
         */
        interface TransactionCanceled : State {
            val method: PaymentMethod
            val descriptors: List<ByteArray>
            val response: List<ByteArray>
            val context: String
        }
    }

    /**
     * Because the class is sealed, a when over Command can cover these four cases without an else
     * branch.
     */
    sealed class Command : ReaderCommand {
        class RunCommand(val command: ParametrisedCommand.Builder, val context: String) : Command()
        class RequestAuth(val transactionId: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Command()
        /**
         * This command has the same fields as RequestAuth and differs from it only by type.
         */
        class RequestValidation(val transactionId: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Command()
        class Failed(val reason: TransactionFailureReason) : Command()
    }

    companion object {
        /**
         * The factory is internal, so code outside the module cannot build an initializer this
         * way.
         */
        internal operator fun invoke(network: Network, calendarFactory: () -> Calendar, translations: Translations, eventsLoop: EventsLoop, profile: com.zalsavel.android.commons.state.State<UserConfig>): DatecsTransactionsInitializer =
            DatecsTransactionsInitializerImpl(network, calendarFactory, translations, eventsLoop, profile)
    }
}
