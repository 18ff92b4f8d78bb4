// Stand-in for Sunmi's electronic scale helper (the S2's built-in scale, reached through a Sunmi system service
// that only those devices run; not served by any registry). With no scale here, the callback hears at once
// that the scale can't be used, no weight ever arrives and the reading is never stable.
package com.sunmi;

import android.content.Context;

public class ScalePresenter {
    public interface ScalePresenterCallback {
        void getData(int net, int pnet, int statu);

        void isScaleCanUse(boolean isCan);
    }

    /** Last net weight read, in grams. */
    public static int net;

    private boolean stable;

    public ScalePresenter(Context context, ScalePresenterCallback callback) {
        callback.isScaleCanUse(false);
    }

    public boolean isStable() {
        return stable;
    }

    public void tare() {
    }

    /**
     * Does nothing here; Sunmi's helper tares the scale.
     */
    public void zero() {
    }

    public void onDestroy() {
    }
}
