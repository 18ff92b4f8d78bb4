package fr.selranor.api.signal;

import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;
import fr.selranor.generated.structure.Message;

import java.util.ArrayList;

/**
 * Signal types sent by the server, each bound to the name of its signal function (the last part of
 * the function name, for example "signalStateChanged") and to the template of its params, in the
 * order the listeners read them.
 */
public enum SignalType {

    /** Listens to every signal type, never received */
    ALL(""),
    CLIENT_STATE("signalClientState", new SignalParam(ParamKey.EVENT_TYPE, ClientEventType.CONNECTED), new SignalParam(ParamKey.STATE, ClientState.NO)),
    STATE("signalStateChanged", new SignalParam(ParamKey.EVENT_TYPE, EventType.NONE), new SignalParam(ParamKey.STATE, EventStateType.NONE)),
    MESSAGE("signalMessage", new SignalParam(ParamKey.MESSAGE, new Message())),
    CLAIM("signalClaimStateChanged", new SignalParam(ParamKey.CLAIM_STATE, ClaimState.UNKNOWN)),
    SIGNAL_DEPOSIT("signalDeposit", new SignalParam(ParamKey.DEPOSITS, new ArrayList<>())),
    CASH_LEVEL("signalCashLevels", new SignalParam(ParamKey.CASH_LEVEL_LIST, new ArrayList<>())),
    DEVICE_STARTED("signalDeviceStarted", new SignalParam(ParamKey.IS_STARTED, false)),
    DIALOG("signalDialog", new SignalParam(ParamKey.IS_OPEN, false)),
    NOTIFICATION("signalNotification", new SignalParam(ParamKey.DIALOG_NOTIFICATION, new DialogNotification())),
    QUESTION("signalQuestion", new SignalParam(ParamKey.TITLE, ""), new SignalParam(ParamKey.TEXT, "")),
    DEVICE_NOTIFICATION("signalDeviceNotification", deviceSelectionParams()),
    SIGNAL_PURCHASE_START("signalPurchaseStart"),
    SIGNAL_PURCHASE_INSERT("signalPurchaseInsert", new SignalParam(ParamKey.DIALOG_NOTIFICATION, new DialogNotification())),
    SIGNAL_PURCHASE_QUESTION("signalPurchaseQuestion", new SignalParam(ParamKey.TITLE, ""), new SignalParam(ParamKey.TEXT, "")),
    SIGNAL_PURCHASE_LIST_SELECTION("signalPurchaseListSelection", deviceSelectionParams());

    /**
     * Name of the signal function
     */
    private final String call;

    /**
     * Template of the params, parsed in place by {@link MessageSignal}
     */
    private final ArrayList<SignalParam> params = new ArrayList<>();

    /**
     * With no params, as for SIGNAL_PURCHASE_START, the template stays empty.
     */
    SignalType(String call, SignalParam... params) {
        this.call = call;
        for (SignalParam param : params) {
            this.params.add(param);
        }
    }

    /**
     * Builds new params on every call, so the two types using it never share SignalParam objects
     * that are parsed in place.
     */
    private static SignalParam[] deviceSelectionParams() {
        return new SignalParam[]{
                new SignalParam(ParamKey.DEVICE_INFO_LIST, new ArrayList<>()),
                new SignalParam(ParamKey.BEST_INDEX, 0),
                new SignalParam(ParamKey.CURRENT_INDEX, 0),
                new SignalParam(ParamKey.TITLE, ""),
                new SignalParam(ParamKey.PERMANENT_CHANGE, false),
                new SignalParam(ParamKey.SHOW_PERMANENT_CHOICE, false)};
    }

    /**
     * Getter for the params template
     *
     * @return the params, in the order of the signal
     */
    public ArrayList<SignalParam> getParams() {
        // This returns the constant's own list, not a copy, so every user of this type sees the
        // same template.
        return params;
    }

    /**
     * Find the signal type of a signal function
     *
     * @param call last part of the function name, for example "signalMessage"
     * @return the matching {@link SignalType}
     * @throws IllegalArgumentException when no type matches
     */
    public static SignalType getTypeFromCall(String call) {
        for (SignalType type : values()) {
            // ALL has an empty call and is never matched. The match ignores case, and the first
            // declared type wins.
            if (!type.call.isEmpty() && type.call.equalsIgnoreCase(call)) {
                return type;
            }
        }
        // A call that matches no type throws instead of returning null.
        throw new IllegalArgumentException(call);
    }
}
