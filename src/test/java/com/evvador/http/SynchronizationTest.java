package com.evvador.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import posbackend.BackendStandIn;

/** The synchronisation of the start and of the menu, and of one table, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    private BackendStandIn backend;
    private Context ctx;
    private final List<Message> got = new ArrayList<>();
    /** Keeps the end messages; the SHOW_MESSAGE steps are only progress. */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> msg.what == HandlerMessage.SHOW_MESSAGE || got.add(Message.obtain(msg)));

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        backend = MyHttpConnectionTest.startBackend(ctx, MyHttpConnectionTest.KEY);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theSynchronisationStoresTheAccountAndTheCatalogue() throws Exception {
        Synchronization.synchronizeAll(ctx, handler);
        assertEquals(HandlerMessage.END_SYNCHRONIZATION_PROCEDURE, MyHttpConnectionTest.await(got).what);

        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        assertEquals(3, db.tvaRateHelper.get().size());
        assertEquals("Croque-monsieur", db.productHelper.get(2, false).getName());
        assertEquals(1, db.logHelper.get().size());
        // the account is the one the licence server refuses
        assertTrue(MerchantAccount.Companion.getInstance().getActivate() < 2);
        assertEquals(0, Tools.diffLastSync(ctx));
    }

    @Test
    public void anEditedTableIsDownloadedAgainAndAFailureIsReported() throws Exception {
        new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/taxes", new JSONObject().put("name", "TVA 2,1 %").put("percent", 2.1));
        Synchronization.synchronize("tvarates", "/taxes", ctx, handler);
        assertEquals(HandlerMessage.END_SYNCHRONIZATION_PROCEDURE, MyHttpConnectionTest.await(got).what);
        assertEquals(4, MyApplication.getInstance().getDatabase().tvaRateHelper.get().size());

        got.clear();
        backend.stop();
        Synchronization.synchronizeAll(ctx, handler);
        assertEquals(HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, MyHttpConnectionTest.await(got).what);
        assertEquals(-1, Tools.diffLastSync(ctx));
    }
}
