/*
 * A GridLayoutManager that passes each of its three constructors straight to the parent and
 * reports that it does not support predictive item animations, so RecyclerView does not run
 * predictive animations for adapter changes it lays out.
 */
package com.evvador.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class NpaGridLayoutManager extends GridLayoutManager {
    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Disable predictive animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
