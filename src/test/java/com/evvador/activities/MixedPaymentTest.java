package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.payment.Movement;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** A coffee (1.80) paid on the payment screen by a card part and the rest in cash, or over-paid in cash with change. */
@RunWith(RobolectricTestRunner.class)
public class MixedPaymentTest {

    private BackendStandIn backend;
    private _MainDatabaseHelper db;
    private MovementActivity pay;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        BoundPrintService.handOver();
        db = MyApplication.getInstance().getDatabase();
        TillSeed.openTill();
        pay = TillSeed.payment("Boissons", "Café");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private PaymentArrayList storedPayments() throws InterruptedException {
        TillSeed.await(() -> db.noteHelper.get(1) != null);
        return db.noteHelper.get(1).getPayments();
    }

    /** The stored payment lines as "mean id:sum", newest first. */
    private static String lines(PaymentArrayList payments) {
        StringBuilder lines = new StringBuilder();
        for (Movement m : payments)
            lines.append(m.getPaymentMean().getId()).append(':').append(m.getSum()).append(' ');
        return lines.toString().trim();
    }

    @Test
    public void cardPartAndCashRest() throws Exception {
        TillSeed.payBy(pay, "Carte bancaire", "1");
        TillSeed.payBy(pay, "Espèces", null); // the offered amount is the rest, 0.80
        assertEquals("-9:0.8 -18:1.0", lines(storedPayments()));
    }

    @Test
    public void cashOverPaymentGivesChange() throws Exception {
        TillSeed.payBy(pay, "Espèces", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.validButton).performClick(); // the change is given back
        assertEquals("-10:-3.2 -9:5.0", lines(storedPayments())); // the change (-10) beside the cash given
    }
}
