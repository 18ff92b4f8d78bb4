/*
 * Shows the payment means available for paying a batch of orders at once, and passes the one the
 * user taps to the subclass through onSelect before closing. The list puts the static fast-pay
 * means first, followed by the payment means stored in the database.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.datas.Order;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class FastCashOrderDialog extends MyDialog {
    private static String TAG = "FastCashOrderDialog";

    protected Activity context;

    /**
     * The subtitle counts the orders with singular or plural wording. Only the cancel button is
     * shown, and the dialog shows itself at the end of construction.
     */
    protected FastCashOrderDialog(Activity context, ArrayList<Order> list) {
        super(context, View.inflate(context, R.layout.dialog_fast_cash_order, null));

        Debug.d(TAG, "FastCashOrderDialog is called");
        ListView listViewPm = (ListView) this.getView().findViewById(R.id.listViewPm);

        this.setTitle(R.string.fast_cash);
        this.setSubTitle(list.size() + " " + context.getString(list.size()>1 ? R.string.orders : R.string.order));

        this.setNeutralVisibility(View.GONE);
        this.setPositiveVisibility(View.GONE);
        this.setNegativeListener(view -> FastCashOrderDialog.this.dismiss());

        //on remplit la liste
        ArrayList<String> stringArrayList = new ArrayList<>();
        final ArrayList<PaymentMean> paymentMeans = new ArrayList<>();
        paymentMeans.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        // Static means are inserted at index 0 before the names are collected, so each row's list
        // position equals its index in paymentMeans.
        paymentMeans.addAll(0, MovementConstant.getStaticforOrderFastPay(context, true, false));
        for (PaymentMean pm: paymentMeans) {
            stringArrayList.add(pm.getName());
        }
        listViewPm.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stringArrayList));
        listViewPm.setOnItemClickListener((arg0, arg1, index, arg3) -> {

            PaymentMean paymentMean = paymentMeans.get(index);

            Debug.d(TAG, "setOnItemClickListener " + paymentMean.getName());

            // onSelect runs before the dialog is dismissed.
            onSelect(paymentMean);

            FastCashOrderDialog.this.dismiss();
        });

        this.show();
    }

    public abstract void onSelect(PaymentMean paymentMean);
}
