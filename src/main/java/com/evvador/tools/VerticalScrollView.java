/*
 * A ScrollView whose intercept hook always answers false, so child views receive the whole
 * gesture. The scroll view still sees the start and cancel events, and it consumes whatever
 * reaches its own onTouchEvent.
 */
package com.evvador.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evvador.utility.Debug;

/**
 * This class implements an Scrollview that never intercepts touch events from its children.
 */
public class VerticalScrollView extends ScrollView {
    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pass the event to the superclass
                Debug.i("VerticalScrollview", "onInterceptTouchEvent: DOWN super false");
                // ScrollView's touch handling gets DOWN and CANCEL directly, bypassing the logging
                // override below, while the false result still leaves the gesture to the children.
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_CANCEL:
                Debug.i("VerticalScrollview", "onInterceptTouchEvent: CANCEL super false");
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                Debug.i("VerticalScrollview", "onInterceptTouchEvent: UP super false");
                return false;
            default:
                Debug.i("VerticalScrollview", "onInterceptTouchEvent: "+event.getAction());
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true, whatever super returns, keeps the rest of a gesture coming to this view
        // once the gesture is routed here.
        super.onTouchEvent(event);
        Debug.i("VerticalScrollview", "onTouchEvent. action: " + event.getAction());
        return true;
    }
}
