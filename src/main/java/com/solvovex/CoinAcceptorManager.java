/*
 * Starts a coin acceptor payment by reading the bundle options and the online flag from local
 * preferences, then choosing a route. For SolviTec acceptors it first shows a payment mean dialog
 * that clamps the movement amount and sign before moving on. Every route ends in
 * openDialogTransaction. That method shows a DialogCoinAcceptor built with this manager, whose
 * getCallback exposes the listener. A negative amount without permission 26 must first pass a
 * LogDialog.
 */
package com.solvovex;

import android.app.Activity;
import android.os.Bundle;

import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.LogDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.solvovex.glory.Tools;
import com.solvovex.utility.CoinAcceptorTypeConstant;

/**
 * Opens the coin acceptor payment flow, adding a payment mean step for SolviTec and an
 * authorization step for negative amounts.
 */
public class CoinAcceptorManager {
    private final String TAG = CoinAcceptorManager.class.getSimpleName();
    private final CoinAcceptorInterface callback;
    /**
     * Holds the last online state that showCoinAcceptor read from preferences, or false when the
     * preference is absent.
     */
    private boolean isCoinAcceptorOnline;

    public CoinAcceptorManager(CoinAcceptorInterface callback) {
        this.callback = callback;
    }

    // OPEN PAYMENT MEAN DIALOG (solvitec)
    private void showSolviTecCoinAcceptor(Activity ctx, float value, CoinAcceptor coinAcceptor, Movement mvt, boolean online) {
        new PaymentMeanDialog(ctx, -99L, null, mvt, value, -1, true, true) {
            @Override
            public void onRemove(int position) {
            }

            @Override
            public void onValid(Movement movement, boolean b) {
                // Caps the amount at the requested value. For value -5, a sum of -8 gives amount 5
                // and a sum of -3 gives amount 3. For value 10, a sum of 12 gives amount 10, and a
                // sum of 7 leaves the amount unchanged.
                if (value < 0) {
                    if (movement.getSum() <= value) {
                        movement.setAmount(Math.abs(value));
                    } else {
                        movement.setAmount(Math.abs(movement.getSum()));
                    }
                } else {
                    if (movement.getSum() >= value) {
                        movement.setAmount(Math.abs(value));
                    }
                }

                // Sets the quantity to plus or minus one by its sign alone; a quantity of zero
                // becomes -1.
                if (movement.getQuantity() > 0) {
                    movement.setQuantity(1);
                } else {
                    movement.setQuantity(-1);
                }

                // Continues with the sum of the movement the user confirmed, not the original
                // value.
                CoinAcceptorManager.this.openDialogTransaction(ctx, movement, movement.getSum(), coinAcceptor);
            }
        }.show();
    }

    // MAIN METHODS
    public void showCoinAcceptor(Activity ctx, float value, CoinAcceptor coinAcceptor, Movement mvt) {
        showCoinAcceptor(ctx, value, coinAcceptor, mvt, null);
    }

    /**
     * A null bundle keeps the defaults: the SolviTec payment mean dialog is shown.
     */
    public void showCoinAcceptor(Activity ctx, float value, CoinAcceptor coinAcceptor, Movement mvt, Bundle bundle) {
        Tools.writeLogCoinAcceptor("CoinAcceptorManager in showCoinAcceptor()");
        // The SolviTec payment mean dialog is shown unless the bundle turns it off.
        boolean currentOpenPaymentMeanDialog = true;
        if (bundle != null) {
            Tools.writeLogCoinAcceptor("CoinAcceptorManager in showCoinAcceptor()/MoreInfos");
            for (String key : bundle.keySet()) {
                // Keys that are not known KeyInfos names give null and are skipped.
                KeyInfos enumKey = KeyInfos.getEnum(key);
                if (enumKey != null) {
                    switch (enumKey) {
                        case SolviTecOpenPaymentMeanDialog:
                            // Reads with the key string from toString, so the caller must put the
                            // boolean under that exact key.
                            currentOpenPaymentMeanDialog = bundle.getBoolean(enumKey.toString());
                            break;
                    }
                }
            }
        }

        //check if coin acceptor is online
        LocalPreferenceManager localPreferenceManager = LocalPreferenceManager.getInstance(ctx);
        boolean isConnected = localPreferenceManager.getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
        // Stored before routing, so the field matches the preference read for this call.
        this.isCoinAcceptorOnline = isConnected;

        // Other acceptor types, or SolviTec with the option turned off, go straight to the
        // transaction dialog with the raw value.
        if (coinAcceptor.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.SolviTec && currentOpenPaymentMeanDialog) {
            // Both branches pass a new Movement built from mvt rather than mvt itself.
            showSolviTecCoinAcceptor(ctx, value, coinAcceptor, new Movement(mvt), isConnected);
        } else {
            openDialogTransaction(ctx, new Movement(mvt), value, coinAcceptor);
        }
    }

    private void openDialogTransaction(Activity ctx, Movement movement, float value, CoinAcceptor coinAcceptor) {
        Tools.writeLogCoinAcceptor("CoinAcceptorManager in openDialogTransaction()");
        //ask log
        DialogCoinAcceptor dialogTransactionPayment = new DialogCoinAcceptor(ctx, this, movement, value, coinAcceptor);
        // Only negative amounts need permission 26; zero and positive amounts show the dialog at
        // once.
        if (value < 0 && !MyApplication.getInstance().getUserLogManager().hasPermission(26)) {
            Tools.writeLogCoinAcceptor("CoinAcceptorManager in openDialogTransaction()/value < 0");
            new LogDialog(ctx, ctx.getString(com.evvador.R.string.error_authorization_log), 26) {
                @Override
                public void onValid(UserLog userLog) {
                    dismiss();
                    // The transaction dialog opens only after a valid log; cancelling dismisses
                    // the log dialog and opens nothing.
                    dialogTransactionPayment.show();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            }.show();
        } else {
            Tools.writeLogCoinAcceptor("CoinAcceptorManager in openDialogTransaction()/value > 0");
            dialogTransactionPayment.show();
        }
    }

    public CoinAcceptorInterface getCallback() {
        return callback;
    }

    // KEY INFOS
    public enum KeyInfos {
        SolviTecOpenPaymentMeanDialog("solvitec_open_paymentMeanDialog");

        private final String keyName;

        KeyInfos(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public String toString() {
            return keyName;
        }

        /**
         * Matches the bundle key string, not the constant name; returns null when nothing matches.
         */
        public static KeyInfos getEnum(String name) {
            for (KeyInfos keyInfos : KeyInfos.values()) {
                if (name.equals(keyInfos.toString())) {
                    return keyInfos;
                }
            }
            return null;
        }
    }
}
