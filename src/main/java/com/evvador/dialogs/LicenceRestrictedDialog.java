/*
 * Explains a licence restriction with a caller-given message and the reseller's support contacts.
 * Stripe resellers get a positive button that opens the subscription page in WebViewActivity;
 * others get a neutral button that opens LicencePricingDialog. Closing the dialog can also leave
 * the calling screen through onBackPressed when finishActivity is true.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.WebViewActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.utility.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class LicenceRestrictedDialog extends MyDialog {

    public static final String TAG = "LicenceRestrictedDialog";

    public LicenceRestrictedDialog(Activity context, int messageString) {
        // Keeps the calling activity open when the dialog is closed.
        this(context, messageString, false);
    }

    public LicenceRestrictedDialog(Activity context, int messageString, boolean finishActivity) {
        super(context, View.inflate(context, R.layout.dialog_restricted_licence, null), R.string.edit_subscription, R.string.back, R.string.view_offers);

        setTitle(context.getString(R.string.restriction));

        final TextView textViewMessage = getView().findViewById(R.id.textViewMessage);
        final TextView textViewMail = getView().findViewById(R.id.textViewMail);
        final TextView textViewPhone = getView().findViewById(R.id.textViewPhone);

        final Button btn_ask_support = getView().findViewById(R.id.btn_ask_support);

        textViewMessage.setText(messageString);

        // Reads the reseller from the current merchant account, so that account must be loaded
        // before this dialog is built.
        textViewMail.setText(MerchantAccount.Companion.getInstance().getResaler().getSupportMail());
        textViewPhone.setText(MerchantAccount.Companion.getInstance().getResaler().getSupportPhone());

        btn_ask_support.setOnClickListener(view -> {
            AskSupportDialog askSupportDeviceDateDialog = new AskSupportDialog(context);
            askSupportDeviceDateDialog.show();
        });

        AssetManager assetManager = context.getResources().getAssets();

        try {
            String appName = context.getResources().getString(R.string.app_name);
            appName = appName.toLowerCase();
            InputStream ims = assetManager.open("pricing/"+appName+".html");
            setNeutralVisibility(View.VISIBLE);
            ims.close();
        } catch(IOException ex) {
            setNeutralVisibility(View.GONE);
        }

        // Both optional buttons are hidden here and one of them is shown again by the reseller
        // check below.
        setPositiveVisibility(View.GONE);
        setNeutralVisibility(View.GONE);

        if(MerchantAccount.Companion.getInstance().resaler.isResalerStripe()){
            setPositiveVisibility(View.VISIBLE);
            setPositiveListener(view -> {
                // open stripe subscription

                Intent intent = new Intent(context, WebViewActivity.class);

                String link = MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink();
                intent.putExtra("URL", link);

                context.startActivityForResult(intent, 9869);
            });
        } else {
            setNeutralVisibility(View.VISIBLE);
            setNeutralListener(view -> new LicencePricingDialog(context).show());
        }

        setButtonsVertical();

        // Dismisses first, then optionally goes back in the calling activity.
        setNegativeListener(v -> {
            dismiss();
            if(finishActivity) {
                context.onBackPressed();
            }
        });
    }
}
