/*
 * Acts as a drag handle that splits space between two LinearLayouts by weight. The owner passes
 * both layouts to setMyMovingListener. Each ACTION_MOVE converts the finger's height on screen
 * into a top weight out of a fixed total of 8, saves it in local preferences under
 * NOTE_WEIGHT_LAYOUT, and gives the top layout that weight and the bottom layout the remainder.
 * Display metrics are refreshed on ACTION_DOWN and ACTION_UP and reused for the moves in between.
 */
package com.evvador.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

public class MyMovingLinearLayout extends androidx.appcompat.widget.AppCompatImageView {

    public interface MyMovingListener {
        void onMove(float value);
    }

    private static final String TAG = "MyMovingLinearLayout";

    /**
     * Filled by recordScreenSize; heightPixels bounds the touch position and scales the weight.
     */
    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    public MyMovingLinearLayout(Context context) {
        this(context, null);
    }

    public MyMovingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMovingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private LinearLayout topWeightLinearLayout;
    private LinearLayout bottomWeightLinearLayout;

    /**
     * Until both layouts are set, onMove still runs but changes nothing and saves nothing.
     */
    public void setMyMovingListener(LinearLayout topWeightLinearLayout, LinearLayout bottomWeightLinearLayout) {
        Debug.d(TAG, "setMyMovingListener() is called");
        this.topWeightLinearLayout = topWeightLinearLayout;
        this.bottomWeightLinearLayout = bottomWeightLinearLayout;
    }

    private void recordScreenSize() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    /**
     * The upper bound is exclusive: with max 1600, a value of 1600 or more becomes 1599, and a
     * value below min becomes min.
     */
    private static int clamp(int val, int min, int max) {
        if (val < min)
            return min;
        if (val >= max)
            return max - 1;
        return val;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getRawY() is in whole-screen coordinates, so clamp it to the display height
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            recordScreenSize();
        }
        int screenY = clamp((int) event.getRawY(), 0, mDisplayMetrics.heightPixels);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Debug.d(TAG, "ACTION_DOWN");
                Debug.d(TAG, "screenY = "+screenY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Debug.d(TAG, "ACTION_UP");
                Debug.d(TAG, "screenY = "+screenY);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Debug.d(TAG, "ACTION_CANCEL");
                Debug.d(TAG, "screenY = "+screenY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Debug.d(TAG, "ACTION_MOVE");
                Debug.d(TAG, "mDisplayMetrics.heightPixels = "+mDisplayMetrics.heightPixels);
                Debug.d(TAG, "screenY = "+screenY);

                // Example: heightPixels 1600 and screenY 800 give 6400 / 2000 = 3.2; the added 400
                // keeps the top weight below 8 even at the bottom edge, where 1599 gives about
                // 6.4.
                float topmWeight = ((float) screenY*8)/(float)(mDisplayMetrics.heightPixels+400);
                onMove(topmWeight);
            }
        }
        // Consuming every event keeps the rest of the gesture, including its move events, coming
        // to this view.
        return true;
    }

    public void onMove(float topmWeight) {
        Debug.d(TAG, "onMove() is called / topmWeight = " + topmWeight);
        if (bottomWeightLinearLayout != null && topWeightLinearLayout != null) {
            LocalPreferenceManager.getInstance(getContext()).putFloat(LocalPreferenceConstant.NOTE_WEIGHT_LAYOUT, topmWeight);
            int location[] = new int[2];
            bottomWeightLinearLayout.getLocationOnScreen(location);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topWeightLinearLayout.getLayoutParams();
            layoutParams.weight = topmWeight;
            topWeightLinearLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) bottomWeightLinearLayout.getLayoutParams();
            // The two weights always sum to 8, so the bottom layout takes what the top one gives
            // up, 4.8 in the example above.
            layoutParams.weight = 8-topmWeight;
            bottomWeightLinearLayout.setLayoutParams(layoutParams);
        }
    }
}
