package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.datas.payment.Movement;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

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
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().loadOrderables();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(RuntimeEnvironment.getApplication(), db.logHelper.get(1));
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();
        TillSeed.row(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(order.findViewById(R.id.recycler_view), "Café").performClick();
        order.findViewById(R.id.chargeBtn).performClick();
        TillSeed.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        pay = Robolectric.buildActivity(MovementActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    /** The user picks a mean, types the amount (null: the offered rest) and validates the payment-mean dialog. */
    private void payBy(String mean, String amount) throws InterruptedException {
        TillSeed.row(pay.findViewById(R.id.list_payment_mean), mean).performClick();
        if (amount != null)
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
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
        payBy("Carte bancaire", "1");
        payBy("Espèces", null); // the offered amount is the rest, 0.80
        assertEquals("-9:0.8 -18:1.0", lines(storedPayments()));
    }

    @Test
    public void cashOverPaymentGivesChange() throws Exception {
        payBy("Espèces", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.validButton).performClick(); // the change is given back
        assertEquals("-10:-3.2 -9:5.0", lines(storedPayments())); // the change (-10) beside the cash given
    }
}
