/*
 * Animates a LinearLayout's weightSum back and forth between two values, one step per expand call.
 */
package com.evvador.utility;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.LinearLayout;

public class Expander {
    protected static String TAG = "Expander";
    private final LinearLayout view;
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener;
    private final int[] weightSums = {8,4};
    private int currentWeight = 0;

    public Expander(LinearLayout v, ValueAnimator.AnimatorUpdateListener l){
        this.view = v;
        this.animatorUpdateListener = l;
    }

    public void expand() {
        // The index toggles between 0 and 1, so the first call targets 4 and the next targets 8,
        // each animated from the layout's current weightSum over 100 ms.
        currentWeight = (currentWeight == weightSums.length-1) ? 0 : currentWeight+1;
        float curSum = view.getWeightSum();
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "weightSum", curSum, weightSums[currentWeight]);
        anim.setDuration(100);
        anim.addUpdateListener(animatorUpdateListener);
        anim.start();
    }
}
