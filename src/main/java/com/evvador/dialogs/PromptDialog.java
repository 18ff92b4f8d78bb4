package com.evvador.dialogs;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.R;

/**
 * Prompt for one value. A checkbox shows when a label is given for it; its state is handed to
 * onOkClicked. The dialog closes when onOkClicked returns true.
 */
public abstract class PromptDialog extends MyDialog {

    public static final String TAG = "PromptDialog";

    private final EditText editText;
    private final TextView textView;
    private final CheckBox checkBox;

    public PromptDialog(final Context context, int stringId, String value, int inputType, int decimals) {
        this(context, stringId, value, inputType, decimals, null);
    }

    /**
     * @param decimals the most digits allowed after the decimal separator, 0 for no limit
     */
    public PromptDialog(final Context context, int stringId, String value, int inputType, int decimals, String checkBoxLabel) {
        super(context, View.inflate(context, R.layout.prompt_dialog, null));
        this.setTitle(stringId);

        editText = getView().findViewById(R.id.editText1);
        textView = getView().findViewById(R.id.textViewDescription);
        checkBox = getView().findViewById(R.id.checkBox1);

        editText.setInputType(inputType);
        if (decimals > 0) {
            final int max = decimals;
            editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                int separator = Math.max(result.indexOf('.'), result.indexOf(','));
                return separator >= 0 && result.length() - separator - 1 > max ? "" : null;
            }});
        }
        if (value != null) {
            editText.setText(value);
        }
        editText.requestFocus();
        editText.selectAll();

        if (checkBoxLabel != null) {
            checkBox.setText(checkBoxLabel);
            checkBox.setVisibility(View.VISIBLE);
        }

        this.setPositiveListener(v -> valid());
        this.setNegativeListener(v -> dismiss());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    valid();
                return true;
            }
            return false;
        });
    }

    private void valid() {
        if (onOkClicked(editText.getText().toString(), checkBox.isChecked()))
            dismiss();
    }

    public void setDescription(String description) {
        textView.setText(description);
        textView.setVisibility(View.VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Called when the value is validated; returns true when the dialog should close.
     */
    public abstract boolean onOkClicked(String input, boolean checked);
}
