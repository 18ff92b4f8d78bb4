/*
 * Shows a dialog where the operator picks coin denominations to collect from the coin acceptor and
 * sets how many coins of each to leave behind, which defaults to 10. The choose button opens a
 * chooser that lists only stackers not already picked, and each pick is appended to
 * listDenomination. The adapter shows that same list instance and calls onDelete to remove an
 * entry, so every change is followed by a notify call. Validation turns each entry into a quantity
 * to collect, sends the map to the coin acceptor, and hands control to the DialogCollectInterface.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.utility.Debug;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterListDenominationCollect;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter calls back onDelete through the interface implemented here when a row is removed.
 */
public class DialogParametersCollect extends Dialog implements AdapterListDenominationCollect.CallbackDeleteDenominationToCollect {

    private final String TAG = "DialogParametersCollect";
    private CoinAcceptor coinAcceptor;
    private RecyclerView listDenominationCollect;
    private RelativeLayout allView;

    private Button valideButton;
    private Button purgeButton;
    private Button cancelButton;
    /**
     * This is the same list instance given to the adapter, so the code changes it only on the UI
     * thread and then notifies the adapter.
     */
    private List<NumberDenominationToKeep> listDenomination;
    private AdapterListDenominationCollect adapterListDenominationCollect;

    /**
     * This receives cancel() and valid(), and this dialog never dismisses itself on either one.
     */
    private DialogCollect.DialogCollectInterface dialogCollectInterface;

    private Button chooseStackerToCollect;
    private Context ctx;


    /**
     * Pairs a denomination with the number of coins to leave in its stacker. The count is mutable
     * so that purge can reset it in place without rebuilding the list.
     */
    public class NumberDenominationToKeep {
        private Denomination denomination;
        private int nbToKeep;

        public NumberDenominationToKeep(Denomination denomination, int nbToKeep) {
            this.denomination = denomination;
            this.nbToKeep = nbToKeep;
        }

        public Denomination getDenomination() {
            return denomination;
        }

        public int getNbToKeep() {
            return nbToKeep;
        }

        public void setDenomination(Denomination denomination) {
            this.denomination = denomination;
        }

        public void setNbToKeep(int nbToKeep) {
            this.nbToKeep = nbToKeep;
        }
    }

    public View getView() {
        return allView.getRootView();
    }

    public DialogParametersCollect(Activity ctx, CoinAcceptor coinAcceptor, DialogCollect.DialogCollectInterface dialogCollectInterface) {
        super(ctx);
        this.dialogCollectInterface = dialogCollectInterface;
        this.ctx = ctx;
        setContentView(R.layout.dialog_parameters_collect);

        this.chooseStackerToCollect = findViewById(R.id.choose_stacker_to_collect);
        this.chooseStackerToCollect.setOnClickListener(this::onChooseStackerToCollect);

        this.allView = findViewById(R.id.all_view);
        this.listDenominationCollect = findViewById(R.id.list_denomination_collect);
        this.listDenominationCollect.setLayoutManager(new LinearLayoutManager(ctx));
        this.coinAcceptor = coinAcceptor;

        this.listDenomination = new ArrayList<>();
        // The adapter takes this dialog as its delete callback.
        adapterListDenominationCollect = new AdapterListDenominationCollect(ctx, listDenomination,this);
        listDenominationCollect.setAdapter(adapterListDenominationCollect);
        adapterListDenominationCollect.notifyDataSetChanged();

        this.cancelButton = findViewById(com.lornerex.R.id.cancel_button);
        this.cancelButton.setOnClickListener(v -> dialogCollectInterface.cancel());
        this.valideButton = findViewById(R.id.valide_button);
        this.valideButton.setOnClickListener(this::onValid);
        this.purgeButton = findViewById(R.id.purge_button);
        this.purgeButton.setOnClickListener(this::collectPurge);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // setRatio below reads these same window attributes and sets width to a percentage of the
        // screen and height to WRAP_CONTENT, so its values are the ones applied.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        setRatio();
    }

    /**
     * Sizes the window as a percentage of the display width. For example, a 1080 px wide screen
     * with width_dialog_percent at 80 gives 1080 * 0.8 = 864 px. It also centres the window, dims
     * what is behind it by half and offsets it by 5 px vertically.
     */
    private void setRatio() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }

        // création d'un Point pour récuperer les dimensions en pixel
        Point pointPixel = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(pointPixel);

        // recupération des paramètres de la fenêtre.
        WindowManager.LayoutParams parametres = window.getAttributes();

        // recupération du ratio.
        int ratio = this.ctx.getResources().getInteger(R.integer.width_dialog_percent);

        // définition de la largeur de la popup en fonction du ratio et de la taille de l'écran
        parametres.width = (int) ((pointPixel.x * (ratio / 100f)));

        // définition de la hauteur de la fenêtre en fonction de son contenu
        parametres.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // affiche la fenêtre au centre de l'écran.
        parametres.gravity = Gravity.CENTER;

        // définition de l'opacité du fond
        parametres.dimAmount = 0.5f;
        // obligation de définir les options pour appliquer l'opacité
        parametres.flags = parametres.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // mettre à jour la position de la boite de dialogue
        parametres.y = 5;

        // Application des nouveaux paramètres à la fenêtre
        window.setAttributes(parametres);
    }


    private void onChooseStackerToCollect(View view) {
        // Copies the coin acceptor's list so that removing stackers already picked leaves the
        // original untouched.
        List<Stacker> listDenominationManage = new ArrayList<>(coinAcceptor.getListDenominationManageByCoinAcceptor());
        // An explicit Iterator is used so that items can be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<Stacker> iterator = listDenominationManage.iterator(); iterator.hasNext(); ) {
            Stacker stacker = iterator.next();
            for (NumberDenominationToKeep stackerToDelete : listDenomination) {
                Debug.e(TAG, "stackerToDelete :" + stackerToDelete.getDenomination().getValue() + "/ stacker : " + stacker.getDenomination().getValue());
                // Entries are matched by denomination value, not by object, and the break stops
                // after the first match for each stacker.
                if (stackerToDelete.getDenomination().getValue() == stacker.getDenomination().getValue()) {
                    Debug.e(TAG, "stackerToDelete :" + stackerToDelete.getDenomination().getValue() + "/ stacker : " + stacker.getDenomination().getValue());
                    iterator.remove();
                    break;
                }
            }

        }

        DialogChooseStackerToCollect d = new DialogChooseStackerToCollect(ctx, listDenominationManage) {
            @Override
            public void getChosenStacker(Stacker stacker) {
                // A newly picked stacker starts with 10 coins to keep.
                NumberDenominationToKeep stackerToKeep = new NumberDenominationToKeep(stacker.getDenomination(), 10);
                listDenomination.add(stackerToKeep);
                dismiss();
                // The entry was just appended, so indexOf returns the last position. The adapter
                // is told of that single insertion.
                adapterListDenominationCollect.notifyItemInserted(listDenomination.indexOf(stackerToKeep));
            }
        };
        d.show();
    }

    /**
     * Builds the denomination-to-collect map. For each entry it finds the first stacker with the
     * same value and collects the held quantity minus the count to keep. For example, 25 held and
     * 10 kept gives 15. If the result is 0 or less, as with 10 held and 10 kept, an alert is shown
     * and the method returns, so nothing is sent even for entries already in the map.
     */
    private void onValid(View v) {
        Map<Denomination, Integer> map = new HashMap<>();

        for (NumberDenominationToKeep numberDenomination : listDenomination) {
            for (Stacker stacker : coinAcceptor.getStackers()) {
                // An entry whose value matches no stacker adds nothing to the map and raises no
                // alert.
                if (stacker.getDenomination().getValue() == numberDenomination.getDenomination().getValue()) {
                    int value = stacker.getQuantityDenomination() - numberDenomination.getNbToKeep();
                    if (value > 0)
                        map.put(numberDenomination.getDenomination(), value);
                    else {
                        // The alert message is built from the stacker's denomination value and the
                        // merchant account's currency code.
                        MyAlertDialog alert = new MyAlertDialog(R.string.coin_acceptor, ctx.getResources().getString(R.string.coin_acceptor_stacker_insusficency, String.valueOf(stacker.getDenomination().getValue()), MerchantAccount.Companion.getInstance().currency.getCode()), ctx, null);
                        alert.show();
                        return;
                    }
                    break;
                }
            }
        }

        // The request is sent only after every entry has passed the check. The map may be empty
        // when no denomination was picked.
        coinAcceptor.collectRequest(map);
        dialogCollectInterface.valid();
    }

    /**
     * Sets every count to keep to 0, so validating afterwards asks for all coins. A stacker that
     * then holds 0 coins gives 0 - 0 = 0 and triggers the shortage alert.
     */
    private void collectPurge(View v) {
        if (listDenomination != null && listDenomination.size() > 0) {
            for (NumberDenominationToKeep numberDenominationToKeep : listDenomination) {
                numberDenominationToKeep.setNbToKeep(0);
            }

            adapterListDenominationCollect.notifyDataSetChanged();
        }
    }

    private List<NumberDenominationToKeep> initializeNumberDenominationToKeep() {
        return createNumberDenominationToKeep(coinAcceptor.getListDenominationManageByCoinAcceptor());
    }

    /**
     * Returns one entry per given stacker, each keeping 10 coins, in the same order as the
     * stackers.
     */
    private List<NumberDenominationToKeep> createNumberDenominationToKeep(List<Stacker> listDenominationManage) {
        List<NumberDenominationToKeep> listNumberDenomination = new ArrayList<>();
        for (Stacker stacker : listDenominationManage) {
            listNumberDenomination.add(new NumberDenominationToKeep(stacker.getDenomination(), 10));
        }
        return listNumberDenomination;
    }

    @Override
    public void onDelete(NumberDenominationToKeep stackerToDelete) {
        int position = 0;
        // Finds the entry by denomination value rather than by reference, so an equal-valued
        // object passed by the adapter still matches.
        for (Iterator<NumberDenominationToKeep> iterator = listDenomination.iterator(); iterator.hasNext(); ) {
            NumberDenominationToKeep stacker = iterator.next();
            if (stacker.getDenomination().getValue() == stackerToDelete.getDenomination().getValue()) {
                // The index is read before removal because it is needed for notifyItemRemoved, and
                // indexOf could no longer find the item once it is gone.
                position = listDenomination.indexOf(stacker);
                iterator.remove();
                break;
            }
        }
        adapterListDenominationCollect.notifyItemRemoved(position);
    }
}
