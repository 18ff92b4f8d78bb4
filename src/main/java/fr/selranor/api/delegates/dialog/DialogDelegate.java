/*
 * Keeps one shared set of three dialog controllers (notification, question and list selection)
 * behind a lazily created singleton, so every caller reaches the same dialog objects. A stored
 * message signal can be replayed later: refreshLastSignal routes it by type to the matching
 * controller. forceDialogsClosing dismisses all three together.
 */
package fr.selranor.api.delegates.dialog;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.DialogNotification;
import fr.selranor.api.signal.MessageSignal;

public class DialogDelegate {
    private static DialogDelegate instance;

    private final Notification notification = new Notification();
    private final Question question = new Question();
    private final ListSelection listSelection = new ListSelection();

    private MessageSignal lastSignalReceived;

    private DialogDelegate() {
        // Runs after the three dialog fields are created but before getInstance returns, so anyone
        // reaching the dialogs through the delegate sees the flag already set.
        AndroidBuilder.invertButtonOrder = true;
    }

    public static DialogDelegate getInstance() {
        if (instance == null) {
            instance = new DialogDelegate();
        }
        return instance;
    }

    public void forceDialogsClosing() {
        notification.dismiss();
        question.dismiss();
        listSelection.dismiss();
    }

    public Notification getNotification() {
        return notification;
    }

    public Question getQuestion() {
        return question;
    }

    public ListSelection getListSelection() {
        return listSelection;
    }

    public void setLastSignalReceived(MessageSignal lastSignalReceived) {
        this.lastSignalReceived = lastSignalReceived;
    }

    /**
     * A null stored signal does nothing. A notification reads param 0 as a DialogNotification, a
     * question reads params 0 and 1 as strings, and a device notification passes the whole signal
     * on. Other types are ignored, and a ServerException is handled here rather than thrown.
     */
    public void refreshLastSignal() {
        if (lastSignalReceived != null) {
            Log.trace(lastSignalReceived.toString());
            try {
                switch (lastSignalReceived.getType()) {
                    case NOTIFICATION:
                        getInstance().getNotification().manageNotification((DialogNotification) lastSignalReceived.getParams().get(0).getValue());
                        break;
                    case QUESTION:
                        getInstance().getQuestion().manageQuestion(lastSignalReceived.getParams().get(0).getValue().toString(),
                                lastSignalReceived.getParams().get(1).getValue().toString());
                        break;
                    case DEVICE_NOTIFICATION:
                        getInstance().getListSelection().manageListSelection(lastSignalReceived);
                        break;
                    default:
                        break;
                }
            } catch (ServerException e) {
                e.handle();
            }
        }
    }
}
