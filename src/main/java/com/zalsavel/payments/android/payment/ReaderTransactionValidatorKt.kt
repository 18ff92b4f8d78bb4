/*
 * Defines a logger, obtained lazily from Log.transaction under the name
 * ReaderTransactionValidator.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readerTransactionValidator: Log by lazy { Log.transaction.get("ReaderTransactionValidator") }
