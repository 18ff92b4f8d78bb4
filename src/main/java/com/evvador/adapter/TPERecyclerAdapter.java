/*
 * Lists the payment terminals as RecyclerView rows and opens the setup dialog for the terminal
 * type behind a row's settings button. bindView fills a row from its TPE and ties the activation
 * switch to the shared activatePaymentTerminal preference. It also routes the settings button to
 * setOnClickListener with the terminal's id. The Sylavex, Concert, Smile and Pay and CCV paths
 * fill their dialog from stored settings and write the confirmed values to LocalPreferenceManager,
 * which is the state shared by the rows, the dialogs and the payment managers.
 */
package com.evvador.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.torterio.dialog.DialogParameters;
import com.evvador.R;
import com.evvador.dialogs.FullePaybridgeDialog;
import com.evvador.dialogs.ImageViewDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.PromptDoubleDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.fragments.devices.EditPaymentTerminalFragment;
import com.evvador.interfaces.Connections;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.TPE;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zalsavel.dialog.DialogZalsaVelParameters;
import com.pax.SmileAndPayPaymentManager;
import com.lornerex.dialog.DialogParametersInterface;
import com.lornerex.utility.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class TPERecyclerAdapter extends RecyclerView.Adapter<TPERecyclerAdapter.ViewHolder> {

    public static String TAG = "PrinterRecyclerAdapter";

    /**
     * Host fragment that supplies the context, the activity, the strings and the Ingenico dialog
     * used by the rows and the setup dialogs.
     */
    protected final EditPaymentTerminalFragment activity;
    /**
     * Le tableau contenant les données
     */
    protected final ArrayList<TPE> tpes;

    public TPERecyclerAdapter(EditPaymentTerminalFragment activity, ArrayList<TPE> tpeList) {

        this.tpes = tpeList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpe_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return tpes.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each later bind reuses them without
     * repeating findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tpeName;
        TextView TPEDescription;
        ImageView tpeIcon;
        /**
         * Mirrors the shared activatePaymentTerminal flag and is visible only on the row whose TPE
         * is in use.
         */
        SwitchMaterial activateTpe;
        /**
         * Visible only when the TPE has settings; a tap opens the setup for this row's terminal
         * type.
         */
        MaterialButton tpeButton;

        ViewHolder(View itemView) {
            super(itemView);

            activateTpe = itemView.findViewById(R.id.activate_device);
            tpeName = itemView.findViewById(R.id.TPEName);
            TPEDescription = itemView.findViewById(R.id.TPEDescription);
            tpeIcon = itemView.findViewById(R.id.TPEIcon);
            tpeButton = itemView.findViewById(R.id.TPEButton);
        }
    }

    /**
     * Opens the configuration dialog for the chosen terminal type. Every confirm path except Smile
     * and Pay turns the shared activatePaymentTerminal preference on. PayBridge, Sum_UP,
     * VIVA_WALLET and ZalsaVel only show their own dialog from here.
     */
    public void setOnClickListener(CreditCardPaymentManager.CreditCardType creditCardType) {

        // A terminal type with no case here does nothing, since the switch has no default branch.
        switch (creditCardType) {

            case Sylavex_SDK_Payment:

                // Falls back to an empty string, so the prompt opens blank when no merchant id has
                // been saved.
                String merchantId = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.MERCHANTID, "");

                @SuppressLint("ViewConstructor") PromptDialog dial = new PromptDialog(activity.getContext(), R.string.merchant_id, merchantId, InputType.TYPE_CLASS_TEXT , 0) {
                    @Override
                    public boolean onOkClicked(String _input, boolean yesOuNo){

                        // The progress dialog cannot be cancelled and stays up until the manager
                        // reports back; the success and error callbacks both dismiss it.
                        ProgressDialog prdial = new ProgressDialog(activity.getContext(), activity.getContext().getResources().getString(R.string.connecting));
                        prdial.setCancelable(false);
                        prdial.show();

                        LocalPreferenceManager.getInstance(activity.getContext()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true );

                        // save value into SP
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.MERCHANTID, _input);

                        // destroy previous manager
                        MyApplication.getInstance().destroyPaxE600();

                        // Requested only after the new merchant id is stored and the previous
                        // manager is destroyed; its callbacks do nothing but close the progress
                        // dialog.
                        MyApplication.getInstance().getManagerPaxE600(new Connections() {
                            @Override
                            public void onSuccessConnection() {

                                prdial.dismiss();
                            }

                            @Override
                            public void onErrorConnection() {

                                prdial.dismiss();
                            }
                        });

                        return true;
                    }
                };
                dial.setSubTitle(MyApplication.getInstance().getUrlFromCompte().getNepWebUrl());
                dial.show();

                break;

            case PayBridge:

                FullePaybridgeDialog fullePayDialog = new FullePaybridgeDialog(activity.getActivity());
                fullePayDialog.show();
                break;

            case Ingenico_BT:

                // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API level S), so
                // older versions open the dialog directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

                    if (ContextCompat.checkSelfPermission(activity.getActivity(), Manifest.permission.BLUETOOTH_CONNECT)
                            == PackageManager.PERMISSION_GRANTED) {

                        activity.getIngenicoTPEDialog().show();
                    }
                    else {

                        // On this path only the permission request is made, with request code 669,
                        // which the host gets back in its permission result callback; this method
                        // does not show the dialog here.
                        ActivityCompat.requestPermissions(activity.getActivity(), new String[]{ Manifest.permission.BLUETOOTH_CONNECT }
                                ,
                                669);
                    }
                }
                else {

                    activity.getIngenicoTPEDialog().show();
                }

                break;

            case Sum_UP:

                SumUpDialog sumUp = new SumUpDialog(activity.getActivity());
                sumUp.show();
                break;

            case Concert_Protocol:

                // The IP, port and model, and the activation flag, are written only from onValid.
                DialogParameters dialog = new DialogParameters(activity.getActivity()) {

                    @Override
                    public void onValid(String fieldIp, String fieldPort, String fieldModelTpe) {

                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, fieldIp);
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, fieldPort);
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, fieldModelTpe);

                        LocalPreferenceManager.getInstance(activity.getContext()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true );
                    }
                };

                // Fills the dialog from the current Concert settings; the array must hold at least
                // three entries, in the order read below.
                String[] depot = MyApplication.getInstance().protcolConcertGetIpPort();

                // current IP
                String ipList = depot[0];

                // current port
                String portList = depot[1];

                // current numero TPE
                String modelTpe = depot[2];

                dialog.setFieldIp(ipList);
                dialog.setFieldPort(portList);
                dialog.setModelTpeChoosed(modelTpe);

                dialog.show();

                break;

            case Smile_And_Payment:

                // Both ids fall back to empty strings, so the first setup opens with blank fields.
                String storeId = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "");
                String cashierId = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "");

                @SuppressLint("ViewConstructor") PromptDoubleDialog dialSap = new PromptDoubleDialog(activity.getContext(), null,"Identifiant Ilot","Opérateur",storeId, cashierId, InputType.TYPE_CLASS_TEXT , InputType.TYPE_CLASS_TEXT) {
                    @Override
                    public boolean onOkClicked(String storeValue, String cashierValue){

                        // save value into SP
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, storeValue);
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, cashierValue);
                        // Changing the store or cashier clears the saved token; a new login is
                        // then started from the host activity.
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, "");

                        // requireActivity throws IllegalStateException if the fragment is no
                        // longer attached when OK is tapped.
                        SmileAndPayPaymentManager.Companion.getInstance().login(activity.requireActivity());

                        return true;
                    }
                };

                dialSap.setPositiveButton(R.string.connect, null);
                dialSap.setButtonsVertical();

                dialSap.show();
                break;

            case VIVA_WALLET:

                new ImageViewDialog(activity.getActivity()).show();
                break;

            case CCV_Protocol:

                // The whole CCV configuration is a single stored string, empty when none is saved,
                // and onValid below writes it back whole.
                String preferencesConfiguration = LocalPreferenceManager.getInstance(activity.getActivity()).getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");

                // récupération de la config CCV du SP
                PreferencesManager preferencesManager = new PreferencesManager(preferencesConfiguration);

                DialogParametersInterface listener = new DialogParametersInterface() {

                    @Override
                    public void onValid(String configVitale) {

                        LocalPreferenceManager.getInstance(activity.getContext()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true );

                        LocalPreferenceManager.getInstance(activity.getActivity()).putString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, configVitale);
                    }

                    @Override
                    public void toPrint(String r1, String r2, String r3) {

                        // Each non-empty receipt prints on its own, in the order r1, r2, r3, and
                        // null or empty ones are skipped; with only r1 and r3 set, two receipts
                        // print.
                        if ((r1 != null) && (!r1.isEmpty())) MyApplication.getInstance().getPrintService().launchCBReceipt(r1);
                        if ((r2 != null) && (!r2.isEmpty())) MyApplication.getInstance().getPrintService().launchCBReceipt(r2);
                        if ((r3 != null) && (!r3.isEmpty())) MyApplication.getInstance().getPrintService().launchCBReceipt(r3);
                    }
                };

                com.lornerex.dialog.DialogParameters dialogParamCrossLibrary = new com.lornerex.dialog.DialogParameters(activity.getActivity(), preferencesManager, listener);
                // The cast requires the fragment's context to be an AppCompatActivity, which
                // provides the fragment manager that the dialog is shown in under this tag.
                dialogParamCrossLibrary.show(((AppCompatActivity) activity.getContext()).getSupportFragmentManager(), "CCV_DIALOG_PARAMETERS");
                break;

            case ZalsaVel:

                DialogZalsaVelParameters ZalsaVelDialog = new DialogZalsaVelParameters();
                // Same AppCompatActivity requirement as the CCV dialog above.
                ZalsaVelDialog.show(((AppCompatActivity) activity.getContext()).getSupportFragmentManager(), "ZalsaVel_DIALOG_PARAMETERS");
                break;
        }
    }

    /**
     * Binds the row at position from tpes. It is kept apart from onBindViewHolder so that the
     * switch listener can run it again on the same holder after the preference changes.
     */
    public void bindView(TPERecyclerAdapter.ViewHolder holder, final int position) {

        final TPE tpe = tpes.get(position);

        boolean isTpeUsed = tpe.isUsed();

        // The switch is shown only for the TPE in use and is checked from the shared flag, which
        // reads as on until it is first written.
        if (isTpeUsed) {

            holder.activateTpe.setVisibility(View.VISIBLE);

            holder.activateTpe.setChecked(LocalPreferenceManager.getInstance(activity.getActivity()).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, true));
        }
        else {
            holder.activateTpe.setVisibility(View.GONE);
        }

        // Each bind sets a new listener, which replaces the one left from the holder's previous
        // row.
        holder.activateTpe.setOnCheckedChangeListener((buttonView, isChecked) -> {

            Debug.d(TAG, "onCheckedChanged() is called / isChecked = " + isChecked);

            // The preference is written before the rebind, so the rebind reads the new value and
            // passes setChecked the state the switch already has; an unchanged state does not fire
            // the listener again.
            LocalPreferenceManager.getInstance(activity.getActivity()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, isChecked);

            this.bindView(holder, position);

            if (isChecked) {

                Toast.makeText(activity.getActivity(), activity.getString(R.string.terminal_link_activated), Toast.LENGTH_SHORT).show();
            }
            else {

                Toast.makeText(activity.getActivity(), activity.getString(R.string.terminal_link_stopped), Toast.LENGTH_SHORT).show();
            }
        });

        // Name and description are upper-cased with the device locale, so "terminal" shows as
        // "TERMINAL".
        holder.tpeName.setText(tpe.getName().toUpperCase(Locale.getDefault()));
        holder.TPEDescription.setText(tpe.getDescription().toUpperCase(Locale.getDefault()));

        // Glide crops the icon to a circle, decodes it as ARGB_8888 and fades it in. Binding the
        // request to the activity ties it to that activity's lifecycle.
        Glide.with(activity.getActivity())
                .load(tpe.getIcon())
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.tpeIcon);

        holder.tpeButton.setVisibility(tpe.hasSettings() ? View.VISIBLE : View.GONE);
        holder.tpeButton.setOnClickListener(v -> {

            // tpe.getId() is the CreditCardType that setOnClickListener switches on.
            this.setOnClickListener(tpe.getId());
        });

        // When the payment application is installed, the switch is disabled and stays in the state
        // set above.
        if (CreditCardPaymentManager.getInstance().isApplicationPaymentInstalled(activity.getActivity())) {

            holder.activateTpe.setEnabled(false);
        }

        // The TPE is stored as the row's tag, so code that holds the view can get back its item.
        holder.itemView.setTag(tpe);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        this.bindView(holder, position);
    }
}
