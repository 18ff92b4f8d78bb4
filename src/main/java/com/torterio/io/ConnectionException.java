/*
 * Error for a failed connection to the terminal, whose localized message is a string resource
 * converted from HTML to plain text.
 */
package com.torterio.io;

import android.content.Context;
import android.text.Html;

import com.torterio.R;

public class ConnectionException extends ErrorException {
    public ConnectionException(String message) {
        super(message);
    }

    public int getERROR_CONNECTION() {
        return ErrorException.ERROR_CONNECTION;
    }

    @Override
    public String getMessage(Context c) {
        return Html.fromHtml(c.getResources().getString(R.string.error_occured_connection)).toString();
    }
}
