package com.evvador.tools;

import android.content.Context;
import android.graphics.Typeface;

import com.lornerex.dialog.fragmentsParameters.AdministrationDialogInterfaceListAdapter;

/**
 * The app's name for the font loader of the assets' fonts folder.
 */
public class FontManager {

    /**
     * Forwards to the adapter's loader, so every caller gets the Typeface it returns.
     */
    public static Typeface getFontAwesome(Context ctx) {
        return AdministrationDialogInterfaceListAdapter.FontManager.getFontAwesome(ctx);
    }
}
