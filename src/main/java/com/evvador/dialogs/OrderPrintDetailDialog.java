/*
 * Lets the user print order details for a filter's date, hour, level and sale-method ranges, with
 * a checkbox choosing whether details are grouped. The positive button starts GetOrderDetailsTask
 * with the filter values and the checkbox state; its success callback dismisses the dialog and
 * passes any non-null JSON to the print service's detailOrder.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.evvador.R;
import com.evvador.asynctask.GetOrderDetailsTask;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

public class OrderPrintDetailDialog extends MyDialog {
    public static final String TAG = "OrderPrintDetailDialog";

    private CheckBox groupDetailCheckbox;
    public OrderPrintDetailDialog(Activity activity, OrderRequestFilter orderRequestFilter) {
        super(activity, View.inflate(activity, R.layout.dialog_print_order_detail, null), R.string.print, R.string.back, R.string.action_cancel, Gravity.CENTER);
        setTitle(activity.getString(R.string.print_orders));
        groupDetailCheckbox = getView().findViewById(R.id.checkBox1);
        // Grouping starts checked, so it is sent as true unless the user unchecks it.
        groupDetailCheckbox.setChecked(true);

        setNegativeListener(view -> dismiss());

        setPositiveListener(view -> new GetOrderDetailsTask(activity, orderRequestFilter.getFromDate(), orderRequestFilter.getToDate(), orderRequestFilter.getFromHour(), orderRequestFilter.getToHour(), orderRequestFilter.getGetOrderLevels(), orderRequestFilter.getGetSaleMethods(), groupDetailCheckbox.isChecked()) {
            @Override
            public void onSuccess(JSONObject result) {
                onSuccessGetOrders(result);
            }
        }.execute());
    }

    /**
     * Dismisses even on a null result, in which case nothing is printed.
     */
    private void onSuccessGetOrders(JSONObject result) {
        dismiss();
        if(result != null) {
            Debug.d(TAG, "result = "+result.toString());

            MyApplication.getInstance().getPrintService().detailOrder(result);
        }
    }

}
