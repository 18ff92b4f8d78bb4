/*
 * Forwards SolviTec callbacks to a Handler as HandlerCoinAcceptor messages, carrying either an
 * empty String or the driver's Bundle as the payload.
 */
package com.solvovex;

import android.os.Bundle;
import android.os.Handler;

import com.solvovex.solviTec.HandlerSolviTec;

/**
 * Adapts SolviTec callbacks into HandlerCoinAcceptor messages.
 */
public class HandlerSolviTecEvvador extends HandlerSolviTec {
    private final String TAG = "HandlerSolviTecEvvador" ;
    private Handler callback ;

    public HandlerSolviTecEvvador(Handler callback){
        this.callback = callback;
    }

    /**
     * Later callbacks go to the new Handler; CoinAcceptor calls this to swap the listener.
     */
    public void setCallback(Handler callback){
        this.callback = callback ;
    }

    @Override
    public void onSuccess() {
        // The empty String keeps the String cast in HandlerConnectionCoinAcceptor's CONNECT case
        // working.
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CONNECT, ""));
    }

    @Override
    public void onGetTicket() {

    }

    @Override
    public void onCancel() {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CANCEL_PAYMENT, ""));
    }

    @Override
    public void onPayment(Bundle bundle) {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PAYMENT, bundle));
    }

    @Override
    public void onFailed(Bundle errorMsg) {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ERROR, errorMsg));
    }
}
