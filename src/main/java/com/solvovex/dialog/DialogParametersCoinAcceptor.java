package com.solvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvador.R;
import com.solvovex.utility.CoinAcceptorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract settings dialog for the coin acceptor address and model; the subclass decides what to
 * do with the values in onValid.
 */
public abstract class DialogParametersCoinAcceptor extends Dialog {
    protected final String TAG = "DialogParametersCoinAcceptor";
    private Context context;
    private EditText ipAddress;
    private Button valid;
    private Button cancel;
    private Spinner modelSpinner;

    public DialogParametersCoinAcceptor(Context context, String ipAddress, CoinAcceptorModel model) {
        super(context);
        setContentView(R.layout.dialog_parameters_coin_acceptor);
        this.context = context;
        this.ipAddress = findViewById(R.id.ip_address);
        this.ipAddress.setText(ipAddress);
        this.modelSpinner = findViewById(R.id.spinner_model);
        this.cancel = findViewById(com.lornerex.R.id.cancel_button);
        this.cancel.setOnClickListener(this::cancel);
        this.valid = findViewById(R.id.valid_button);
        this.valid.setOnClickListener(this::valid);

        List<CoinAcceptorModel> types = new ArrayList<>();
        types.add(CoinAcceptorModel.GLORY_CI10);
        types.add(CoinAcceptorModel.GLORY_CI5);
        ArrayAdapter<CoinAcceptorModel> adapter = new ArrayAdapter<CoinAcceptorModel>(context, android.R.layout.simple_spinner_dropdown_item, types);
        this.modelSpinner.setAdapter(adapter);
        // Index depends on the insertion order above: CI10 at 0, CI5 at 1. Any other model,
        // including null, selects CI5.
        this.modelSpinner.setSelection(model == CoinAcceptorModel.GLORY_CI10 ? 0 : 1);
        setRatio();
    }

    private void cancel(View v) {
        dismiss();
    }

    private void valid(View v) {
        // The dialog is not dismissed here; closing it after validation is left to the onValid
        // implementation.
        onValid(this.ipAddress.getText().toString(), (CoinAcceptorModel) this.modelSpinner.getSelectedItem());
    }

    public abstract void onValid(String address, CoinAcceptorModel model);


    /**
     * Width is a percentage of screen width from the width_dialog_percent resource, e.g. 80 on a
     * 1280 px screen gives 1024 px.
     */
    private void setRatio() {
        Window window = this.getWindow();
        // No window means there is nothing to size, so the dialog keeps its default layout.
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
}
