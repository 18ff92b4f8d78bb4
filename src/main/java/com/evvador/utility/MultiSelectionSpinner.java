/*
 * Turns a spinner into a multi-choice picker over a list of Rubric items. setItems installs the
 * list and a parallel array of checked flags. Tapping the spinner opens an AlertDialog of
 * checkboxes bound to that array, and each toggle rewrites the spinner's single adapter row with
 * the comma-joined names of the checked items. The positive button only forwards to the validation
 * listener, and getSelectedItems reads the ids back out. setItems has to run before the spinner is
 * tapped or the other selection methods are used, since they all read items and selection.
 */
package com.evvador.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.evvador.R;
import com.evvador.datas.Rubric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectionSpinner extends androidx.appcompat.widget.AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener {
    public static final String TAG = "MultiSelectionSpinner";
    /**
     * Indexes of items and selection line up: selection[i] is the checked flag of items.get(i).
     */
    List<Rubric> items = null;
    boolean[] selection = null;
    ArrayAdapter adapter;
    View.OnClickListener onValidationListener;

    public MultiSelectionSpinner(Context context) {
        super(context);
        // super.setAdapter is called because this class's own setAdapter override throws; this
        // adapter never holds more than one summary row, since each update clears it before
        // adding.
        super.setAdapter(adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item));
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item));
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Toggles arrive from the dialog built in performClick; an index past the array, or a call
        // before setItems, throws IllegalArgumentException.
        if(selection != null && which < selection.length)
            selection[which] = isChecked;
        else
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        String[] array = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            array[i] = items.get(i).getName();
        }
        // The selection array gives the dialog its initial checked states, and onClick keeps it
        // updated as boxes are toggled.
        builder.setMultiChoiceItems(array, selection, this);

        builder.setPositiveButton(getContext().getString(R.string.valid), (dialogInterface, i) -> {
            if (onValidationListener != null) {
                onValidationListener.onClick(null);
            }
        });

        builder.show();
        return true;
    }

    public void setOnValidationListener(View.OnClickListener onValidationListener) {
        this.onValidationListener = onValidationListener;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(List<Rubric> items) {
        this.items = items;
        selection = new boolean[items.size()];
        adapter.clear();
        // Starts with an empty summary row, so the spinner shows nothing until a selection is
        // made.
        adapter.add("");
        Arrays.fill(selection, false);
    }

    public void setSelection(List<Long> selection) {
        for (int i = 0; i < this.selection.length; i++) {
            this.selection[i] = false;
        }
        for (Long longValue : selection) {
            Debug.d(TAG, "longValue = "+longValue);
            for (int j = 0; j < items.size(); j++) {
                Debug.d(TAG, "getId = "+items.get(j).getId());
                // Every item whose id matches is checked, and ids with no matching item are
                // ignored.
                if (items.get(j).getId() == longValue) {
                    this.selection[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    /**
     * Example: names A, B, C with flags true, false, true give "A, C"; with no flag set the result
     * is an empty string.
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        for (int i = 0; i < items.size(); i++) {
            if (selection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;
                sb.append(items.get(i).getName());
            }
        }
        return sb.toString();
    }

    public ArrayList<Long> getSelectedItems() {
        ArrayList<Long> selectedItems = new ArrayList<>();
        // Ids come back in item order, not in the order they were given to setSelection.
        for (int i = 0; i < items.size(); i++) {
            if (selection[i]) {
                selectedItems.add(items.get(i).getId());
            }
        }
        return selectedItems;
    }
}
