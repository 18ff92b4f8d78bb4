/*
 * Shows the result of a payment movement: the payment mean's name, its amount with the merchant's
 * currency symbol, and an icon chosen by payment mean type. It may also open the cash drawer. Both
 * standard dialog buttons are hidden, so the layout's own valid button, which calls onValid, is
 * the only way forward.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.concurrent.Callable;

abstract public class OverPaymentDialog extends MyDialog {

    public static final String TAG = "OverPaymentDialog";

    // tools
    public Callable<Void> callable;

    // view
    private final Button printButton;
    private final Button validButton;

    protected Activity activity;

    public OverPaymentDialog(Activity activity, Movement movement, boolean bool) {
        super(
                activity,
                View.inflate(activity, R.layout.asset_dialog, null),
                Gravity.CENTER_VERTICAL
        );

        Debug.d(TAG, "OverPaymentDialog is called");

        // cacher le bouton de validation de la view
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);

        this.activity = activity;

        // init views
        printButton = (Button) getView().findViewById(R.id.printButton);
        validButton = (Button) getView().findViewById(R.id.validButton);

        // The print button from the layout is always hidden here.
        printButton.setVisibility(View.GONE);

        // print left image
        ImageView iconMoneyImageview = (ImageView) getView().findViewById(R.id.iconMoneyImageview);
        ImageView iconAssetImageview = (ImageView) getView().findViewById(R.id.iconAssetImageview);
        ImageView iconOverImageview = (ImageView) getView().findViewById(R.id.iconOverImageview);

        // Money and cashback share the money icon, assets get their own icon, and every other
        // payment mean shows the over icon.
        if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY) {
            iconMoneyImageview.setVisibility(View.VISIBLE);
        } else if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
            iconMoneyImageview.setVisibility(View.VISIBLE);
        } else if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET) {
            iconAssetImageview.setVisibility(View.VISIBLE);
        } else {
            iconOverImageview.setVisibility(View.VISIBLE);
        }

        // The drawer opens only when all three hold: the bool argument is true, the autoCashDrawer
        // preference is on (off by default), and the payment mean can trigger a drawer.
        if(bool && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.autoCashDrawer, false) && movement.getPaymentMean().canTriggerCashDrawer()) {
            // open cash drawer
            MyApplication.getInstance().getPrintService().cashDrawerAutomatic();
        }

        TextView overPmTextView = (TextView) getView().findViewById(R.id.overPmTextView);
        overPmTextView.setText(movement.getPaymentMean().getName());

        TextView changeTextView = (TextView) getView().findViewById(R.id.changeTextView);
        // Math.abs makes a negative movement show as positive, so -5.5 and 5.5 display the same
        // amount.
        changeTextView.setText(Tools.roundDecimals(activity, Math.abs(movement.getAmount())) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        validButton.setOnClickListener(view -> onValid());

    }

    public abstract void onValid();

    /**
     * Je surcharge cette méthode pour faire un log lorsque la boite de dialogue s'ouvre
     */
    @Override
    public void show() {
        Debug.d(TAG, "show() is called");
        super.show();
    }
}
