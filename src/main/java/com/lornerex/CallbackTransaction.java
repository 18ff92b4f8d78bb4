/*
 * Turns Android Handler messages into typed transaction events. handleMessage reads msg.what,
 * unpacks any Bundle in msg.obj, and calls one of the abstract on* methods that a subclass must
 * supply. The class also declares the FlowManager listener interfaces, so one subclass instance
 * can serve as both the Handler callback and the flow listener. The int constants are the what
 * codes a sender must use.
 */
package com.lornerex;

import GALTADEX.OPI.FlowManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lornerex.utility.RepeatLastMessageResponse;

public abstract class CallbackTransaction implements Handler.Callback, FlowManager.CashierDisplayListener, FlowManager.DeliveryBoxListener, FlowManager.PrinterListener, FlowManager.EJournalListener, FlowManager.JournalPrinterListener, FlowManager.UnknownListener, FlowManager.AbortRequestListener, FlowManager.CustomerDisplayListener, FlowManager.FlowEndedListener {
    /**
     * MESSAGE (2) and ACTION (3) have no case in handleMessage, so such messages fall through to
     * return false.
     */
    public final static int SUCCESS = 0, CANCEL = 1, MESSAGE = 2, ACTION = 3, ACTIVATION = 4, DEACTIVATION=5,
    TIMEOUT=6, PRINT=7, STATUS = 8, CONTACTTMS = 9, TRANSMITTRX = 10, BALANCEFINAL=11, RESTARTTERMINAL = 12,
    REFUNDTRANSACTION = 13, REVERSALTRANSACTION = 14,REPEATLASTMESSAGE = 15 , ERROR = 16;

    private final String TAG = "CallbackForTransaction";

    /**
     * Returning true tells the Handler the message is consumed; cases that return false let the
     * Handler's own handleMessage run afterwards as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS: {
                // msg.obj must be a Bundle: any other object throws ClassCastException, and null
                // throws NullPointerException on the next line.
                Bundle bundle = (Bundle) msg.obj;
                // A missing amount reads as 0.0f and a missing customer_ticket becomes an empty
                // string, while a missing currencyIso arrives as null.
                onPayment(bundle.getFloat("amount"), bundle.getString("currencyIso"), bundle.containsKey("customer_ticket") ? bundle.getString("customer_ticket"):"");
                return true;
            }
            case CANCEL: {
                onCancel();
                return true;
            }
            case ERROR: {
                Bundle bundle = (Bundle) msg.obj;
                // A missing type_error reads as 0 and a missing message_error as null.
                onFailed(bundle.getInt("type_error"), bundle.getString("message_error"));
                return true;
            }
            case REPEATLASTMESSAGE: {
                Bundle bundle = (Bundle) msg.obj;
                // Any exception from unpacking the Parcelable or from the subclass callback is
                // printed and swallowed, so handleMessage still returns normally.
                try {
                    onRepeatLastMessage(bundle.getParcelable("repeatResponse"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            case ACTIVATION: onActivation(); return true;
            case DEACTIVATION: onDeactivation(); return true;
            case TIMEOUT: onTimeout(); return true;
            case PRINT: onPrint(); return false;
            case REFUNDTRANSACTION: onRefundTransaction(); return false;
            case REVERSALTRANSACTION: onReversalTransaction(); return false;
            case BALANCEFINAL: onFinalBalance(); return false;
            case STATUS: onStatus(); return false;
            case CONTACTTMS : onContactTMS(); return false;
            case TRANSMITTRX: onTransmitTrx(); return false;
            case RESTARTTERMINAL: onRestartTerminal(); return false;
        }
        return false;
    }

    public abstract void onPayment(float totalPayed, String currencyIso, String customerTicket);
    public abstract void onCancel();
    public abstract void onFailed(int errorType, String error);

    public abstract void onTimeout();
    public abstract void onActivation();
    public abstract void onDeactivation();
    public abstract void onRefundTransaction();
    public abstract void onReversalTransaction();
    public abstract void onFinalBalance();
    public abstract void onStatus();
    public abstract void onContactTMS();
    public abstract void onTransmitTrx();
    public abstract void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse);
    public abstract void onRestartTerminal();
    public abstract void onPrint();
}
