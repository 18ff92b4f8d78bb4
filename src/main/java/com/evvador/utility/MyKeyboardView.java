/*
 * Wraps an inflated calculator-style key layout and routes its digit, decimal, clear, minus,
 * multiply and plus keys to one shared listener. Setting a click listener fans it out to each key
 * view rather than to the frame itself, and setOnKeyboardActionListener builds on that to turn key
 * taps into key codes.
 */
package com.evvador.utility;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvador.R;

public class MyKeyboardView extends FrameLayout {

    public static final String TAG = "MyKeyboardView";

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.keyboard_calculator, this);
    }

    /**
     * Every id looked up here must exist in the inflated layout, because the result is used
     * without a check; calling this again replaces the listener on each key.
     */
    @Override
    public void setOnClickListener(OnClickListener onKeyboardClickListener) {
        $(R.id.t9_key_0).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_1).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_2).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_3).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_4).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_5).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_6).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_7).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_8).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_9).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_decimal).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_clear).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_minus).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_multiply).setOnClickListener(onKeyboardClickListener);
        $(R.id.t9_key_plus).setOnClickListener(onKeyboardClickListener);
    }

    /**
     * Hands each key to the listener as a press then a release: the clear key as KEYCODE_DEL, the
     * others as the character of their label.
     */
    public void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener listener) {
        setOnClickListener(v -> {
            // Example: a key labelled "7" gives the character code 55, so each key other than
            // clear must be a TextView with a non-empty label.
            int code = v.getId() == R.id.t9_key_clear ? KeyEvent.KEYCODE_DEL : ((TextView) v).getText().charAt(0);
            listener.onPress(code);
            listener.onRelease(code);
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id){
        return (T) super.findViewById(id);
    }
}
