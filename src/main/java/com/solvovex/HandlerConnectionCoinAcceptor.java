/*
 * Turns coin acceptor messages into typed callbacks: handleMessage reads Message.what, unpacks the
 * payload as a String or a Bundle, and calls the abstract hooks that a subclass supplies, along
 * with finishTransaction from HandlerCoinAcceptor. A CONNECT message yields success and then
 * finishTransaction with the same text.
 */
package com.solvovex;

import android.os.Bundle;
import android.os.Message;

import com.solvovex.dialog.DialogConnection;
import com.solvovex.utility.cash.Stacker;

import java.util.List;

public abstract class HandlerConnectionCoinAcceptor implements HandlerCoinAcceptor{
    private final String TAG = "HandlerConnectionCoinAcceptor";
    private DialogConnection dialogConnection ;

    @Override
    public boolean handleMessage(Message msg) {

        // Stays false for codes not listed, such as PAYMENT or CANCEL_PAYMENT, so the Handler goes
        // on to its own handleMessage.
        boolean result = false ;

        switch (msg.what){
            case CONNECT:
                this.success((String) msg.obj);
                this.finishTransaction((String) msg.obj);
                result = true ;
                break;

            // STATUS calls status before success, both with the same text.
            case STATUS:
                this.status((String) msg.obj);
                this.success((String) msg.obj);
                result = true ;
                break ;

            case REGISTER_SERVER:
                this.success((String) msg.obj);
                result = true ;
                break ;

            case FINISH_TRANSACTION:
                this.finishTransaction((String) msg.obj);
                result = true ;
                break ;

            case INVENTORY_RESPONSE :

                // The payload must be a Bundle here; any other object throws ClassCastException.
                Bundle bundle = (Bundle) msg.obj ;
                List<Stacker> listDenom = bundle.getParcelableArrayList("listDenomination");

                // A missing or empty list calls no hook, yet the message still counts as handled.
                if (listDenom != null && !listDenom.isEmpty()){
                    this.inventoryStatus(listDenom);
                }

                result = true ;

                break ;

            case ERROR:

                Bundle errorBundle = (Bundle) msg.obj ;
                // getInt returns 0 when "TypeError" is missing, and errorBundle must not be null.
                // SolviTec's onFailed passes its own Bundle, which needs these keys.
                int typeError = errorBundle.getInt("TypeError");
                String msgError = errorBundle.getString("TypeErrorMessage");

                this.error(typeError, msgError);

                result = true ;

                break ;
        }

        return result ;
    }

    public abstract void error(int typeError , String msg);
    public abstract void success(String msg);
    public abstract void status(String msg);
    public abstract void inventoryStatus(List<Stacker> listDenomination);
}
