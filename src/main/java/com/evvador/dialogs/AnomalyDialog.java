/*
 * Abstract error dialog in which the user chooses an anomaly type by radio button and types a
 * description. When both are filled in, the positive button hands them to the subclass through
 * onValid. The negative button is hidden, and the soft keyboard starts hidden.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvador.R;

public abstract class AnomalyDialog extends MyDialog {

    public static final String TAG = "AnomalyDialog";

    public abstract void onValid(String anomaly, String text);

    private final TextView textView;
    private final RadioGroup radioGroup;
    private final EditText anomalyEditText;

    public AnomalyDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_anomaly, null));
        setTitle(R.string.error);
        textView = (TextView) getView().findViewById(R.id.textView);
        textView.setText(R.string.error_anomaly);

        radioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup1);
        anomalyEditText = (EditText) getView().findViewById(R.id.anomalyEditText);

        // Only the positive path stays available for finishing the dialog from its buttons.
        setNegativeVisibility(View.GONE);

        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userChosenTask = radioGroup.getCheckedRadioButtonId();
                String anomaly = anomalyEditText.getText().toString().trim();
                // Validation needs a checked button (-1 means none) and non-blank trimmed text. If
                // either is missing, the click does nothing. The dialog is not dismissed here in
                // either case, so closing it is left to onValid.
                if (userChosenTask != -1 && !anomaly.isEmpty()) {
                    RadioButton radioButton = (RadioButton) getView().findViewById(userChosenTask);
                    // The visible label of the chosen radio button is passed as the anomaly type,
                    // and the trimmed text as the description.
                    onValid(radioButton.getText().toString(), anomaly);
                }
            }
        });
        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
