/*
 * Builds the About dialog from a layout: app version, device model, device ID, Android and SQLite
 * versions, RAM and uptime. An optional terms link is shown when the terms_link resource is
 * non-empty. A certificate category and its link button appear only when a certificate link is
 * configured and the country check passes; otherwise that section and the positive button are
 * hidden. The negative button dismisses the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import com.evvador.R;
import com.evvador.datas.country.Country;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Locale;

public class AboutDialog extends MyDialog {

    public static final String TAG = "AboutDialog";

    public AboutDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.dialog_about_software, null), R.string.nf_certificate, R.string.back, R.string.action_cancel, Gravity.CENTER);
        setTitle(activity.getString(R.string.about));
        LinearLayout linearLayoutNF525 = (LinearLayout) getView().findViewById(R.id.nf525linearLayout);
        TextView textViewTime = (TextView) getView().findViewById(R.id.textViewTime);
        TextView textViewVersion = (TextView) getView().findViewById(R.id.textViewVersion);
        TextView textViewModel = (TextView) getView().findViewById(R.id.textViewModel);
        TextView textViewSerial = (TextView) getView().findViewById(R.id.textViewSerial);
        TextView textViewAndroid = (TextView) getView().findViewById(R.id.textViewAndroid);
        TextView textViewCategory = (TextView) getView().findViewById(R.id.textViewCategory);
        // terms link
        if (!activity.getResources().getString(R.string.terms_link).isEmpty()) {
            TextView applicationTerms = (TextView) getView().findViewById(R.id.applicationTerms);
            applicationTerms.setVisibility(View.VISIBLE);
            applicationTerms.setLinkTextColor(Color.BLACK);
            applicationTerms.setText(Html.fromHtml("<a href=\"" + activity.getResources().getString(R.string.terms_link) + "\">" + activity.getString(R.string.terms) + "</a>"));
            applicationTerms.setClickable(true);
            applicationTerms.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // NF 525
        String nf525Link = activity.getResources().getString(R.string.nf_certificate_link);
        // si certificat NF 525 et en France
        if (!nf525Link.isEmpty() && Country.Companion.isFranceAndDomTom()) {
            int nbNF525 = activity.getResources().getInteger(R.integer.nf_certificate_number);
            // The certificate number is zero-padded to four digits, so 42 shows as "Catégorie
            // (NF525) B 0042".
            textViewCategory.setText(String.format("Catégorie %s %s", "(NF525) B", String.format(Locale.getDefault(), "%04d", nbNF525)));
            setPositiveListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(nf525Link));
                // If no installed app handles the view intent, an error alert is shown instead of
                // the exception escaping.
                try {
                    activity.startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            });
        // pas de lien
        } else {
            setPositiveVisibility(View.GONE);
            linearLayoutNF525.setVisibility(View.GONE);
        }

        setNegativeListener(v -> dismiss());

        // The version line joins the app name, versionName and the long version code in
        // parentheses. If the package lookup fails, the field keeps its layout text and the error
        // is only logged.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            textViewVersion.setText(activity.getString(R.string.app_name) + " " + info.versionName + " (" + PackageInfoCompat.getLongVersionCode(info) + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
        }
        textViewModel.setText(String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.PRODUCT));
        textViewSerial.setText(Tools.getUniqueDeviceID(activity));
        // The third part reports the SQLite version from the app database, and the RAM figure is
        // rounded to two decimals.
        textViewAndroid.setText(String.format("Android %s / %s / %s", Build.VERSION.RELEASE, MyApplication.getInstance().getDatabase().getSQLiteVersion(), "RAM " + Tools.round(Tools.getRAM(activity), 2)));

        // The label is followed by the formatted time since device boot.
        textViewTime.setText(String.format("%s : %s", activity.getString(R.string.android_runtime), Tools.elapsedRealtimeFormat()));


    }


}
