/*
 * Connects to a coin acceptor as soon as the dialog is built and reports the outcome through the
 * abstract onSuccess and onError, leaving subclasses to decide what follows. The model read from
 * the preferences picks the layout: GLORY gets a full-screen window with status and banned-coin
 * lists, while SolviTec and RENVOVEX get a full-width one. Events first reach HandlerConnection.
 * SolviTec and RENVOVEX finish on its success, while GLORY waits for finishTransaction, which
 * swaps in HandlerInventory and reveals the positive button. Pressing the button sends the chosen
 * coins to prohibit, and HandlerInventory then ends the flow with onSuccess unless an error was
 * seen.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerConnectionCoinAcceptor;
import com.solvovex.HandlerInventoryCoinAcceptor;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.preference.ReadWritePreference;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class  DialogConnection extends Dialog {
    private final String TAG = "DialogConnection";

    private boolean hasPreference = false;
    private boolean hasAlertStatus = false;

    private CoinAcceptor coinAcceptor;

    private Context context;

    private List<String> listStatusStacker;

    private LinearLayout statusAndBannedDenomination;
    private RecyclerView statusRecyclerView;
    private RecyclerView bannedDenominationRecyclerView;

    private HandlerInventory handlerInventory;
    private HandlerConnection handlerConnection;

    public DialogConnection(Context context,
                            JSONObject preferenceCoinAcceptor,
                            CoinAcceptorTypeConstant typeCoinAcceptor,
                            String title) {
        super(context);

        this.context = context;

        this.setContentView(R.layout.dialog_connection);
        this.setCancelable(false);

        // Created before the CoinAcceptor so it can be passed in at the end of the constructor;
        // device callbacks land here until finishTransaction swaps handlers.
        handlerConnection = new HandlerConnection();

        positive = (Button) findViewById(R.id.positive);
        positive.setOnClickListener(this::onValidate);
        // Hidden until the GLORY connection finishes its first transaction, so bans cannot be
        // submitted before the chooser exists.
        positive.setVisibility(View.GONE);

        CoinAcceptorTypeConstant coinAcceptorType = CoinAcceptorTypeConstant.GLORY;
        // Anonymous subclass with an empty getAllPreferences, used here only to read the model
        // type from the JSON preferences.
        ReadWritePreference rwPref = new ReadWritePreference(preferenceCoinAcceptor) {
            @Override
            public void getAllPreferences() {}
        };

        // The model from the preferences, not the typeCoinAcceptor argument, decides the layout
        // below and the type passed to CoinAcceptor.
        CoinAcceptorTypeConstant typeCoin = CoinAcceptorTypeConstant.fromModel(rwPref.getModelTypeCoinAcceptor());

        statusAndBannedDenomination = (LinearLayout) findViewById(R.id.statusAndBannedDenomination);
        // A type without a case here leaves the layout as inflated.
        switch (typeCoin) {
            case GLORY:
                statusAndBannedDenomination.setVisibility(View.GONE);
                // Both lists are used later, the ban list by DialogFragmentCoinToBan and the
                // status list by DialogStatusCoinAcceptor; for the other models they stay null.
                bannedDenominationRecyclerView = (RecyclerView) findViewById(R.id.bannedDenominationRecyclerView);
                statusRecyclerView = (RecyclerView) findViewById(R.id.statusRecyclerView);
                setFullScreen();
                break;

            case SolviTec:
            case RENVOVEX:
                statusAndBannedDenomination.setVisibility(View.GONE);

                // Full width with height wrapping the content, while the status panel stays hidden
                // for these models.
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Built last because its callbacks use the views, the handler and the button set above.
        coinAcceptor = new CoinAcceptor(context, preferenceCoinAcceptor, handlerConnection, typeCoin);
    }

    private boolean verifyCanUseCoinAcceptor(String currencyCode, CoinAcceptorTypeConstant typeCoinAcceptor) {
        boolean verif = false;

        for (Currency currency : typeCoinAcceptor.getListAcceptCurrency())
            if (currency.getISO4217().equals(currencyCode))
                verif = true;

        return verif;
    }

    private Button positive;

    private List<Denomination> listBanned;

    private void onValidate(View view) {
        // Reset on each press and left null when no ban chooser was built, which is the case for
        // other models or before a GLORY success.
        listBanned = null;

        if (dialogFragmentCoinToBan != null)
            listBanned = dialogFragmentCoinToBan.getListToBan();

        coinAcceptor.prohibitCoins(listBanned);
    }

    private DialogFragmentCoinToBan dialogFragmentCoinToBan;
    private DialogStatusCoinAcceptor dialogStatusCoinAcceptor;

    /**
     * First-stage handler: on success GLORY stays open to choose banned coins, while SolviTec
     * and RENVOVEX close and finish at once.
     */
    private class HandlerConnection extends HandlerConnectionCoinAcceptor {
        /**
         * Kept across calls so that a second error can find the dialog shown by the first one.
         */
        DialogErrorGif dialogErrorGif;

        @Override
        public void success(String status) {
            // For GLORY, success only builds the ban chooser over its list; the dialog stays open
            // until finishTransaction.
            switch (coinAcceptor.getTypeCoinAcceptor()) {
                case GLORY:
                    dialogFragmentCoinToBan = new DialogFragmentCoinToBan(context, bannedDenominationRecyclerView, coinAcceptor);
                    break;

                case SolviTec:
                case RENVOVEX:
                    DialogConnection.this.dismiss();
                    onSuccess(coinAcceptor);
                    break;
            }
        }

        @Override
        public void error(int errorCode, String errorMessage) {
            // GLORY reveals the status panel, then the dialog closes for every model.
            switch (coinAcceptor.getTypeCoinAcceptor()) {
                case GLORY:
                    statusAndBannedDenomination.setVisibility(View.VISIBLE);
                    break;
            }

            DialogConnection.this.dismiss();
            // Trace: code 3 goes straight to onError. Any other code first shows an error dialog,
            // and only a later error arriving while that dialog is still up closes it and calls
            // onError, so the first such error alone does not reach onError.
            if (errorCode != 3) {
                if (dialogErrorGif != null && dialogErrorGif.isShowing()) {
                    if (dialogErrorGif != null && dialogErrorGif.isShowing()) {
                        dialogErrorGif.dismiss();
                        onError(errorCode, errorMessage);
                    }
                } else {
                    dialogErrorGif = new DialogErrorGif(context, coinAcceptor);
                    dialogErrorGif.show();
                }
            } else
                onError(errorCode, errorMessage);
        }

        @Override
        public void inventoryStatus(List<Stacker> listStacker) {
            // Only GLORY builds the status list; for other models inventory is ignored.
            if (coinAcceptor.isGlory()) {
                statusAndBannedDenomination.setVisibility(View.VISIBLE);
                dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor((Activity) context, listStacker, statusRecyclerView);
                dialogStatusCoinAcceptor.updateRecyclerView();
            }
        }

        @Override
        public void status(String status) {
            // Reveals the panel for any model, not just GLORY.
            statusAndBannedDenomination.setVisibility(View.VISIBLE);
        }

        @Override
        public void finishTransaction(String status) {
            // Later events now go to HandlerInventory, and the visible positive button lets the
            // user submit bans.
            if (coinAcceptor.isGlory()) {
                statusAndBannedDenomination.setVisibility(View.VISIBLE);
                handlerInventory = new HandlerInventory(context);
                coinAcceptor.setHandlerCoinAccpetor(handlerInventory);
                positive.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Second-stage handler used after GLORY's first transaction; it follows the prohibitCoins
     * request and ends the flow.
     */
    private class HandlerInventory extends HandlerInventoryCoinAcceptor {
        private DialogErrorGif dialogErrorGif;

        public HandlerInventory(Context ctx) {
            super(ctx);
        }

        /**
         * Set by any error and never cleared, so a later finishTransaction closes the dialog
         * without calling onSuccess.
         */
        private boolean errorExist = false;

        @Override
        public void status(String status) {

        }

        @Override
        public void fillCoinAcceptor(String status, Map<Denomination, Integer> listDenomination, boolean isCoinAcceptor) {
            Log.e(TAG, status);
        }

        @Override
        public void disconnectCoinAccetor(String status) {
            Log.e(TAG, status);
        }

        @Override
        public void resetCoinAcceptor(String status) {
            // A reset reports success directly, without checking errorExist.
            onSuccess(coinAcceptor);
        }

        @Override
        public void prohibitBillsAndCoins(Bundle data) {
            Log.e(TAG, "prohibitBillsAndCoins");
        }

        @Override
        public void returnCoins(String status) {
            Log.e(TAG, status);
        }

        @Override
        public void listInventory(String message, List<Stacker> listStacker, List<StackerCollect> listStackerCollect) {
            Log.e(TAG, message);

            // Rebuilds the status list from the latest inventory, replacing the previous
            // DialogStatusCoinAcceptor.
            dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor((Activity) context, listStacker, statusRecyclerView);
            dialogStatusCoinAcceptor.updateRecyclerView();
        }

        @Override
        public void error(int errorCode, String errorMessage) {
            Log.e(TAG, errorMessage);

            errorExist = true;

            // Codes 3 and 23 go straight to onError; other codes use the same two-step error
            // dialog as HandlerConnection.
            if (errorCode != 3) {
                if (errorCode == 23 ) {
                    DialogConnection.this.onError(errorCode, errorMessage);
                } else {
                    if (dialogErrorGif != null && dialogErrorGif.isShowing()) {
                        if (dialogErrorGif != null && dialogErrorGif.isShowing()) {
                            dialogErrorGif.dismiss();
                            DialogConnection.this.onError(errorCode, errorMessage);
                        }
                    } else {
                        dialogErrorGif = new DialogErrorGif(context, coinAcceptor);
                        dialogErrorGif.show();
                    }
                }
            } else
                DialogConnection.this.onError(errorCode, errorMessage);
        }

        @Override
        public void finishTransaction(String status) {
            // The dialog closes whether or not an error came first, but onSuccess follows only
            // when none did.
            DialogConnection.this.dismiss();

            if (!errorExist)
                onSuccess(coinAcceptor);
        }

        @Override
        public void lockUnlockUnit(String status) {

        }

        @Override
        public void cassetteInserted(String status) {

        }

        @Override
        public void closeExitCover(String status) {

        }

        @Override
        public void openExitCover(String status) {

        }

        @Override
        public void statusEvent(int code, String status) {

        }

        @Override
        public void cassetteCollectionInventory(StackerCollect stackerCollect, boolean isLowState) {

        }

        @Override
        public void collectDenomination(Map<Denomination, Integer> listDenomination, float totalCollected) {

        }

        @Override
        public void collectVerification(Map<Denomination, Integer> listDenominationAfter, float totalCollected, Map<Denomination, Integer> listDenominationBefore) {

        }

        @Override
        public void collectDenominationFull() {

        }
    };

    /**
     * Sets the GLORY window's attributes to match the parent in both width and height.
     */
    private void setFullScreen() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public abstract void onSuccess(CoinAcceptor coinAcceptor);
    public abstract void onError(int errorCode, String errorMessage);
}
