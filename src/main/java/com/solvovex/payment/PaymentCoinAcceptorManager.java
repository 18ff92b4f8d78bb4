/*
 * Decides how a cash payment of a given amount starts on a coin acceptor and opens the matching
 * dialog. showCoinAcceptor reads optional flags from a Bundle and loads the online flag from local
 * preferences. A SolviTec device with the flag left true then gets a PaymentMeanDialog whose
 * onValid adjusts the movement before continuing, and every other case goes directly to
 * openDialogTransaction. openDialogTransaction builds a DialogCoinAcceptor and, for negative
 * amounts, shows it only through PermissionManager.
 */
package com.solvovex.payment;

import android.app.Activity;
import android.os.Bundle;

import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.solvovex.CoinAcceptor;
import com.solvovex.glory.Tools;
import com.solvovex.utility.CoinAcceptorTypeConstant;

/**
 * Opens the payment flow for a cash device; the SolviTec path goes through a payment-mean dialog
 * first, and every other type goes straight to the transaction dialog.
 */
public class PaymentCoinAcceptorManager {

    private final CoinAcceptorInterface callback;
    /**
     * Refreshed from local preferences on every showCoinAcceptor call, defaulting to false when
     * the preference is absent.
     */
    private boolean isCoinAcceptorOnline;
    private final String TAG = "CoinAcceptorManager";

    public PaymentCoinAcceptorManager(CoinAcceptorInterface callback){
        this.callback = callback;
    }

    private void showSolviTecCoinAcceptor(Activity a, float value, CoinAcceptor coinAcceptor, Movement mvt, boolean isCoinAcceptorOnline){
        PaymentMeanDialog dial = new PaymentMeanDialog(a, -99L, null, mvt, value, -1, true, true) {

            @Override
            public void onValid(Movement m, boolean cacher) {
                // Clamps the amount to the requested value. With value -10, a sum of -15 gives
                // amount 10 and a sum of -5 gives amount 5. With value 10, a sum of 15 gives
                // amount 10, while a sum below 10 leaves the amount as entered.
                if(value < 0){
                    if(m.getSum() <= value)
                        m.setAmount(Math.abs(value));
                    else
                        m.setAmount(Math.abs(m.getSum()));
                }
                else{
                    if(m.getSum() >= value)
                        m.setAmount(Math.abs(value));
                }
                // Quantity becomes 1 or -1 by sign, with zero counting as negative. The
                // transaction dialog then uses the movement's sum read after these changes, not
                // the original value.
                m.setQuantity(m.getQuantity() > 0 ? 1 : -1);
                openDialogTransaction(a, m, m.getSum(), coinAcceptor);

            }

            @Override
            public void onRemove(int idx) {

            }

        };
        dial.show();
    }

    public void showCoinAcceptor(Activity a, final float value, final CoinAcceptor coinAcceptor, Movement mvt){
        showCoinAcceptor(a, value, coinAcceptor, mvt, null);
    }

    public void showCoinAcceptor(Activity a, final float value, final CoinAcceptor coinAcceptor, Movement mvt, Bundle moreInfos){
        Tools.writeLogCoinAcceptor(TAG+" in showCoinAcceptor()");
        // Defaults to true, so a null Bundle, or one with no known key, keeps the SolviTec
        // payment-mean step; keys that match no KeyInfos name are skipped.
        boolean openPaymentMeanDialog = true;
        if(moreInfos != null){
            Tools.writeLogCoinAcceptor(TAG+" in showCoinAcceptor()/MoreInfos");
            for (String key : moreInfos.keySet()) {
                KeyInfos enumType = KeyInfos.getEnum(key);
                if(enumType == null)
                    continue;
                switch (enumType){
                    case SolviTecOpenPaymentMeanDialog:
                        // Set to false, this makes a SolviTec device skip the payment-mean
                        // dialog.
                        openPaymentMeanDialog = moreInfos.getBoolean(enumType.toString());
                        break;
                }
            }
        }

        isCoinAcceptorOnline = LocalPreferenceManager.getInstance(a).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
        // Only a SolviTec device whose flag is still true takes the payment-mean path. Both paths
        // pass on a new Movement built from mvt rather than the caller's instance.
        if(coinAcceptor.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.SolviTec && openPaymentMeanDialog){
            showSolviTecCoinAcceptor(a, value, coinAcceptor, new Movement(mvt), isCoinAcceptorOnline);
        }
        else{
            openDialogTransaction(a, new Movement(mvt), value, coinAcceptor);
        }




    }

    private void openDialogTransaction(final Activity a, Movement mvt, final float value, final CoinAcceptor coinAcceptor) {
        Tools.writeLogCoinAcceptor(TAG+" in openDialogTransaction()");
        DialogCoinAcceptor dial = new DialogCoinAcceptor(a, this, mvt, value, coinAcceptor);
        // Negative amounts show the dialog only through PermissionManager.execute with code 26;
        // zero and positive amounts show it at once.
        if(value < 0){
            Tools.writeLogCoinAcceptor(TAG+" in openDialogTransaction()/value < 0");
            PermissionManager.execute(a, 26, dial::show);

        }
        else{
            Tools.writeLogCoinAcceptor(TAG+" in openDialogTransaction()/value > 0");
            dial.show();
        }
    }


    public CoinAcceptorInterface getCallback() {
        return callback;
    }

    public enum KeyInfos{

        SolviTecOpenPaymentMeanDialog("solvitec_open_paymentMeanDialog");



        private final String keyName;

        KeyInfos(String keyName){
            this.keyName = keyName;
        }

        public String toString(){
            return keyName;
        }

        /**
         * Matches by key string, not constant name, and returns null when nothing matches.
         */
        public static KeyInfos getEnum(String text){
            for(KeyInfos infos : values()){
                if(text.equals(infos.toString())){
                    return infos;
                }
            }
            return null;
        }

    }

}
