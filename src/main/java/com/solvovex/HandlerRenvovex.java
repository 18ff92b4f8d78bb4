package com.solvovex;

import android.os.Bundle;
import android.os.Handler;

import com.solvovex.renvovex.handler.HandlerFCC;

/**
 * Adapts Renvovex FCC callbacks into HandlerCoinAcceptor messages on the current callback Handler.
 */
public class HandlerRenvovex extends HandlerFCC {
    private Handler callback ;

    public HandlerRenvovex(Handler handler){
        this.callback = handler ;
    }

    public void setCallback(Handler callback){
        this.callback = callback ;
    }

    @Override
    public void payment(Bundle bundle) {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PAYMENT, bundle));
    }

    @Override
    public void stopConnection(String msg) {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.UNREGISTER_SERVER, msg));
    }

    @Override
    public void openConnection(String msg) {
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CONNECT, msg));
    }

    @Override
    public void error(int typeError, String e){
        Bundle errorBundle = new Bundle();
        // These keys must match the ones HandlerConnectionCoinAcceptor reads for ERROR.
        errorBundle.putInt("TypeError", typeError);
        errorBundle.putString("TypeErrorMessage", e);
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ERROR, errorBundle));
    }

    @Override
    public void cancelPayment(String msg) {
        // The message is sent as a String here, while SolviTec sends an empty string for the
        // same code.
        this.callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CANCEL_PAYMENT, msg));
    }
}
