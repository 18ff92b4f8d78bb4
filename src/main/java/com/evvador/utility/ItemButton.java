/*
 * Builds a standalone coloured action button from the action_bar_contained layout and returns its
 * root view for the caller to place.
 */
package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;

public class ItemButton {
    public static final String TAG = "ItemButton";
    private View rootView;



    /**
     * backgroundColor is a colour resource id, used for both the tint and the ripple. Text and
     * icon are tinted white, the icon is set only when greater than 0, and a click runs runnable.
     * Any exception is logged and the constructor returns normally, so getRootView may then return
     * null or a partly set-up view.
     */
    public ItemButton(Activity activity, String label, int icon, int backgroundColor, Runnable runnable) {
        try {
            rootView = View.inflate(activity, R.layout.action_bar_contained, null);
            MaterialButton itemButton = rootView.findViewById(R.id.btn);
            itemButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(backgroundColor)));
            itemButton.setTextColor(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
            itemButton.setIconTint(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
            itemButton.setRippleColor(ColorStateList.valueOf(activity.getResources().getColor(backgroundColor)));
            itemButton.setText(label);
            if(icon>0){
                itemButton.setIcon(activity.getResources().getDrawable(icon));
            }
            itemButton.setOnClickListener(view -> {
                runnable.run();
            });
        }
        catch(Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
        }
    }


    public View getRootView(){
        return rootView;
    }
}
