package com.velrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvador.TillSeed;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.torterio.terminal.ConcertTerminal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** A card payment goes to the configured Concert terminal and comes back as a card movement. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPaymentManagerTest {

    private BackendStandIn backend;
    private ConcertTerminal terminal;
    private PaymentResult result;

    @After
    public void stop() throws Exception {
        terminal.close();
        backend.stop();
    }

    @Test
    public void cardPaymentOnTheConcertTerminal() throws Exception {
        backend = TillSeed.login();
        terminal = new ConcertTerminal(0);
        MyApplication app = MyApplication.getInstance();
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, "127.0.0.1");
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, String.valueOf(terminal.getPort()));
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, "INGENICO");
        PaymentMean card = MovementConstant.getCreditCard(app);

        Activity till = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CreditCardPaymentManager.getInstance().launch(till, new PaymentParams(card, 12.5f, 1, "2026-12-14", "2026-12-14 12:00:00", "", 1, 0), new RunnableArg() {
            @Override public void failed(PaymentResult args) { }
            @Override public void cancelled(PaymentResult args) { }
            @Override public void success(PaymentResult args) { result = args; }
        }));
        TillSeed.await(() -> result != null);
        assertEquals(12.5f, result.getMovements().get(0).getSum(), 0.001f);
        assertEquals("1250", terminal.requests().get(0).get("CB"));
    }
}
