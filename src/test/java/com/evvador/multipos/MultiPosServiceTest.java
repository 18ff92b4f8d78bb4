package com.evvador.multipos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvador.TillSeed;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import posbackend.BackendStandIn;

/** Job 25: a client till registers with the server till over TLS WebSocket and gets the server's account back. */
@RunWith(RobolectricTestRunner.class)
public class MultiPosServiceTest {

    private BackendStandIn backend;
    private ServiceController<MultiPosServerService> server;
    private ServiceController<MultiPosClientService> client;

    @After
    public void stop() {
        if (client != null) client.get().stopSocket();
        if (server != null) server.destroy();
        backend.stop();
    }

    @Test
    public void clientRegistersWithTheServer() throws Exception {
        backend = TillSeed.login();
        MyApplication app = MyApplication.getInstance();
        TillSeed.pointOfSale();
        server = Robolectric.buildService(MultiPosServerService.class).create().startCommand(0, 1);

        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "127.0.0.1");
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_PORT, String.valueOf(MultiPosServerService.DEFAULT_PORT));
        client = Robolectric.buildService(MultiPosClientService.class).create();

        TillSeed.await(() -> server.get().getConns().size() == 1 && answer() != null);
        assertEquals(app.getLogin(), new JSONObject(answer()).getJSONObject("response").getString("login"));
    }

    private String answer() {
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents())
            if (MultiPosClientService.MY_CLIENT_SERVICE_INTENT.equals(i.getAction()) && i.getStringExtra("json").contains("\"response\""))
                return i.getStringExtra("json");
        return null;
    }
}
