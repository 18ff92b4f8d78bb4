package com.evvador.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.CashFundHistoryDialog;
import com.evvador.fragments.AddMovementFragment;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;

/**
 * Cash flow: the fund of each payment mean that money can be taken from, the form of
 * AddMovementFragment to record an input or output, the fund history and the print of the
 * service's movements.
 */
public class CashFlowActivity extends MyAppCompatActivity {

    public static final String TAG = "CashFlowActivity";

    private LinearLayout movementsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_flow);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was set just above, so the action bar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cashflow);

        movementsLayout = findViewById(R.id.linearlayoutMovements);
        findViewById(R.id.historyButton).setOnClickListener(v -> new CashFundHistoryDialog(this).show());
        // The current service is read when the button is pressed, so the print follows the service
        // in force at that moment.
        findViewById(R.id.printButton).setOnClickListener(v -> MyApplication.getInstance().getPrintService().cashFlowEdit(
                MyApplication.getInstance().getDatabase().paymentHelper.get(2, ServiceManager.getInstance().getCurrent().getDate())));

        // Added only on a fresh start. After a re-creation the fragment manager restores the
        // fragment itself, and adding it again would stack a second form.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new AddMovementFragment(), AddMovementFragment.TAG).commit();
        }
        // Runs here so the funds show on first display. AddMovementFragment can call initialize
        // later to refresh them.
        initialize();
    }

    /**
     * Shows the funds again, after a movement for instance.
     */
    public void initialize() {
        displayMovements(this, movementsLayout, false);
    }

    /**
     * The payment means of cash flows: the built-in ones that money can be taken from.
     */
    public static ArrayList<PaymentMean> getAllForCashflow(Context context) {
        return MovementConstant.getStaticforOutputCashflow(context);
    }

    /**
     * Fills the layout with one row a payment mean of getAllForCashflow, in that order: its name, its
     * fund and, when withAutomaticOutput, the box of its automatic bank output. Returns the rows.
     */
    public static ArrayList<View> displayMovements(Context context, LinearLayout linearLayout, boolean withAutomaticOutput) {
        // Cleared first, so a repeat call replaces the rows instead of appending to them.
        linearLayout.removeAllViews();
        ArrayList<View> views = new ArrayList<>();
        for (PaymentMean paymentMean : getAllForCashflow(context)) {
            View view = View.inflate(context, R.layout.adapter_cash_flow_fund, null);
            ((TextView) view.findViewById(R.id.TextViewName)).setText(paymentMean.getName());
            ((TextView) view.findViewById(R.id.TextViewValue)).setText(Tools.roundDecimals(context, MyApplication.getInstance().getDatabase().cashFundHelper.get(paymentMean.getId()))
                    + MerchantAccount.Companion.getInstance().currency.getSymbol());
            CheckBox automaticOutput = view.findViewById(R.id.checkBoxforAutomaticOutput);
            // Filled from the stored setting even while hidden, so callers reading the returned
            // rows get the stored value.
            automaticOutput.setChecked(MyApplication.getInstance().getDatabase().cashFundHelper.getAutomaticOutput(context, paymentMean.getId()));
            automaticOutput.setVisibility(withAutomaticOutput ? View.VISIBLE : View.GONE);
            linearLayout.addView(view);
            // The list keeps the order of getAllForCashflow, so a caller can pair each row with
            // its payment mean by index.
            views.add(view);
        }
        return views;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow finishes this activity, returning to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
