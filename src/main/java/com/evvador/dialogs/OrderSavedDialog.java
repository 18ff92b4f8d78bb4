/*
 * Shown after an order is saved, offering ways to print it plus a single confirm button that calls
 * the subclass's onValid. The receipt and preparation buttons appear only when a printer of the
 * matching device type is configured. Each one fetches the order again by the "id" in uid_order
 * through GetOrderTask before handing it to the print service. The A4 button prints the supplied
 * HTML under the given title. The sticker button appears only when the print service reports a
 * label printer, and it passes the raw JSON. col2 is shown as the line of text under the icon.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evvador.R;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.datas.Order;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderSavedDialog extends MyDialog {

    public static final String TAG = "OrderSavedDialog";

    // tools
    public Callable<Void> callable;

    protected Activity activity;

    // view
    private final ImageView iconImageview;
    private final TextView overPmTextView;
    private final MaterialButton printButton;
    private final MaterialButton printA4Button;
    private final MaterialButton prepareButton;
    private final MaterialButton stickerButton;

    public OrderSavedDialog(Activity activity, JSONObject uid_order, String col2, String title, String htmlContent) {
        super(
                activity,
                View.inflate(activity, R.layout.dialog_order_saved, null)
        );

        // Only the positive button is kept, and it leads to onValid.
        setNegativeVisibility(View.GONE);

        setPositiveListener(view -> onValid());

        this.activity = activity;

        // icone
        iconImageview = (ImageView) getView().findViewById(R.id.iconImageview);

        stickerButton = (MaterialButton) getView().findViewById(R.id.stickerButton);

        prepareButton = (MaterialButton) getView().findViewById(R.id.prepareButton);

        // print
        printButton = (MaterialButton) getView().findViewById(R.id.printButton);

        printA4Button = (MaterialButton) getView().findViewById(R.id.printA4Button);

        // overPaymentMean
        overPmTextView = (TextView) getView().findViewById(R.id.overPmTextView);

        // print
        printButton.setVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Order) ? View.VISIBLE : View.GONE);
        // The id is read when the button is tapped; if "id" is missing, the JSONException is
        // logged and nothing is printed.
        printButton.setOnClickListener(v -> {
            try {
                new GetOrderTask(activity, uid_order.getLong("id")) {

                    @Override
                    public void onPostRequest(Order order) {
                        MyApplication.getInstance().getPrintService().order(order);

                    }
                }.execute();
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        });

        prepareButton.setVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Prepare) ? View.VISIBLE : View.GONE);

        // Same fetch-then-print path as the receipt button, but sent to the preparation printer.
        prepareButton.setOnClickListener(v -> {

            try {
                new GetOrderTask(activity, uid_order.getLong("id")) {

                    @Override
                    public void onPostRequest(Order order) {
                        MyApplication.getInstance().getPrintService().orderPrepare(order);

                    }
                }.execute();
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }

        });

        // print a4
        printA4Button.setOnClickListener(v -> new A4Printing(activity, htmlContent, title).doWebViewPrint());

        stickerButton.setVisibility(MyApplication.getInstance().getPrintService().haveCitizenLabel() ? View.VISIBLE : View.GONE);

        // Unlike the other buttons, the sticker button passes the JSON given to the constructor
        // directly, without fetching the order.
        stickerButton.setOnClickListener(v -> MyApplication.getInstance().getPrintService().printSticker(uid_order));

        // set
        iconImageview.setImageDrawable(ResourcesCompat.getDrawable(
                activity.getResources(),
                R.drawable.ic_list_sale_method,
                null
        ));

        // col2 is shown as given, with no formatting.
        overPmTextView.setText(col2);

    }

    public abstract void onValid();

}
