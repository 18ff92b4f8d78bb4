/*
 * Tells the user the account has expired and offers ways forward: support contact details, a
 * subscription page for Stripe resellers, a free-mode switch when allowed, and a pricing page when
 * the app bundles one. Optional buttons start hidden and are shown only when their condition
 * holds. The negative button hands control to the subclass through onValid. A completed switch
 * closes both dialogs and asks HomeActivity to synchronize.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.WebViewActivity;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog shown when the licence is expired.
 */
public abstract class LicenceExpiredDialog extends MyDialog {

    public static final String TAG = "LicenceExpiredDialog";

    /**
     * Lets onSwitched inside the anonymous SwitchLicenceDialog reach this dialog, since there
     * plain dismiss() closes the switch dialog.
     */
    public LicenceExpiredDialog that;

    private final String userKey;

    /**
     * Called when the negative button is clicked.
     */
    public abstract void onValid();

    protected LicenceExpiredDialog(Activity activity, String userKey, String supportMail, String supportPhone, boolean showFreeMod) {
        // showFreeMod changes only the second button label, to quit; every other label is back.
        super(activity, View.inflate(activity, R.layout.dialog_expired_licence, null), R.string.back, showFreeMod ? R.string.quit : R.string.back, R.string.back);

        String appName = activity.getString(R.string.app_name);
        setTitle(String.format(activity.getString(R.string.expired_account), appName));
        // When the account mail cannot be read, the exception is logged and the subtitle is left
        // unset.
        try {
            setSubTitle(MerchantAccount.Companion.getInstance().getMail());
        }catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        that = this;

        this.userKey = userKey;

        final TextView textViewMessage = getView().findViewById(R.id.textViewMessage);
        final TextView textViewMail = getView().findViewById(R.id.textViewMail);
        final TextView textViewPhone = getView().findViewById(R.id.textViewPhone);

        final LinearLayout layout_free_licence = getView().findViewById(R.id.layout_free_licence);
        final Button btn_free_licence = getView().findViewById(R.id.btn_free_licence);

        Button btn_view_offers = getView().findViewById(R.id.btn_view_offers);
        Button btn_view_subscription = getView().findViewById(R.id.btn_view_subscription);
        Button btn_ask_support = getView().findViewById(R.id.btn_ask_support);

        textViewMessage.setText(activity.getString(R.string.error_expired_account));

        textViewMail.setText(supportMail);
        textViewPhone.setText(supportPhone);

        btn_view_subscription.setVisibility(View.GONE);

        layout_free_licence.setVisibility(View.GONE);

        setPositiveVisibility(View.GONE);

        // A null account or reseller falls into the NullPointerException handler, which also skips
        // the free-mode check below.
        try {
            if(MerchantAccount.Companion.getInstance().resaler.isResalerStripe()){
                btn_view_subscription.setVisibility(View.VISIBLE);
                btn_view_subscription.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, WebViewActivity.class);

                    String link = MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink();
                    intent.putExtra("URL", link);

                    activity.startActivityForResult(intent, 9869);
                });
            }
            try {
                // The free-licence area appears only when the caller allows it, free mode is
                // enabled for this activity and the account is in trial.
                if(showFreeMod && LicenceManager.enableFreeMode(activity) && MerchantAccount.Companion.getInstance().isTrial()) {

                    layout_free_licence.setVisibility(View.VISIBLE);

                    btn_free_licence.setOnClickListener(view -> new SwitchLicenceDialog(activity) {
                        @Override
                        public void onSwitched() {
                            dismiss();
                            LicenceExpiredDialog.this.that.dismiss();
                            // Synchronization is requested only when the activity is a
                            // HomeActivity; otherwise the cast failure is logged and nothing more
                            // happens.
                            try {
                                ((HomeActivity) activity).lSynchronize(false);
                            } catch (ClassCastException e) {
                                Debug.e("SwitchLicenceDialog", "ClassCastException " + e.getMessage());
                            }
                        }
                    });
                }
            } catch (Resources.NotFoundException e) {
                Debug.e(TAG, "Resources.NotFoundException " + e.getMessage());
            }
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException " + e.getMessage());
        }

        // This button does not dismiss the dialog itself; onValid decides what follows.
        setNegativeListener(view -> {

            onValid();
        });

        btn_ask_support.setOnClickListener(view -> {
            AskSupportDialog askSupportDeviceDateDialog = new AskSupportDialog(activity, userKey);
            askSupportDeviceDateDialog.show();
        });

        AssetManager assetManager = activity.getResources().getAssets();

        // Opening the asset only checks that a pricing page exists for the lower-case app name;
        // the stream is closed at once, and the offers button is hidden when the file is missing.
        try {
            String appName2 = activity.getResources().getString(R.string.app_name);
            appName2 = appName2.toLowerCase();
            InputStream ims = assetManager.open("pricing/"+appName2+".html");
            btn_view_offers.setVisibility(View.VISIBLE);
            btn_view_offers.setOnClickListener(view -> {

                LicencePricingDialog dialog = new LicencePricingDialog(activity);
                dialog.show();
            });
            ims.close();
        } catch(IOException ex) {
            btn_view_offers.setVisibility(View.GONE);
        }
    }
}
