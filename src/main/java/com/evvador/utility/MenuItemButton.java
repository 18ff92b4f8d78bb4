/*
 * Turns a menu item's action view into a tinted MaterialButton that copies the item's title and
 * icon and sends clicks to the activity's options-item handling.
 */
package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;

public class MenuItemButton {



    /**
     * The icon argument is passed to getColor, so it is a colour resource id, used for the icon,
     * text and ripple. The action view must be a LinearLayout that holds R.id.button. A null item
     * does nothing, and any exception is swallowed without a log, leaving the button as far as it
     * got.
     */
    public MenuItemButton(Activity activity, MenuItem item, int icon) {
        if(item!=null) {
            try {
                LinearLayout menuItemView = (LinearLayout) item.getActionView();
                MaterialButton btMenu = menuItemView.findViewById(R.id.button);
                btMenu.setIconTint(ColorStateList.valueOf(activity.getResources().getColor(icon)));
                btMenu.setTextColor(ColorStateList.valueOf(activity.getResources().getColor(icon)));
                btMenu.setRippleColor(ColorStateList.valueOf(activity.getResources().getColor(icon)));
                btMenu.setText(item.getTitle());
                btMenu.setIcon(item.getIcon());
                btMenu.setOnClickListener(view -> {
                    activity.onOptionsItemSelected(item);
                });
            }
            catch(Exception e){}
        }
    }
}
