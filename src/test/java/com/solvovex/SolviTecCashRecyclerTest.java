package com.solvovex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import devices.solvitec.SolviTecCashRecyclerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SolviTec recycler through CoinAcceptor, against the socket stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolviTecCashRecyclerTest {

    private SolviTecCashRecyclerStandIn device;
    private final RecyclerTestSupport app = new RecyclerTestSupport();
    private CoinAcceptor coinAcceptor;

    @Before
    public void connect() throws Exception {
        device = new SolviTecCashRecyclerStandIn();
        coinAcceptor = new CoinAcceptor(RuntimeEnvironment.getApplication(),
                ReadWritePreference.createPreference("127.0.0.1", String.valueOf(device.port()), "caissier", CoinAcceptorModel.SolviTec_CK900, "EUR", "CAISSE-1"),
                app, CoinAcceptorTypeConstant.SolviTec);
        app.await(HandlerCoinAcceptor.CONNECT);
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    @Test
    public void connectsWithSettingsSavedForAnOperatorWithoutReference() throws Exception {
        // the null reference leaves the user key out of the settings
        new CoinAcceptor(RuntimeEnvironment.getApplication(),
                ReadWritePreference.createPreference("127.0.0.1", String.valueOf(device.port()), null, CoinAcceptorModel.SolviTec_CK900, "EUR", "CAISSE-1"),
                app, CoinAcceptorTypeConstant.SolviTec);
        app.await(HandlerCoinAcceptor.CONNECT);
    }

    @Test
    public void takesACashPayment() throws Exception {
        coinAcceptor.payment(12.4f);
        app.until(device::isWaitingForCash);
        device.insert(1000);
        device.insert(240);
        Bundle paid = (Bundle) app.await(HandlerCoinAcceptor.PAYMENT).obj;
        assertEquals(12.4f, paid.getFloat("coinInserted"), 0.001);
    }

    @Test
    public void reportsAPaymentTheCustomerGaveUp() throws Exception {
        coinAcceptor.payment(5f);
        app.until(device::isWaitingForCash);
        device.cancelPayment();
        app.await(HandlerCoinAcceptor.CANCEL_PAYMENT);
        assertEquals(0, app.whats().size());
    }

    @Test
    public void reportsOneOutcomeWhenTheCashierCancels() throws Exception {
        // the ticket is polled every 3 s: the customer pays mid-poll, the cashier cancels before
        // the paid state is read, so the ticket ends paid
        coinAcceptor.payment(5f);
        app.until(device::isWaitingForCash);
        Thread.sleep(4500);
        device.insert(500);
        Thread.sleep(3000);
        coinAcceptor.cancelPayment();
        app.await(HandlerCoinAcceptor.PAYMENT);
        assertEquals(0, app.whats().size());

        // a ticket still waiting for cash ends cancelled
        coinAcceptor.payment(2f);
        app.until(device::isWaitingForCash);
        coinAcceptor.cancelPayment();
        app.await(HandlerCoinAcceptor.CANCEL_PAYMENT);
        assertEquals(0, app.whats().size());
    }
}
