/*
 * Shows a non-cancelable settings dialog whose frame holds one of two child pages at a time: an IP
 * and port page, or an administration page. Both pages are built once in the constructor and
 * filled from PreferencesManager. The pages call back through DialogInterface to switch pages,
 * print tickets, reset or validate. valid merges the JSON from both pages and hands the text to
 * DialogParametersInterface.onValid before the dialog closes. The callback is set only by the
 * three-argument constructor, and onCreate and onViewCreated check it to tell a dialog built by
 * the caller from one recreated by the system.
 */
package com.lornerex.dialog;

import GALTADEX.OPI.Message.PrinterStatus;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.lornerex.R;
import com.lornerex.dialog.fragmentsParameters.AdministrationsDialogInterface;
import com.lornerex.dialog.fragmentsParameters.DialogInterface;
import com.lornerex.dialog.fragmentsParameters.IpPortDialogInterface;
import com.lornerex.utility.PreferencesManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogParameters extends DialogFragment implements DialogInterface {
    private final String TAG = DialogParameters.class.getSimpleName();
    /**
     * Set only by the three-argument constructor; reset, print and valid call it without a null
     * check, so they rely on that constructor.
     */
    private DialogParametersInterface callback;
    private Activity ctx;
    private FrameLayout fragment;
    private IpPortDialogInterface ipPortDialogInterface;
    private AdministrationsDialogInterface administrationsDialogInterface;
    /**
     * These start empty, so a failed read passes an empty value to the IP and port page.
     */
    private String ip = "";
    private String port = "";

    public DialogParameters(Activity ctx, PreferencesManager preferencesManager, DialogParametersInterface callback) {
        this.ctx = ctx;
        ipPortDialogInterface = new IpPortDialogInterface(this.ctx, this);
        administrationsDialogInterface = new AdministrationsDialogInterface(ctx, this);
        this.callback = callback;
        PrinterStatus printerStatus = null;
        boolean isCloseDayAutomatically = false;
        // All reads share one try, so if one throws, the ones after it keep their defaults. For
        // example, a failing getPrinterStatus leaves printerStatus null and
        // isCloseDayAutomatically false, while ip and port keep what was read.
        try {
            ip = preferencesManager.getIp();
            port = preferencesManager.getPort();
            printerStatus = preferencesManager.getPrinterStatus();
            isCloseDayAutomatically = preferencesManager.isCloseDayAutomatically();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ipPortDialogInterface.setIp(ip);
        ipPortDialogInterface.setPort(port);
        administrationsDialogInterface.setPrinterStatus(printerStatus);
        administrationsDialogInterface.setIsCloseDayAutomatically(isCloseDayAutomatically);
    }

    /**
     * Constructor used by the system when the fragment is recreated: the dialog then has no
     * callback to its caller, and closes in onCreate without restoring its pages.
     */
    public DialogParameters() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(callback == null ? null : savedInstanceState);
        if (callback == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.CCVAlertDialogStyle);
        // Back presses and outside touches don't close the dialog, so closing is left to the page
        // callbacks reset and valid.
        setCancelable(false);
        // Asks for the soft keyboard to be shown when the dialog window gets input focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return inflater.inflate(R.layout.ccv_dialog_parameters, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        WindowManager.LayoutParams params = window.getAttributes();
        // Set the width of the dialog proportional to percentage of the screen width
        float percentage = (float)getResources().getInteger(R.integer.width_dialog_percent) / 100;
        // The cast to float before dividing avoids integer division. For example, 80 percent of a
        // screen 1080 pixels wide gives a width of 864.
        params.width = (int) (size.x * percentage);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is placed at the top, 5 pixels down, with the content behind it dimmed by
        // half.
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The frame must be found before the first page change, since replace uses its id.
        fragment = view.findViewById(R.id.fragment_child);
        // A recreated dialog has already dismissed itself in onCreate, so no page is shown.
        if (callback != null)
            goToConfigurationFragment();
    }

    @Override
    public void reset() {
        dismiss();
        // Closes and passes an empty string, unlike valid, which passes JSON text that is at least
        // {}.
        callback.onValid("");
    }

    /* go to Administration fragment */
    @Override
    public void goToAdministrationFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replace, not add, keeps only one page in the frame, and the same page instances are
        // reused on each switch.
        transaction.replace(fragment.getId(), administrationsDialogInterface);
        transaction.commit();
    }

    /* return to configuration fragment */
    @Override
    public void goToConfigurationFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(fragment.getId(), ipPortDialogInterface);
        transaction.commit();
    }

    /* return preferences */
    @Override
    public JSONObject getPreferences() {
        JSONObject result = new JSONObject();
        JSONObject ipPortJSON = ipPortDialogInterface.getPreferences();
        JSONObject administrationsJSON = administrationsDialogInterface.getPreferences();
        /* put the non-empty IP and port preferences in the object to return */
        for (Iterator<String> it = ipPortJSON.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // Empty values are dropped: with one empty key and one filled key, only the filled
                // one is kept.
                String value = ipPortJSON.getString(key);
                if (!value.isEmpty()) {
                    result.put(key, value);
                }
            } catch (JSONException e) {
                // A key that fails is skipped and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
        /* if any IP or port preference was set, put other preferences in result */
        if (result.length() > 0) {
            // Administration values are copied only when an IP or port value survived, so with
            // both empty the result is {}. getString turns non-string values into text, for
            // example true into "true", and a key already in result is overwritten.
            for (Iterator<String> it = administrationsJSON.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    result.put(key, administrationsJSON.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void print(String customerTicket, String merchantTicket, String eJournalTicket) {
        // The three tickets are forwarded unchanged to the caller.
        callback.toPrint(customerTicket, merchantTicket, eJournalTicket);
    }

    /* close the dialog and pass the preferences to the callback */
    @Override
    public void valid() {
        // Preferences are read before dismiss, while the pages are still attached to this dialog.
        JSONObject preferences = getPreferences();
        dismiss();
        callback.onValid(preferences.toString());
    }
}
