/*
 * Base for terminal errors, with numeric error codes and a subclass-supplied message localized
 * through an Android Context.
 */
package com.torterio.io;

import android.content.Context;

public abstract class ErrorException extends Exception
{
    public static final int ERROR_CONNECTION = 20;
    public static final int ERROR_TRANSACTION = 21;

    public ErrorException(String message)
    {
        super(message);
    }

    public abstract String getMessage(Context c);
}
