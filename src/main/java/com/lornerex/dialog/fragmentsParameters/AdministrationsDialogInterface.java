package com.lornerex.dialog.fragmentsParameters;

import GALTADEX.OPI.Message.PrinterStatus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.R;
import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdministrationsDialogInterface extends Fragment {
    private final String TAG = "AdministrationsDgInter";
    private Activity ctx;
    private DialogInterface dialogInterface;
    private RecyclerView listView;
    private JSONObject preferences;
    private Button contactTmsButton;
    private Button transmitTrxButton;
    private RadioGroup radioGroupPrinter;
    private RadioButton printerPax;
    private RadioButton printerConnected;
    private RadioButton printerNoPrint;
    private Button goToConfigurations;
    private Button reprintButton;
    private Button getStatusButton;
    private Button activateTerminalButton;
    private Button deactivateTerminalButton;
    private Button closeDayButton;
    private Button restartTerminalButton;
    private Button startMenuButton;
    private Switch isCloseDayAutomaticallySwitch;
    /**
     * Set through the setter before the view is created so the switch starts in this state.
     */
    private boolean isCloseDayAutomatically = false;
    private Button valid;
    /**
     * Set through setPrinterStatus before the view is created; it drives which radio button starts
     * checked.
     */
    private PrinterStatus printerStatus;

    /**
     * Constructor. It initializes the attributes ctx and dialogInterface with DialogInterface
     *
     * @param  ctx Activity class
     * @param dialogInterface DialogInterface
     */
    public AdministrationsDialogInterface(Activity ctx, DialogInterface dialogInterface) {
        this.ctx = ctx;
        this.dialogInterface = dialogInterface;
    }

    /**
     * Constructor used by the system when the fragment is recreated.
     */
    public AdministrationsDialogInterface() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (ctx == null)
            ctx = getActivity();
        if (dialogInterface == null) {
            if (getParentFragment() instanceof DialogInterface)
                dialogInterface = (DialogInterface) getParentFragment();
            else if (context instanceof DialogInterface)
                dialogInterface = (DialogInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccv_administration_dialog_interface, container, false);
        return view;
    }

    /**
     * This method is called after onCreateView method. Several attributes are instantiated. Button listeners are created.
     * Based on the type request, a list of requests is created in order to be shown. Based on printer statues a radio button
     * is chosen.
     *
     * @param view View class
     * @param savedInstanceState Bundle class
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioGroupPrinter = view.findViewById(R.id.radio_group_printer);
        printerPax = view.findViewById(R.id.on_pax);
        printerConnected = view.findViewById(R.id.on_local);
        printerNoPrint = view.findViewById(R.id.no_print);

        goToConfigurations = view.findViewById(R.id.go_to_config);
        goToConfigurations.setOnClickListener(this::goToConfigurations);
        valid = view.findViewById(R.id.valid);
        valid.setOnClickListener(this::onValid);
        isCloseDayAutomaticallySwitch = view.findViewById(R.id.is_close_day_automatically);
        isCloseDayAutomaticallySwitch.setChecked(isCloseDayAutomatically);
        ArrayList<TypeRequest> items = new ArrayList<>();

        // The enum constants are shared singletons, so these setters change name, icon and
        // subtitle for every user of the constant.
        TypeRequest requestReprint = TypeRequest.REPRINT;
        requestReprint.setName(ctx.getResources().getString(R.string.ccv_reprint));
        requestReprint.setIcon(R.string.fa_icon_print);
        requestReprint.setSubtitle(ctx.getResources().getString(R.string.ccv_reprint_subtitle));
        items.add(requestReprint);

        TypeRequest requestActivateTerminal = TypeRequest.ACTIVATE;
        requestActivateTerminal.setName(ctx.getResources().getString(R.string.ccv_activate_terminal));
        requestActivateTerminal.setIcon(R.string.fa_toogle_on);
        requestActivateTerminal.setSubtitle(ctx.getResources().getString(R.string.ccv_activate_terminal_subtitle));
        items.add(requestActivateTerminal);

        TypeRequest requestDeactivateTerminal = TypeRequest.DEACTIVATE;
        requestDeactivateTerminal.setName(ctx.getResources().getString(R.string.ccv_desactivate_terminal));
        requestDeactivateTerminal.setIcon(R.string.fa_toogle_off);
        requestDeactivateTerminal.setSubtitle(ctx.getResources().getString(R.string.ccv_deactivate_terminal_subtitle));
        items.add(requestDeactivateTerminal);

        TypeRequest requestContactTms = TypeRequest.CONTACTTMS;
        requestContactTms.setName(ctx.getResources().getString(R.string.ccv_contactTms));
        requestContactTms.setIcon(R.string.fa_tpe);
        requestContactTms.setSubtitle(ctx.getResources().getString(R.string.ccv_contact_tms_subtitle));
        items.add(requestContactTms);

        TypeRequest requestTransmitTrx = TypeRequest.TRANSMITTRX;
        requestTransmitTrx.setName(ctx.getResources().getString(R.string.ccv_transmitTrx));
        requestTransmitTrx.setIcon(R.string.fa_tpe);
        requestTransmitTrx.setSubtitle(ctx.getResources().getString(R.string.ccv_transmit_trx_subtitle));
        items.add(requestTransmitTrx);

        TypeRequest requestCloseDay = TypeRequest.CLOSEDAY;
        requestCloseDay.setName(ctx.getResources().getString(R.string.ccv_close_day));
        requestCloseDay.setIcon(R.string.fa_icon_calendar);
        requestCloseDay.setSubtitle(ctx.getResources().getString(R.string.ccv_close_day_subtitle));
        items.add(requestCloseDay);

        TypeRequest requestGetStatus = TypeRequest.GETSTATUS;
        requestGetStatus.setName(ctx.getResources().getString(R.string.ccv_get_status));
        requestGetStatus.setIcon(R.string.fa_icon_information);
        requestGetStatus.setSubtitle(ctx.getResources().getString(R.string.ccv_get_status_subtitle));
        items.add(requestGetStatus);

        TypeRequest requestRestartTerminal = TypeRequest.RESTARTTERMINAL;
        requestRestartTerminal.setName(ctx.getResources().getString(R.string.ccv_restart_terminal));
        requestRestartTerminal.setIcon(R.string.fa_icon_sync);
        // An empty subtitle hides the subtitle row for this item.
        requestRestartTerminal.setSubtitle("");
        items.add(requestRestartTerminal);

        // Create the list adapter and set it to the RecyclerView
        AdministrationDialogInterfaceListAdapter adapter = new AdministrationDialogInterfaceListAdapter(ctx, items) {
            /**
             * This method is used to send an administration request with a TypeRequest
             * @param typeRequest
             */
            @Override
            public void onClicked(TypeRequest typeRequest) {
                Log.d(TAG, "onClicked");
                sendRequestAdministation(typeRequest);
            }
        };
        listView = (RecyclerView) view.findViewById(R.id.list_view);
        // Fixed size is allowed because the item list is built once here and not changed
        // afterwards.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(ctx));
        listView.setAdapter(adapter);
        // A status outside the three handled values leaves no radio button checked.
        if (printerStatus != null) {
            switch (printerStatus) {
                case Available:
                    printerConnected.setChecked(true);
                    break;
                case PrintLocal:
                    printerPax.setChecked(true);
                    break;
                case Unavailable:
                    printerNoPrint.setChecked(true);
                    break;
            }
        }
    }

    /**
     * This method is used to send an administration request with GETSTATUS TypeRequest
     *
     * @param view
     */
    private void onGetStatusButton(View view) {
        sendRequestAdministation(TypeRequest.GETSTATUS);
    }

    /**
     * This method is used to send an administration request with CONTACTTMS TypeRequest
     *
     * @param view
     */
    private void onContactTms(View view) {
        sendRequestAdministation(TypeRequest.CONTACTTMS);
    }

    /**
     * This method is used to send an administration request with TRANSMITTRX TypeRequest
     *
     * @param view
     */
    private void onTrasmitTrx(View view) {
        sendRequestAdministation(TypeRequest.TRANSMITTRX);
    }

    /**
     * This method is used to send an administration request with RESTARTTERMINAL TypeRequest
     *
     * @param view
     */
    private void onRestartTerminal(View view) {
        sendRequestAdministation(TypeRequest.RESTARTTERMINAL);
    }

    /**
     * This method is used to send an administration request with DEACTIVATE TypeRequest
     *
     * @param view
     */
    private void onDeactivateTerminal(View view) {
        sendRequestAdministation(TypeRequest.DEACTIVATE);
    }

    /**
     * This method is used to send an administration request with ACTIVATE TypeRequest
     *
     * @param view
     */
    private void onActivateTerminal(View view) {
        sendRequestAdministation(TypeRequest.ACTIVATE);
    }

    /**
     * This method is used to send an administration request with REPRINT TypeRequest
     *
     * @param view
     */
    private void onReprintButton(View view) {
        sendRequestAdministation(TypeRequest.REPRINT);
    }

    /**
     * This method is used to send an administration request with CLOSEDAY TypeRequest
     *
     * @param view
     */
    private void onCloseDayButton(View view) {
        sendRequestAdministation(TypeRequest.CLOSEDAY);
    }

    /**
     * This method is used to send an administration request with STARTMENU TypeRequest
     *
     * @param view
     */
    private void onStartMenu(View view) {
        sendRequestAdministation(TypeRequest.STARTMENU);
    }

    /**
     * This method is used in order to validate the whole information of this Dialog
     * @param view
     */
    private void onValid(View view) {
        // Preferences are rebuilt from the current widget state before the parent is told to
        // validate.
        instantiatePreference();
        dialogInterface.valid();
    }

    /**
     * This method is used to open the ConfigurationFragment
     * @param view
     */
    private void goToConfigurations(View view) {
        instantiatePreference();
        dialogInterface.goToConfigurationFragment();
    }

    /**
     * This method is used to build the JSONObject of preferences
     */
    private void instantiatePreference(){
        // The checks run in order local print, connected, no print, and the first checked button
        // wins; if none is checked the previous status is kept.
        if (printerPax != null && printerPax.isChecked()) {
            printerStatus = PrinterStatus.PrintLocal;
        } else {
            if (printerConnected != null && printerConnected.isChecked()) {
                printerStatus = PrinterStatus.Available;
            } else {
                if (printerNoPrint != null && printerNoPrint.isChecked()) {
                    printerStatus = PrinterStatus.Unavailable;
                }
            }
        }
        if (isCloseDayAutomaticallySwitch != null)
            isCloseDayAutomatically = isCloseDayAutomaticallySwitch.isChecked();
        // If no status was ever set and no radio button is checked, printerStatus is null here and
        // toString throws.
        preferences = PreferencesManager.createPreferences(printerStatus.toString(), isCloseDayAutomatically);
    }

    /**
     * This method is used to get the JSONObject of preferences
     */
    public JSONObject getPreferences(){
        instantiatePreference();
        return preferences;
    }

    /**
     * This method is used to initialise the attribute printerStatus
     * @param printerStatus
     */
    public void setPrinterStatus(PrinterStatus printerStatus) {
        // A null status falls back to Available, which checks the connected printer radio button.
        if (printerStatus == null)
            this.printerStatus = PrinterStatus.Available;
        else
            this.printerStatus = printerStatus;
    }

    /**
     * This method is used to initialise the attribute isCloseDayAutomatically
     * @param isCloseDayAutomatically
     */
    public void setIsCloseDayAutomatically(boolean isCloseDayAutomatically) {
        this.isCloseDayAutomatically = isCloseDayAutomatically;
    }

    /**
     * This method is used to send an administration request with TypeRequest
     *
     * @param typeRequest TypeRequest
     */
    private void sendRequestAdministation(TypeRequest typeRequest) {
        Log.d(TAG, "sendRequestAdministation");
        // The local preferences are refreshed, but the request uses the preferences returned by
        // the parent.
        instantiatePreference();
        JSONObject preferences = dialogInterface.getPreferences();
        PreferencesManager preferencesManager = new PreferencesManager(preferences);
        try {
            DialogTransaction dg = new DialogTransaction(this.ctx, preferencesManager);
            // Only printing is forwarded to the parent, and always with empty text; the other
            // results are only logged.
            dg.setCallbackResult(new DialogTransactionInterface() {
                @Override
                public void onPayment(float amount, String currency, String paymentMessage, String paymentDate, String paymentHour, String paymentReference) {
                    Log.e(TAG, "onPayment");
                }

                @Override
                public void onFailed(int errorCodeInt, String errorMessage) {
                    Log.e(TAG, "onFailed");
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "onCancel");
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess");
                }

                @Override
                public void toPrint(String path, String date, String text) {
                    dialogInterface.print(path, date, "");
                }

                @Override
                public void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse) {

                }
            });
            // The dialog is shown before the request is sent, and ctx must be an AppCompatActivity
            // or the cast fails.
            dg.show(((AppCompatActivity) ctx).getSupportFragmentManager(), "ccv_dialog_transaction");

            // REPEATLASTMESSAGE has no case, so selecting it shows the dialog but sends nothing.
            switch (typeRequest) {
                case ACTIVATE:
                    dg.sendActivateTerminalRequest();
                    break;
                case CLOSEDAY:
                    dg.sendCloseDayRequest();
                    break;
                case GETSTATUS:
                    dg.sendGetStatusRequest();
                    break;
                case REPRINT:
                    dg.sendReprintTicket();
                    break;
                case CONTACTTMS:
                    dg.sendContactTmsRequest();
                    break;
                case DEACTIVATE:
                    dg.sendDeactivationRequest();
                    break;
                case RESTARTTERMINAL:
                    dg.sendRestartTerminalRequest();
                    break;
                case STARTMENU:
                    dg.sendStartMenuRequest();
                    break;
                case TRANSMITTRX:
                    dg.sendTransmitTrxRequest();
                    break;
                case REVERSALTRANSACTION:
                    dg.sendReversalTransaction();
                    break;
            }
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    public enum TypeRequest {
        /**
         * REPEATLASTMESSAGE and STARTMENU share id 10, so the id does not identify a request on
         * its own.
         */
        REPRINT(1, false), ACTIVATE(2, false), DEACTIVATE(3, false), CONTACTTMS(4, false), TRANSMITTRX(5, false), CLOSEDAY(6, false), GETSTATUS(7, false), RESTARTTERMINAL(8, false), REVERSALTRANSACTION(9, false), REPEATLASTMESSAGE(10, false), STARTMENU(10, false);

        public String name;
        public Integer icon;
        public boolean bold = false;
        public String subtitle;
        public int id;

        TypeRequest(int id, boolean bold) {
            this.id = id;
            this.bold = bold;
        }

        /**
         * This method is used to initialize the id of the TypeRequest
         * @param id int
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * This method is used to initialize the name of the TypeRequest
         * @param name String
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * This method is used to initialize the icon of the TypeRequest
         * @param icon Integer
         */
        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        /**
         * This method is used to initialize the bold of the TypeRequest
         * @param bold boolean
         */
        public void setBold(boolean bold) {
            this.bold = bold;
        }

        /**
         * This method is used to initialize the subtitle of the TypeRequest
         * @param subtitle String
         */
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

    }
}
