package com.evvador.multipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.multipos.GetNotesTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.logs.UserLog;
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

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import posbackend.BackendStandIn;

/**
 * A client till registers with the server till over TLS WebSocket and gets the server's account back; a note
 * made on the client is stored on the server with its operator and comes back in the note list the client asks for.
 */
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
    public void clientRegistersAndItsNoteComesBackFromTheServer() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        MyApplication app = MyApplication.getInstance();
        TillSeed.pointOfSale();
        server = Robolectric.buildService(MultiPosServerService.class).create().startCommand(0, 1);

        LocalPreferenceManager.getInstance(app).putBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, true);
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "127.0.0.1");
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_PORT, String.valueOf(MultiPosServerService.DEFAULT_PORT));
        client = Robolectric.buildService(MultiPosClientService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MultiPosClientService.class),
                new ComponentName(app, MultiPosClientService.class), client.get().onBind(null));
        app.startMultiposClientservice(); // bound as the log-in's multi-POS tab binds it

        TillSeed.await(() -> server.get().getConns().size() == 1 && answer() != null);
        assertEquals(app.getLogin(), new JSONObject(answer()).getJSONObject("response").getString("login"));

        TillSeed.permissions();
        TillSeed.openTill();
        UserLog operator = app.getDatabase().logHelper.get(1);
        TakeNoteActivity order = TillSeed.order("Boissons", "Café");
        order.findViewById(R.id.memorizeBtn).performClick();
        TillSeed.await(order::isFinishing);

        AtomicReference<ArrayList<NoteTicket>> listed = new AtomicReference<>();
        new GetNotesTask(order, operator.getId()) {
            @Override
            public void onSuccess(ArrayList<NoteTicket> notes) {
                listed.set(notes);
            }

            @Override
            public void onError() {
            }
        }.launch(0);
        TillSeed.await(() -> listed.get() != null);
        assertEquals(1, listed.get().size());
        assertEquals(operator.getFullName(), listed.get().get(0).getLog().getFullName());
        assertTrue(listed.get().get(0).getLog().hasPermission(11));
    }

    private String answer() {
        for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents())
            if (MultiPosClientService.MY_CLIENT_SERVICE_INTENT.equals(i.getAction()) && i.getStringExtra("json").contains("\"response\""))
                return i.getStringExtra("json");
        return null;
    }
}
