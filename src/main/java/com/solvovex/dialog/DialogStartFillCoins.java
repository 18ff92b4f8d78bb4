package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterDialogFillCoins;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.StackerCollect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Non-cancelable replenishment dialog that polls the coin acceptor while shown and lists the
 * pieces inserted so far.
 */
public class DialogStartFillCoins extends Dialog {
    private final String TAG = "DialogStartFillCoins";
    private Activity context;
    private CoinAcceptor coinAcceptor;
    private RecyclerView recyclerViewDenominationInserted;
    private Map<Denomination, Integer> listDenominationAdded;
    private AdapterDialogFillCoins adapterDialogFillCoins;
    private Button buttonFinishReplenishment;
    private ProgressBar progressBar;
    private ListenDenominationAdded listenDenominationAdded;
    private Thread thread;
    private TextView replenishmentTotal;

    public DialogStartFillCoins(Activity context, CoinAcceptor coinAcceptor) {
        super(context);
        setContentView(R.layout.dialog_start_fill_coins);
        // Prevents dismissal by back or outside touch; the dialog closes only through other code,
        // and the polling thread stops once it is no longer showing.
        setCancelable(false);
        this.context = context;
        this.coinAcceptor = coinAcceptor;

        this.progressBar = findViewById(com.fenmeza.R.id.progressBar);
        this.replenishmentTotal = findViewById(R.id.replenishment_totale);
        this.replenishmentTotal.setVisibility(View.INVISIBLE);
        this.buttonFinishReplenishment = findViewById(R.id.button_finish_replenishment);
        this.buttonFinishReplenishment.setOnClickListener(this::finishReplenishment);

        this.recyclerViewDenominationInserted = findViewById(R.id.list_denomination_inserted);
        this.recyclerViewDenominationInserted.setLayoutManager(new LinearLayoutManager(context));

        listDenominationAdded = new HashMap<>();

        adapterDialogFillCoins = new AdapterDialogFillCoins(context, listDenominationAdded);
        this.recyclerViewDenominationInserted.setAdapter(adapterDialogFillCoins);

        listenDenominationAdded = new ListenDenominationAdded();
        // The thread is only created here and started in show. A Thread cannot be started twice,
        // so calling show again throws.
        thread = new Thread(listenDenominationAdded);

        adapterDialogFillCoins.notifyDataSetChanged();

        setRatio();
    }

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
        int ratio = this.context.getResources().getInteger(R.integer.width_dialog_percent);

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

    @Override
    public void show() {
        super.show();
        thread.start();
    }

    /**
     * Only shows progress and asks the device to end filling; the dialog itself is not dismissed
     * here.
     */
    private void finishReplenishment(View v) {
        this.progressBar.setVisibility(View.VISIBLE);
        coinAcceptor.endFillCoinAcceptor();

    }

    class ListenDenominationAdded implements Runnable {
        @Override
        public void run() {
            float old = 0;
            // Busy loop with no sleep, running on a background thread until the dialog is hidden.
            while (isShowing()) {
                float current = coinAcceptor.getValueInStackerCollect();
                // Refreshes only when the collected total grows, so a total that drops or stays
                // the same leaves the list as it was.
                if (current > old) {
                    // The new entries are gathered off the UI thread, then copied into the shared
                    // map on the UI thread where the adapter reads it.
                    final Map<Denomination, Integer> added = new HashMap<>();
                    List<StackerCollect.DenominationInStacker> list = coinAcceptor.getControllerGlory().getPieceInserted();
                    if (list.size() > 0) {
                        for (StackerCollect.DenominationInStacker denominationInStacker : list) {
                            added.put(denominationInStacker.getDenomination(), denominationInStacker.getNbPiece());
                        }
                    }
                    old = current;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listDenominationAdded.clear();
                            listDenominationAdded.putAll(added);
                            adapterDialogFillCoins.clear(listDenominationAdded);
                            replenishmentTotal.setVisibility(View.VISIBLE);
                            // Reads the total again on the UI thread, so the displayed text can be
                            // newer than the value that triggered the refresh.
                            replenishmentTotal.setText(context.getResources().getString(R.string.collect_total, String.valueOf(coinAcceptor.getValueInStackerCollect())));
                            adapterDialogFillCoins.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }



}
