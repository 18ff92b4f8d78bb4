package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.dialog.adapter.AdapterStatusStacker;
import com.solvovex.glory.Tools;
import com.solvovex.utility.cash.Stacker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the low-level and error messages of the given stackers; the RecyclerView can come from the
 * caller or from the layout.
 */
public class DialogStatusCoinAcceptor extends Dialog {

    private final String TAG = "DialogStatusCoinAcceptor";

    private List<String> statusStackerAndCoinAcceptor;
    private AdapterStatusStacker adapter;
    private RecyclerView recyclerView;
    private Context ctx;


    public DialogStatusCoinAcceptor(Activity context, List<Stacker> listStacker) {
        super(context);
        Tools.writeLogCoinAcceptor(TAG + " in " + "DialogStatusCoinAcceptor#2"+ "  ");
        initialize(context, listStacker);
    }

    /**
     * An external RecyclerView is used instead of the one in dialog_status, so updates appear
     * wherever that view lives.
     */
    public DialogStatusCoinAcceptor(Activity context, List<Stacker> listStacker, RecyclerView recyclerView) {
        super(context);
        Tools.writeLogCoinAcceptor(TAG + " in " + "DialogStatusCoinAcceptor#1"+ "  ");
        this.recyclerView = recyclerView;
        initialize(context, listStacker);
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

    /**
     * setContentView must run before findViewById. ctx must be set before setRatio, which reads
     * resources through it.
     */
    private void initialize(Context ctx, List<Stacker> listStacker) {
        Tools.writeLogCoinAcceptor(TAG + " in " + "start initialize"+ " ");
        setContentView(R.layout.dialog_status);
        this.ctx = ctx;
        statusStackerAndCoinAcceptor = new ArrayList<>();



        for (Stacker stacker : listStacker) {

            // A stacker that is both low and flagged adds two messages.
            if (stacker.isLow())
                statusStackerAndCoinAcceptor.add(stacker.getErrorLowDenomination());

            if (stacker.getHasErrorOccur())
                statusStackerAndCoinAcceptor.add(stacker.getErrorStackerFlaged());
        }

        // Dismissing before the dialog is shown does not stop the later steps; if a caller shows
        // it afterwards, an empty list is displayed.
        if(statusStackerAndCoinAcceptor.isEmpty())
            dismiss();

        adapter = new AdapterStatusStacker(ctx, statusStackerAndCoinAcceptor);

        if(recyclerView == null)
            recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(adapter);

        updateRecyclerView();
        Tools.writeLogCoinAcceptor(TAG + " in " + "end initialize"+ " ");
        setRatio();
    }


    /**
     * Refreshes the whole list because the adapter holds the same list object as this dialog.
     */
    public void updateRecyclerView() {
        Tools.writeLogCoinAcceptor(TAG + " in " + "updateRecyclerView"+ " ");
        adapter.notifyDataSetChanged();
    }
}
