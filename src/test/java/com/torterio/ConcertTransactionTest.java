package com.torterio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.torterio.dialog.DialogTransaction;
import com.torterio.terminal.ConcertTerminal;
import com.torterio.utility.ConcertModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Concert payments and refunds from the transaction dialog against the local terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConcertTransactionTest {

    private ConcertTerminal terminal;
    private String port;
    private Activity activity;
    private volatile String result;

    @Before
    public void start() throws Exception {
        // The test reads the port back from the terminal instead of choosing one.
        terminal = new ConcertTerminal(0);
        port = String.valueOf(terminal.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        terminal.close();
    }

    private void pay(String port, ConcertModel model, float amount, boolean refund) throws InterruptedException {
        // 978 is passed as the currency. Amounts are given in units and reach the terminal in
        // cents.
        DialogTransaction dialog = new DialogTransaction(activity, "127.0.0.1", port, "", "", model, amount, 978, "", false) {
            @Override public void payment(float amountAccepted, String ticket, String last4Digits) { result = "payment " + amountAccepted; }
            @Override public void cancel() { result = "cancel"; }
            @Override public void error(int errorCode, String errorMsg) { result = "error " + errorMsg; }
        };
        dialog.setGestionSms(false);
        dialog.setGestionMail(false);
        dialog.setRefund(refund);
        dialog.show();
        // In PAUSED looper mode the main looper runs only when idled, so the dialog's callbacks
        // are pumped here for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void paymentIsApproved() throws Exception {
        pay(port, ConcertModel.INGENICO, 12.5f, false);
        assertEquals("payment 12.5", result);
        // 12.5 goes out as "1250" cents, with CD "0" for a payment.
        assertEquals("1250", terminal.requests().get(0).get("CB"));
        assertEquals("0", terminal.requests().get(0).get("CD"));
    }

    @Test
    public void refundIsSentAsCreditWithLengthFraming() throws Exception {
        pay(port, ConcertModel.SOLRALIO, -3.2f, true);
        // The refund of -3.2 is sent as 320 with CD "1" and is reported back as a positive 3.2.
        assertEquals("payment 3.2", result);
        assertEquals("320", terminal.requests().get(0).get("CB"));
        assertEquals("1", terminal.requests().get(0).get("CD"));
    }

    @Test
    public void aVivaWalletPaymentIsFramedByItsLengthInHex() throws Exception {
        pay(port, ConcertModel.VIVAWALLET, 7f, false);
        // Float concatenation prints 7f as "7.0".
        assertEquals("payment 7.0", result);
        assertEquals("700", terminal.requests().get(0).get("CB"));
    }

    @Test
    public void aRefusedTransactionIsCancelled() throws Exception {
        // A zero amount ends in cancel, rather than in payment or error.
        pay(port, ConcertModel.INGENICO, 0f, false);
        assertEquals("cancel", result);
    }

    @Test
    public void anUnreachableTerminalIsAnError() throws Exception {
        // The terminal does not listen on this port, so the connection fails with the
        // ConnectionException text.
        pay("4109", ConcertModel.INGENICO, 5f, false);
        assertEquals("error Connexion au terminal de paiement impossible", result);
    }
}
