/*
 * A quantity picker made of minus and plus buttons around a number field. All changes go through
 * setValue, which accepts only values from 1 to 99, further capped by maxQty when that is
 * positive, and returns whether the field changed. The buttons step the value by one and notify
 * the matching less or more listener only when the step was accepted. Tapping the field opens a
 * numeric prompt whose accepted value notifies the more listener.
 */
package com.evvador.utility;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.dialogs.PromptDialog;
import com.google.android.material.button.MaterialButton;

public class NumberPickerView extends LinearLayout {
    public static final String TAG = "NumberPickerView";

    private final EditText editText;
    private View.OnClickListener setOnLessClickListener, setOnMoreClickListener;
    private int maxQty;

    public NumberPickerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LinearLayout.inflate(context,
                R.layout.view_number_picker, this);
        MaterialButton lessBtn = view.findViewById(R.id.lessBtn);
        MaterialButton moreBtn = view.findViewById(R.id.moreBtn);
        editText = view.findViewById(R.id.numberPicker2);

        editText.setText("1");
        // -1 means no extra cap; setValue ignores maxQty while it is zero or negative.
        maxQty = -1;

        moreBtn.setOnClickListener(view1 -> {
            if (setValue(Integer.valueOf(editText.getText().toString()) + 1)) {
                if (setOnMoreClickListener != null) {
                    // The listeners are given a null view, so they must not rely on their
                    // argument.
                    setOnMoreClickListener.onClick(null);
                }
            }
        });
        lessBtn.setOnClickListener(view12 -> {
            if (setValue(Integer.valueOf(editText.getText().toString()) - 1)) {
                if (setOnLessClickListener != null) {
                    setOnLessClickListener.onClick(null);
                }
            }
        });
        editText.setOnClickListener(view13 -> new PromptDialog(context, R.string.quantity, "", InputType.TYPE_CLASS_NUMBER, 0) {
            @Override
            public boolean onOkClicked(String input, boolean finish) {
                try {
                    // Input that is not a whole number shows an error toast and leaves the value
                    // as it was; an out-of-range number is dropped without a message.
                    if (NumberPickerView.this.setValue(Integer.valueOf(input))) {
                        if (NumberPickerView.this.setOnMoreClickListener != null) {
                            NumberPickerView.this.setOnMoreClickListener.onClick(null);
                        }
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(context.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }.show());
    }

    public int getValue() {
        return Integer.valueOf(editText.getText().toString());
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public boolean setValue(int value) {
        // Example: with maxQty 5, the value 6 is refused; with maxQty -1, 99 is accepted and 100
        // refused. Values of 0 and below are always refused.
        if (maxQty > 0 && value > maxQty) {
            return false;
        } else if (value > 99) {
            return false;
        } else if (value < 1) {
            return false;
        } else {
            editText.setText(String.valueOf(value));
            return true;
        }
    }

    public void setOnLessClickListener(View.OnClickListener setOnLessClickListener) {
        this.setOnLessClickListener = setOnLessClickListener;
    }

    public void setOnMoreClickListener(View.OnClickListener setOnMoreClickListener) {
        this.setOnMoreClickListener = setOnMoreClickListener;
    }
}
