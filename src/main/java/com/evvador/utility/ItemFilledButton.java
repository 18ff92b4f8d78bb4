package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;

public class ItemFilledButton {

    public static final String TAG = "ItemFilledButton";
    private View rootView;
    private MaterialButton btnView;

    /**
     * Crée le bouton.
     * @param activity Activity
     * @param title titre du bouton
     * @param iconId icône du bouton (peut être 0)
     * @param title_color couleur du bouton (peut être 0)
     * @param callback Ce qui est exécuté au click du bouton
     */
    public ItemFilledButton(Activity activity, String title, int iconId, int title_color, Runnable callback) {
        try {
            // A non-zero iconId chooses the icon layout and is loaded as a drawable resource
            // below.
            if(iconId != 0)
                rootView = View.inflate(activity, R.layout.material_button_filled_icon, null);
            else
                rootView = View.inflate(activity, R.layout.material_button_filled, null);
            btnView = rootView.findViewById(R.id.btn);

            // Here title_color is a color value, not a resource id; 0 keeps the layout's tint.
            if(title_color != 0) {
                btnView.setBackgroundTintList(ColorStateList.valueOf(title_color));
                btnView.setRippleColor(ColorStateList.valueOf(title_color));
            }
            btnView.setText(title);

            if(iconId != 0) {
                btnView.setIcon(activity.getResources().getDrawable(iconId));
            }

            if(callback != null)
                btnView.setOnClickListener(view -> callback.run());

        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public MaterialButton getBtnView() { return btnView; }
    public View getRootView() { return rootView; }

}
