/*
 * Error for a failed exchange after connecting; its localized message comes straight from a string
 * resource, with no HTML conversion.
 */
package com.torterio.io;

import android.content.Context;

import com.torterio.R;

public class TransactionException extends ErrorException {

    public TransactionException(String message) {
        super(message);
    }

    public int getERROR_TRANSACTION() {
        return ErrorException.ERROR_TRANSACTION;
    }

    @Override
    public String getMessage(Context context) {
        return context.getResources().getString(R.string.error_occured_transaction);
    }
}
