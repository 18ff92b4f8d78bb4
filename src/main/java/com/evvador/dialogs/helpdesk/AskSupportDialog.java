/*
 * Shows a support-request form with a type spinner, a subject field and a description field, which
 * the caller may prefill. Each public constructor passes into the private one, which fills the
 * fields. The positive button starts a HelpdeskCreateTask with the trimmed texts and the optional
 * reference, and the dialog is dismissed once that task reports success.
 */
package com.evvador.dialogs.helpdesk;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.asynctask.HelpdeskCreateTask;
import com.evvador.dialogs.MyDialog;

import org.json.JSONObject;

public class AskSupportDialog extends MyDialog{
    public static final String TAG = "AskSupportDialog";
    public AskSupportDialog(Activity activity) {
        this(activity, null);
    }
    public AskSupportDialog(Activity activity, String ref) {
        // A reference with no prefill selects the first type (position 0) and leaves both texts
        // empty.
        this(activity, ref, 0,"", "");
    }
    public AskSupportDialog(Activity activity, int type, String object, String description) {
        this(activity, null, type, object, description);
    }

    private AskSupportDialog(Activity activity, String ref, int type, String object, String description) {
        super(activity, View.inflate(activity, R.layout.dialog_ask_support, null));

        setTitle(R.string.support_ask);

        final EditText supportObjectEditText = (EditText)getView().findViewById(R.id.supportObjectEditText);
        final EditText supportDescriptionEditText = (EditText)getView().findViewById(R.id.supportDescriptionEditText);
        final Spinner supportTypeSpinner = (Spinner)getView().findViewById(R.id.supportTypeSpinner);

        //initialisation
        String[] typeList = activity.getResources().getStringArray(R.array.SupportType);

        ArrayAdapter<String> typeListAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, typeList);
        supportTypeSpinner.setAdapter(typeListAdapter);
        // The type is used directly as the spinner position, so it must lie within the SupportType
        // array.
        supportTypeSpinner.setSelection(type);

        supportObjectEditText.setText(object);
        supportDescriptionEditText.setText(description);

        //gestion des boutons
        setPositiveListener(v -> {
            // The task receives a one-based type: spinner position 0 is sent as 1, and position 2
            // as 3.
            new HelpdeskCreateTask(activity, supportTypeSpinner.getSelectedItemPosition()+1, supportObjectEditText.getText().toString().trim(), supportDescriptionEditText.getText().toString().trim(), ref)
            {
            @Override
            public void onSuccess(JSONObject obj)
            {
                // Dismissal happens here, after the task reports success, not in the click
                // listener itself.
                AskSupportDialog.this.dismiss();
            }
            }.execute();
        });

        setNegativeListener(v -> dismiss());
    }
}
