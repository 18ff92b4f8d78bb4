package com.fenmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.fenmeza.dialog.MainDialog;
import com.fenmeza.dialog.interfaces.results.ResultTransactionPax;
import com.global.NepWebUrl;
import com.pax.neptunelite.api.PinpadStandIn;
import com.sylavex.server.NepwebServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Card payment and refund on the PAX terminal, the way the app runs them: the Manager logs in to the Nepting
 * server (the stand-in on 127.0.0.1, reached through the NEPWEB_SERVER setting), then MainDialog has the PIN pad
 * run the transaction; the customer display goes to the PIN pad's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaxPaymentTest {
    private NepwebServerStandIn server;
    private FragmentActivity activity;
    private Manager manager;
    private final AtomicReference<String> login = new AtomicReference<>();

    @Before
    public void logIn() throws Exception {
        server = NepwebServerStandIn.start("MERCHANT-1");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(NepWebUrl.SERVER_PREFERENCE, server.url()).commit();
        manager = new Manager(activity, NepWebUrl.PROD, "MERCHANT-1", new Handler(Looper.getMainLooper(), new Recorder(login)));
        manager.login();
        waitFor(() -> login.get() != null);
        assertEquals("login", login.get());
    }

    @After
    public void close() {
        manager.deconnect();
        server.stop();
    }

    @Test
    public void paysThenRefundsThroughThePinPad() {
        ReceiptResponse paid = run(new TransactionObject(12.5f, "EUR", 2, 978, false, "2020-01-01 10:00:00"));
        assertTrue(paid.customerTicket, paid.customerTicket.contains("MONTANT 12.50 EUR"));
        assertTrue(paid.merchantTicket.startsWith("TICKET COMMERCANT"));

        // a refund of an earlier day is a credit, not a cancellation
        run(new TransactionObject(4f, "EUR", 2, 978, true, "2020-01-01 10:00:00"));
        assertEquals(2, server.journal.size());
        assertEquals("Debit", server.journal.get(0)[1]);
        assertEquals("1250", server.journal.get(0)[2]);
        assertEquals("Refund", server.journal.get(1)[1]);
        assertEquals("400", server.journal.get(1)[2]);
    }

    @Test
    public void aPaymentWhoseScreenTurnsIsStillPaid() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        AtomicReference<ReceiptResponse> done = new AtomicReference<>();
        new MainDialog(screen.get(), new TransactionObject(12.5f, "EUR", 2, 978, false, "2020-01-01 10:00:00"), manager, new ResultTransactionPax() {
            public void onSuccess(ReceiptResponse r) { done.set(r); }
            public void onFailed(ReceiptResponse r) { throw new AssertionError("refused: " + r.merchantTicket); }
            public void onCancel() { }
        }).show(screen.get().getSupportFragmentManager(), "pax_dialog_transaction");
        screen.get().getSupportFragmentManager().executePendingTransactions(); // shown: the PIN pad runs the payment
        screen.recreate(); // the screen turned
        waitFor(() -> done.get() != null);
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("pax_dialog_transaction"));
        assertTrue(done.get().customerTicket.contains("MONTANT 12.50 EUR"));
    }

    @Test
    public void customerDisplayShowsOnThePinPad() {
        manager.sendDataToScreen("Total 12,50");
        waitFor(() -> "Total 12,50".equals(PinpadStandIn.display));
    }

    private ReceiptResponse run(TransactionObject transaction) {
        AtomicReference<ReceiptResponse> done = new AtomicReference<>();
        new MainDialog(activity, transaction, manager, new ResultTransactionPax() {
            public void onSuccess(ReceiptResponse r) { done.set(r); }
            public void onFailed(ReceiptResponse r) { throw new AssertionError("refused: " + r.merchantTicket); }
            public void onCancel() { }
        }).show(activity.getSupportFragmentManager(), "pax_dialog_transaction");
        waitFor(() -> done.get() != null);
        return done.get();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class Recorder extends HandlerPax {
        private final AtomicReference<String> login;

        Recorder(AtomicReference<String> login) { this.login = login; }

        public void onValid(ReceiptResponse response) { }
        public void onError(ReceiptResponse response) { login.set("error"); }
        public void onLogin() { login.set("login"); }
        public void onCredit(String text, String[] labels) { }
        public void onPostUIRequest(String text) { }
    }
}
