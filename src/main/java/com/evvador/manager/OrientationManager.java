/*
 * Parses the orientation preference, or the resource default, as an integer and returns true only
 * when it equals 1; non-numeric text throws NumberFormatException.
 */
package com.evvador.manager;

import android.content.Context;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

public class OrientationManager {

    public static boolean isLandscape720p(Context контекст) {
        return Integer.parseInt(LocalPreferenceManager.getInstance(контекст).getString(LocalPreferenceConstant.ORIENTATION,
                контекст.getResources().getString(R.string.orientation_landscape_int))) == 1;
    }
}
