package com.evvador.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import com.evvador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The one-value prompt: decimals are limited, the checkbox state is handed on, a refused value keeps it open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromptDialogTest {

    @Test
    public void promptHandsOnTheValueAndStaysOpenWhenRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] got = new String[2];
        // The 2 limits the input to two decimals. "12.5" accepts a "0" to make "12.50", and a
        // following "7" would be a third decimal and is dropped.
        PromptDialog dialog = new PromptDialog(activity, R.string.change_price, "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 2, "Modifier le produit") {
            @Override
            public boolean onOkClicked(String input, boolean checked) {
                got[0] = input;
                got[1] = String.valueOf(checked);
                // Returning false keeps the dialog open, so an empty input is refused here.
                return !input.isEmpty();
            }
        };
        dialog.show();
        dialog.getEditText().setText("");
        dialog.findViewById(R.id.positive).performClick();
        assertTrue("an empty value is refused", dialog.isShowing());

        dialog.getEditText().setText("12.5");
        dialog.getEditText().append("0");
        dialog.getEditText().append("7");
        assertEquals("12.50", dialog.getEditText().getText().toString());
        CheckBox checkBox = dialog.findViewById(R.id.checkBox1);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        checkBox.setChecked(true);
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("12.50", got[0]);
        assertEquals("true", got[1]);
        // A true return from onOkClicked closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
