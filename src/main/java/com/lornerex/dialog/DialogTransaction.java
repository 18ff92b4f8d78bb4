package com.lornerex.dialog;

import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.PrinterStatus;

import android.app.Activity;
import android.content.res.Configuration;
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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lornerex.ControllerLorneRex;
import com.lornerex.R;
import com.lornerex.TransactionParameters;
import com.lornerex.databinding.CcvDialogTransactionBinding;
import com.lornerex.dialog.fragmentTransaction.DialogInterface;
import com.lornerex.dialog.fragmentTransaction.GetConfirmationDialogInterface;
import com.lornerex.dialog.fragmentTransaction.GetTimeoutDialogInterface;
import com.lornerex.utility.PreferencesManager;

import java.util.Objects;

/*
 * Dialog used to send request and see response
 */
public class DialogTransaction extends DialogFragment implements DialogInterface {
    private final String TAG = DialogTransaction.class.getSimpleName();
    private DialogTransactionBind dialogTransactionBind;
    private Activity ctx;
    private ControllerLorneRex controller;
    private DialogTransactionCallbackFromController callbackTransaction;
    private DialogTransactionInterface callbackResult;
    private boolean isAdministrationRequest = false;
    private TransactionParameters transactionParameters;
    private CcvDialogTransactionBinding binding;
    private FrameLayout fragmentChild;
    private String customerTicket;
    private String merchantTicket;
    private String eJournalTicket;
    private String transactionReferenceNumber;

    /*
     * constructor with preferences manager in parameter
     */
    public DialogTransaction(Activity context, PreferencesManager preferences, float amount) throws NullPointerException {
        // initialize activity context
        this.ctx = context;

        // get value of the parameters
        String ip = Objects.requireNonNull(preferences).getIp();
        String port = preferences.getPort();
        PrinterStatus printerStatus = preferences.getPrinterStatus();

        // test parameters validity
        if (!parametersIsValid(ip, port, amount)) {
            throw new NullPointerException();
        }

        // store the parameters
        transactionParameters = new TransactionParameters(false);
        transactionParameters.setIp(ip);
        transactionParameters.setPort(port);
        transactionParameters.setTotalAmount(amount);
        transactionParameters.setPrinterStatus(printerStatus);
        // The currency is always CHF.
        transactionParameters.setCurrency(Currency.CHF);

        // initialize interface used by controller to communicate data to the dialog
        callbackTransaction = new DialogTransactionCallbackFromController(this);
        // The controller reports back through callbackTransaction, which forwards to this dialog.
        controller = new ControllerLorneRex(context, transactionParameters, callbackTransaction);
    }

    public DialogTransaction(Activity context, PreferencesManager preferences) throws NullPointerException {
        this(context, preferences, 0);
    }

    /**
     * Constructor used by the system when the fragment is recreated: the dialog then has neither
     * its controller nor its caller's callback, and closes in onCreate.
     */
    public DialogTransaction() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(controller == null ? null : savedInstanceState);
        if (controller == null)
            dismiss();
    }

    /**
     * totalAmount is accepted but not part of the check.
     */
    private boolean parametersIsValid(String ip, String port, float totalAmount) {
        boolean ipIsValid = ip != null && !ip.isEmpty();
        boolean portIsValid = port != null && !port.isEmpty();
        return ipIsValid && portIsValid;
    }

    /* save a callback to allows communication between parent activity and lib */
    public void setCallbackResult(DialogTransactionInterface callbackResult) throws NullPointerException {
        // Must be set before any ticket, result or cancel arrives, since those calls use it
        // without a null check.
        this.callbackResult = Objects.requireNonNull(callbackResult);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    /* a dialog gone with its screen (turned) while the terminal worked has nothing left to close */
    @Override
    public void dismiss() {
        if (isAdded())
            super.dismiss();
    }

    /* True to activate refund mode */
    public void isRefund(boolean mode) {
        transactionParameters.setRefund(mode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.CCVAlertDialogStyle);
        setCancelable(false);
        // The binding observes dialogTransactionBind, so its setters update the message, timeout
        // and action areas.
        binding = DataBindingUtil.inflate(inflater, R.layout.ccv_dialog_transaction, container, false);
        dialogTransactionBind = new DialogTransactionBind(getActivity(), this);
        binding.setDialogTransaction(dialogTransactionBind);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customerTicket = "";
        merchantTicket = "";
        fragmentChild = view.findViewById(R.id.fragment_child);
        // Applies a flag set before the view existed, for example by an administration request
        // sent before showing.
        dialogTransactionBind.setAdministration(isAdministrationRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;

        // In landscape
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Half the screen width in landscape, the full width in portrait.
            window.setLayout((int) (deviceWidth * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // In portrait
        else {
            window.setLayout(deviceWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Set gravity of the dialog
        window.setGravity(Gravity.TOP);
    }

    public void setMessageSubTitle(String message) {
        dialogTransactionBind.setMessage(message);
    }

    public void getConfirmation() {
        // show the child fragment in place of the cancel area
        dialogTransactionBind.setAction(true);

        // display fragment to get confirmation
        GetConfirmationDialogInterface gcdi = new GetConfirmationDialogInterface(ctx, this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(fragmentChild.getId(), gcdi);
        transaction.commit();
    }

    public void getTimeout() {
        // hide the message
        dialogTransactionBind.setTimeout(true);

        // display fragment timeout
        GetTimeoutDialogInterface gtdi = new GetTimeoutDialogInterface(ctx, this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(fragmentChild.getId(), gtdi);
        transaction.commit();
    }

    /**
     * Marks the exchange as administrative so later tickets are forwarded even when the printer is
     * unavailable.
     */
    public void sendAbortRequest() {
        // cancel current transaction
        controller.sendAbortRequest();
        dialogTransactionBind.setMessage(ctx.getResources().getString(R.string.ccv_cancel_in_progress));
        // mark as administration request
        isAdministrationRequest = true;
    }

    /* non-editable data save in the customerTicket */
    public void setCustomerTicket(String ticket) {
        customerTicket = ticket;
        // communicate customer ticket if request is prioritized or printer status is active
        if (isAdministrationRequest || transactionParameters.getPrinterStatus() != PrinterStatus.Unavailable) {
            callbackResult.toPrint(ticket, "", "");
        }
    }

    /* non-editable data save in the merchantTicket */
    public void setMerchantTicket(String ticket) {
        merchantTicket = ticket;
        // communicate merchant ticket if request is prioritized or printer status is active
        if (isAdministrationRequest || transactionParameters.getPrinterStatus() != PrinterStatus.Unavailable) {
            callbackResult.toPrint("", ticket, "");
        }
    }

    public void setEJournalTicket(String ticket, String transactionReferenceNumber) {
        eJournalTicket = ticket;
        this.transactionReferenceNumber = transactionReferenceNumber;
        // communicate e-journal ticket if request is prioritized or printer status is active
        if (isAdministrationRequest || transactionParameters.getPrinterStatus() != PrinterStatus.Unavailable) {
            callbackResult.toPrint("", "", ticket);
        }
    }

    public void success(float totalAmount, String currency) {
        // transmit payment data to initiator
        callbackResult.onPayment(totalAmount, currency, customerTicket, merchantTicket, eJournalTicket, transactionReferenceNumber);
    }

    public void success() {
        // transmit success to initiator
        callbackResult.onSuccess();
    }

    /* initialize transaction to send transaction request */
    public void sendTransactionAmount() {
        controller.sendRequestTransaction();
    }

    /* ask for the transaction with the given reference */
    public void getRefundFromReference(String referenceNumber) {
        controller.sendRequestRepeatLastMessage(referenceNumber);
    }

    public void getRefundWithoutReference() {
        controller.sendRequestRefundTransaction();
    }

    /* get callback from interface given by caller*/
    public DialogTransactionInterface getCallbackResult() {
        return callbackResult;
    }

    public void getTransactionAfterCrash() {
        // An empty reference asks for the last message instead of a specific transaction.
        controller.sendRequestRepeatLastMessage("");
    }


    /* send cancel after click on cancel button */
    public void cancel() {
        // Dismissed before the caller is told, so the caller may show another dialog at once.
        dismiss();
        callbackResult.onCancel();
    }

    /* transmit failure to initiator */
    public void failed(int valueReceived, String message) {
        callbackResult.onFailed(valueReceived, message);
    }

    public void sendReversalTransaction() {
        // send Reversal transaction
        controller.sendRequestReversalTransaction();
    }

    public void sendReprintTicket() {
        controller.sendRequestReprintTicket();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: ask the terminal to contact the TMS */
    public void sendContactTmsRequest() {
        controller.sendContactTMS();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: ask the terminal to transmit transactions */
    public void sendTransmitTrxRequest() {
        controller.sendTramistTrx();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: deactivate terminal */
    public void sendDeactivationRequest() {
        controller.sendDeactivateTerminal();

        // mark as administration request
        isAdministrationRequest = true;
    }

    public void sendActivateTerminalRequest() {
        controller.sendActivateTerminal();

        // mark as administration request
        isAdministrationRequest = true;
    }

    public void sendCloseDayRequest() {
        controller.sendFinalBalance();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: get status */
    public void sendGetStatusRequest() {
        controller.sendGetStatus();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: restart terminal */
    public void sendRestartTerminalRequest() {
        controller.sendRestartTerminal();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* action: start menu */
    public void sendStartMenuRequest(){
        controller.sendStartMenu();

        // mark as administration request
        isAdministrationRequest = true;
    }

    /* areas of the dialogue where the user must perform an action to continue */

    /* send result to controller after get confirmation */
    @Override
    public void sendResultGetConfirmation(Boolean alphaValue) {
        // Restores the cancel area before passing the answer to the controller.
        dialogTransactionBind.setAction(false);
        callbackTransaction.sendResultGetConfirmation(alphaValue);
    }

    /* click on cancel button */
    @Override
    public void sendCancelButton() {
        cancel();
    }

    /* click on ok button */
    @Override
    public void sendValidButton() {
        dismiss();
        // Reports the amount and currency set at construction, not values returned by the
        // terminal.
        success(transactionParameters.getTotalAmountFloat(), transactionParameters.getCurrency().toString());
    }
}
