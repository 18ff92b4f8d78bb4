/*
 * Picks grid column counts by orientation: the product grid uses a stored count in 720p landscape
 * and two otherwise, and the TPE grid uses two or one.
 */
package com.evvador.preferences;

import android.content.Context;

import com.evvador.R;
import com.evvador.manager.OrientationManager;

public class GridSizeSettings {

  public static int MAX_COLUMN = 8;
  public static int MIN_COLUMN = 4 - 1;

  public static int getColumns(Context ctx) {
    if (OrientationManager.isLandscape720p(ctx)) {
      int size = Integer.parseInt(LocalPreferenceManager.getInstance(ctx)
        .getString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(ctx.getResources().getInteger(R.integer.grid_items))));
      // A stored 0 or negative count becomes 1. A non-numeric string makes parseInt throw
      // NumberFormatException.
      return Math.max(1, size);
    } else {
      return 2;
    }
  }

  public static int getTPEColumns(Context ctx) {
      if (OrientationManager.isLandscape720p(ctx)) {
          return 2;
      } else {
          return 1;
      }
  }
}
