package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;

public class ItemOutlinedButton {

    public static final String TAG = "ItemOutlinedButton";
    private View rootView;
    private MaterialButton btnView;

    /**
     * Crée le bouton.
     * @param activity Activity
     * @param title titre du bouton (peut être null)
     * @param iconId icône du bouton (peut être null)
     * @param title_color couleur du bouton (peut être 0)
     * @param stroke_color couleur du contour du bouton  (peut être 0)
     * @param callback Ce qui est exécuté au click du bouton
     */
    public ItemOutlinedButton(Activity activity, String title, Drawable iconId, int title_color, int stroke_color, Runnable callback) {
        try {
            // A null title selects the icon-only outlined layout; both other branches inflate the
            // same layout.
            if(title == null)
                rootView = View.inflate(activity, R.layout.material_icon_button_outlined, null);
            else if(iconId != null)
                rootView = View.inflate(activity, R.layout.material_button_outlined, null);
            else {
                rootView = View.inflate(activity, R.layout.material_button_outlined, null);
            }
            btnView = rootView.findViewById(R.id.btn);

            // Colors are resource ids here, resolved with getColor; 0 or a negative value leaves
            // the layout's default.
            if(stroke_color > 0)
                btnView.setStrokeColor(ColorStateList.valueOf(activity.getResources().getColor(stroke_color)));

            if(title_color > 0) {
                btnView.setTextColor(ColorStateList.valueOf(activity.getResources().getColor(title_color)));
                btnView.setIconTint(ColorStateList.valueOf(activity.getResources().getColor(title_color)));
                btnView.setRippleColor(ColorStateList.valueOf(activity.getResources().getColor(title_color)));
            }

            if(title != null) {
                btnView.setText(title);
                btnView.setTag(title);
            }

            if(iconId != null) {
                btnView.setIcon(iconId);
            }

            if(callback != null)
                btnView.setOnClickListener(view -> callback.run());

        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public MaterialButton getBtnView() {
        return btnView;
    }

}
