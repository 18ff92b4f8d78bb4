package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** A cash input recorded in the open service raises the cash fund shown on the cash-flow screen. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowActivityTest {

    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        backend = TillSeed.login();
        com.evvador.BoundPrintService.start();
        MyApplication.getInstance().getDatabase().serviceHelper.insert(
                new Service(-99L, Tools.today(), 1, Tools.now(), null, true, 0f, -99f, false, 0));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void cashInputRaisesTheFund() {
        CashFlowActivity activity = Robolectric.buildActivity(CashFlowActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.cashflowActionSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.cashFlowValueEdiText)).setText("50");
        ((EditText) activity.findViewById(R.id.cashFlowCommentEdiText)).setText("Fond de caisse");
        activity.findViewById(R.id.cashflowValidButton).performClick();

        assertEquals(50f, MyApplication.getInstance().getDatabase().cashFundHelper.get(-9L), 0.001);
        TextView cash = ((LinearLayout) activity.findViewById(R.id.linearlayoutMovements)).getChildAt(0).findViewById(R.id.TextViewValue);
        assertEquals(Tools.roundDecimals(activity, 50f) + "€", cash.getText().toString());
    }

    @Test
    public void cardOutputSummaryShowsTheCardFund() {
        CashFlowActivity activity = Robolectric.buildActivity(CashFlowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner means = activity.findViewById(R.id.cashflowPaymentMeanSpinner);
        long card = MovementConstant.getCreditCard(activity).getId();
        for (int i = 0; i < means.getCount(); i++)
            if (((PaymentMean) means.getItemAtPosition(i)).getId() == card) means.setSelection(i);
        ((EditText) activity.findViewById(R.id.cashFlowValueEdiText)).setText("10");
        ((EditText) activity.findViewById(R.id.cashFlowCommentEdiText)).setText("Remise en banque");
        activity.findViewById(R.id.cashflowValidButton).performClick();

        String summary = ((ConfirmDialog) ShadowDialog.getLatestDialog()).getTextView().getText().toString();
        String newValue = activity.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(activity, -10f) + MerchantAccount.Companion.getInstance().currency.getCode();
        assertTrue(summary, summary.endsWith(newValue));
    }
}
