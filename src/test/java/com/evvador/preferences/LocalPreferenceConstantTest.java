package com.evvador.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings a multipos server sends and a client applies go under the keys the app reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalPreferenceConstantTest {

    @Test
    public void sharedSettingsReachTheClientUnderTheSameKeys() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Server and client are both taken from the same context, so the clear() below is what
        // makes the client hold only what was sent.
        LocalPreferenceManager server = LocalPreferenceManager.getInstance(ctx);
        server.putString(LocalPreferenceConstant.NB_PRINT_TICKET, "3");
        server.putBoolean(LocalPreferenceConstant.autoCumulOrder, false);
        server.putLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 7);
        server.putLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, 12);
        String sent = server.getMultipos().toString();
        // Checked on the sent JSON itself, before any client applies it.
        assertFalse("this device's operator is not sent", sent.contains("CURRENT_LOGGED_VENDOR"));

        server.clear();
        LocalPreferenceManager client = LocalPreferenceManager.getInstance(ctx);
        client.insert(sent);
        assertEquals("3", client.getString(LocalPreferenceConstant.NB_PRINT_TICKET, "1"));
        assertFalse(client.getBoolean(LocalPreferenceConstant.autoCumulOrder, true));
        assertEquals(7, client.getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0));
        // The logged vendor is left out of the export, so after the clear the client falls back to
        // the -99 default.
        assertEquals(-99, client.getLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, -99));
        // getSettings lists keys by their reference name.
        assertTrue(client.getSettings().contains(LocalPreferenceConstant.NB_PRINT_TICKET.getReference()));
    }

    @Test
    public void keysFollowTheNamesTheCodeBuildsAndReads() {
        assertEquals("coin_acceptor.json", LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());
        // ROOM_PLAN_TYPE_SM_ is a prefix: full keys are built by appending a type name, here
        // "TYPE_TABLE".
        assertEquals("ROOM_PLAN_TYPE_SM_TYPE_TABLE", LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + "TYPE_TABLE");
        // valueOfPreference finds a constant by its name.
        assertEquals(LocalPreferenceConstant.prefix, LocalPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).valueOfPreference("PREFIX"));
    }
}
