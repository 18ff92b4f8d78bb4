/*
 * Inflates an options menu for an activity and, only when OrientationManager reports landscape
 * 720p, turns every item into an always-visible elevated button. inflate must run before
 * getActionViewButton, because it stores the menu that the lookup reads. The buttons it builds
 * forward taps to the activity's onOptionsItemSelected, so item handling stays in one place.
 */
package com.evvador.manager;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemElevatedButton;

public class ResponsiveMenuManager {
    public static final String TAG = "ResponsiveMenuManager";

    private final Activity activity;
    private Menu menu;

    public ResponsiveMenuManager(final Activity toSet) {
        Debug.d(TAG,"ResponsiveMenuManager is called");
        activity = toSet;
    }

    /**
     * Returns the first child of the item's LinearLayout action view. It returns null when inflate
     * has not run yet, or when the lookup throws (no such item, no action view, or another view
     * type), since every exception is caught and logged.
     */
    public Button getActionViewButton(final int idMenu) {
        try {
            if (menu != null) {
                LinearLayout actionView = (LinearLayout) menu.findItem(idMenu).getActionView();
                return (Button) actionView.getChildAt(0);
            }
        } catch (Exception e) {
            Debug.e(TAG,"Exception "+e.getMessage());

        }
        return null;
    }

    public void inflate(final int idMenuRessource, Menu menuToSet) {
        Debug.d(TAG,"inflate() is called");

        final MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(idMenuRessource, menuToSet);
        this.menu = menuToSet;

        // Outside landscape 720p the items keep their standard menu form.
        if(!OrientationManager.isLandscape720p(activity))
            return;

        for(int i = 0; i < menuToSet.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if(item == null)
                continue;

            // injection du contenu idMenuRessource en actionView - affiche directement
            final LinearLayout linearLayout = new LinearLayout(activity);
            ItemElevatedButton itemElevatedButton = new ItemElevatedButton(activity, item.getTitle().toString(), item.getIcon(), 0, 0, new Runnable() {
                @Override
                public void run() {
                    activity.onOptionsItemSelected(item);
                }
            });
            linearLayout.addView(itemElevatedButton.getBtnView());
            item.setActionView(linearLayout);
            // The padding is 8 dp on the left only, converted to pixels for the screen density.
            linearLayout.setPadding(Tools.convertDpToPixel(8, activity), 0, 0 ,0);
        }
    }

}
