package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * Every state here is a FetchingDescriptors state of the transaction.
 */
interface DatecsDescriptorsFetcherStates : TransactionReaderStates.FetchingDescriptors {

    /**
     * The reader runs the descriptor commands one by one; results grow by one per command.
     */
    interface Batch : DatecsDescriptorsFetcherStates {
        val commands: List<ParametrisedCommand>
        /**
         * The batch is done when results are as many as commands.
         */
        val results: List<ByteArray>
    }
}
