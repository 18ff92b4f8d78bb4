package com.evvador.utility;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvador.R;

/**
 * Digit keypad with its own display: the keys type into the display, the clear key removes the
 * last digit, and a listener hears every change. An error text shows under the display until the
 * next key.
 */
public class NumericKeyboardView extends FrameLayout {

    public static final String TAG = "NumericKeyboardView";

    /**
     * Key ids in digit order: the index of an id is the digit its key types.
     */
    private static final int[] DIGIT_KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3,
            R.id.t9_key_4, R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};

    private final TextView inputText;
    private final TextView errorText;
    private Listener listener;

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.numeric_keyboard_view, this);
        inputText = findViewById(R.id.numeric_keyboard_input);
        errorText = findViewById(R.id.numeric_keyboard_error);
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            final String digit = String.valueOf(i);
            // Appends to the current text, so every key press goes through setInputText and
            // reaches the listener.
            findViewById(DIGIT_KEYS[i]).setOnClickListener(v -> setInputText(getInputText() + digit));
        }
        findViewById(R.id.t9_key_clear).setOnClickListener(v -> {
            String text = getInputText();
            // Clear on an empty display does nothing and fires no change.
            if (!text.isEmpty())
                setInputText(text.substring(0, text.length() - 1));
        });
    }

    /**
     * Hides the typed digits, for operator codes.
     */
    public void setmPasswordField() {
        inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public String getInputText() {
        return inputText.getText().toString();
    }

    public void setInputText(String text) {
        // Every change hides the error, which is why the error lasts only until the next key.
        errorText.setVisibility(View.GONE);
        // A null text clears the display.
        inputText.setText(text == null ? "" : text);
        if (listener != null)
            listener.onChange();
    }

    /**
     * Stays visible until the next setInputText, whether that comes from a key or from code.
     */
    public void setErrorText(String text) {
        errorText.setText(text);
        errorText.setVisibility(View.VISIBLE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onChange();
    }
}
