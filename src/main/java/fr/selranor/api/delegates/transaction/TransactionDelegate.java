/*
 * Tracks a running transaction with one flag, which is set on begin and cleared on end or error.
 * Notification steps are passed to the shared dialog's notification handler. A request counts as a
 * transaction when its function name contains ".payTransaction_".
 */
package fr.selranor.api.delegates.transaction;

import fr.selranor.api.delegates.dialog.DialogDelegate;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.ParamKey;
import fr.selranor.api.signal.SignalParam;
import fr.selranor.api.signal.SignalType;

public class TransactionDelegate implements Transaction {

    private boolean hasTransactionInProgress = false;

    @Override
    public void onTransactionBegins(MessageSignal signal) {
        hasTransactionInProgress = true;
    }

    @Override
    public void onTransactionStepReceived(MessageSignal signal) {
        if(signal.getType().equals(SignalType.NOTIFICATION)) {
            for(SignalParam param : signal.getParams()){
                // Only dialog-notification params whose value really is a DialogNotification are
                // forwarded; other params, and any signal that is not a notification, are ignored.
                if(param.getKey().equals(ParamKey.DIALOG_NOTIFICATION) && param.getValue() instanceof DialogNotification)
                    DialogDelegate.getInstance().getNotification().manageNotification((DialogNotification) param.getValue());

            }
        }
    }

    @Override
    public void onTransactionEnds() {
        if (hasTransactionInProgress)
            hasTransactionInProgress = false;
        // The notification is force-closed on every end, even if no transaction was flagged as
        // running; onTransactionError leaves it open.
        DialogDelegate.getInstance().getNotification().forceClose();
    }

    @Override
    public void onTransactionError() {
        if (hasTransactionInProgress)
            hasTransactionInProgress = false;

    }

    @Override
    public boolean isCovered(MessageRequest request) {
        return request.getFunction().contains(".payTransaction_");
    }

    @Override
    public boolean hasTransactionInProgress() {
        return hasTransactionInProgress;
    }
}
