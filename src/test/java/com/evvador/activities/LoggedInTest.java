package com.evvador.activities;

import android.app.Application;

import com.evvador.TillSeed;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import posbackend.BackendStandIn;

/** Logs the account of the back-end stand-in in the way LoginActivity stores it (the screens' tests start behind it). */
public abstract class LoggedInTest {

    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = TillSeed.login();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
