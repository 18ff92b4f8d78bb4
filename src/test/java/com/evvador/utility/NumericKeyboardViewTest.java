package com.evvador.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evvador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The operator code keypad: digits type, the clear key takes the last one, an error goes on the next key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericKeyboardViewTest {

    @Test
    public void keysTypeAndClearTheCode() {
        NumericKeyboardView keyboard = new NumericKeyboardView(RuntimeEnvironment.getApplication(), null);
        int[] changes = {0};
        keyboard.setListener(() -> changes[0]++);
        keyboard.findViewById(R.id.t9_key_1).performClick();
        keyboard.findViewById(R.id.t9_key_0).performClick();
        keyboard.findViewById(R.id.t9_key_7).performClick();
        keyboard.findViewById(R.id.t9_key_clear).performClick();
        // Clear removes only the last digit: "107" becomes "10".
        assertEquals("10", keyboard.getInputText());
        // Every key notifies the listener, clear included: three digits and one clear make 4.
        assertEquals(4, changes[0]);

        keyboard.setErrorText("Mot de passe incorrect");
        View error = keyboard.findViewById(R.id.numeric_keyboard_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A key press hides the error and still types its digit.
        keyboard.findViewById(R.id.t9_key_9).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("109", keyboard.getInputText());
    }
}
