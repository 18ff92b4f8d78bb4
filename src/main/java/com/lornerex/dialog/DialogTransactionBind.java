/*
 * Holds observable state for a transaction dialog's data-binding layout: message text plus action,
 * timeout and administration flags, where each setter stores its value and then notifies bound
 * views through the generated BR id. The message starts from a string resource, and abort requests
 * go to the owning DialogTransaction.
 */
package com.lornerex.dialog;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.lornerex.BR;
import com.lornerex.R;

public class DialogTransactionBind extends BaseObservable {
    private final String TAG = "DialogTransactionBind";

    /**
     * Backs isAction() and the BR.action property.
     */
    private boolean action = false;
    private String message = "";
    private boolean isAction = false;
    private boolean isTimeout = false;
    private boolean isAdministration = false;
    private DialogTransaction dialogTransaction;

    /**
     * The context is used only here, to resolve the initial message.
     */
    public DialogTransactionBind(Context context, DialogTransaction dt) {
        message = context.getResources().getString(R.string.ccv_in_transaction);
        this.dialogTransaction = dt;
    }

    @Bindable
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        notifyPropertyChanged(com.lornerex.BR.message);
    }

    @Bindable
    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
        notifyPropertyChanged(com.lornerex.BR.action);
    }

    @Bindable
    public boolean isTimeout() {
        return isTimeout;
    }

    public void setTimeout(boolean timeout) {
        isTimeout = timeout;
        // Any timeout change, true or false, also sets action to true.
        setAction(true);
        notifyPropertyChanged(com.lornerex.BR.timeout);
    }

    @Bindable
    public boolean isAdministration() {
        return isAdministration;
    }

    public void setAdministration(boolean isAdministration) {
        this.isAdministration = isAdministration;
        notifyPropertyChanged(BR.administration);
    }

    /**
     * Delegates to the dialog passed to the constructor.
     */
    public void abortRequest() {
        dialogTransaction.sendAbortRequest();
    }
}
