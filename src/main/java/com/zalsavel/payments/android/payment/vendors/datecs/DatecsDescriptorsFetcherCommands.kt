package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand

sealed class DatecsDescriptorsFetcherCommands : ReaderCommand {

    /**
     * toString shows counts only, never the command contents or descriptor bytes.
     */
    class SetBatch(val commands: List<ParametrisedCommand>) : DatecsDescriptorsFetcherCommands() {
        override fun toString(): String = "DescriptorsFetcher.SetBatch[${commands.size}]"
    }

    class RunCommand(val command: ParametrisedCommand.Builder) : DatecsDescriptorsFetcherCommands() {
        override fun toString(): String = "DescriptorsFetcher.RunCommand"
    }

    /**
     * Each descriptor is the raw byte array the reader returned.
     */
    class SetHasDescriptors(val descriptors: List<ByteArray>) : DatecsDescriptorsFetcherCommands() {
        override fun toString(): String = "DescriptorsFetcher.SetHasDescriptors[${descriptors.size}]"
    }

    /**
     * The reason is a TransactionFailureReason, so a failed fetch reports like a failed
     * transaction.
     */
    class Failed(val reason: TransactionFailureReason) : DatecsDescriptorsFetcherCommands() {
        override fun toString(): String = "DescriptorsFetcher.Failed($reason)"
    }
}
