package com.torterio.io;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Concert errors show their text from the app's string resources (R, resource apk, strings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorExceptionTest {

    @Test
    public void messagesComeFromTheStringResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The text comes from the string resources through the context. The constructor's argument
        // is not what getMessage returns.
        assertEquals("Connexion au terminal de paiement impossible",
                new ConnectionException("socket").getMessage(context));
        assertEquals("Une erreur est survenue pendant la transaction",
                new TransactionException("read").getMessage(context));
    }
}
