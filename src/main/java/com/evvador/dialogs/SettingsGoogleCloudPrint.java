/*
 * A settings dialog that shows stored print preferences in four spinners and four margin fields,
 * and saves them back when the positive button is clicked. The constructor inflates the layout
 * through the base dialog, builds each spinner through setSpinner, installs the button listeners,
 * then fills the margin fields. Color and duplex are saved as their PrintAttributes constants,
 * paper size as a spinner position, orientation as its label and margins as raw text.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.preferences.PrintAttributesConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsGoogleCloudPrint extends MyDialog {

    private Spinner spinnerColor;
    private Spinner spinnerFormat;
    private Spinner spinnerOrientation;
    private Spinner spinnerDoubleFace;
    private EditText topMargins;
    private EditText leftMargins;
    private EditText bottomMargins;
    private EditText rightMargins;
    private Context ctx;
    /**
     * Scratch list that each spinner builder replaces; after construction it holds only the duplex
     * entries, since setSpinnerDoubleFace runs last.
     */
    private List<GoogleCloudPrintNameValue> list;
    /**
     * Its order defines the positions stored under CLOUD_PRINT_MEDIA_SIZE, so reordering
     * PrintAttributesConstant.listGoogleCloudPrint changes which size a saved position restores.
     */
    private List<PrintAttributes.MediaSize> listMediaSize;

    public SettingsGoogleCloudPrint(Context ctx) {
        super(ctx, View.inflate(ctx, R.layout.dialog_settingsgooglecloudprint, null));
        this.ctx = ctx;
        this.listMediaSize = new ArrayList<>();
        // Must be filled before setSpinnerFormat runs, because that method iterates this list to
        // build the format entries.
        listMediaSize.addAll(Arrays.asList(PrintAttributesConstant.listGoogleCloudPrint));

        setSpinnerColor();
        setSpinnerFormat();
        setSpinnerOrientation();
        setSpinnerDoubleFace();
        setNeutralVisibility(View.GONE);
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalPreferenceManager.getInstance(ctx).putInt("GoogleCloudPrintColor", ((GoogleCloudPrintNameValue)spinnerColor.getSelectedItem()).getValue());
                // Saves the index rather than a size; setSpinnerFormat restores it directly as a
                // position.
                LocalPreferenceManager.getInstance(ctx).putInt(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, spinnerFormat.getSelectedItemPosition());
                // Saves the visible label, e.g. "Paysage", which setSpinnerOrientation later
                // compares against paysage.toString().
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintOrientation", spinnerOrientation.getSelectedItem().toString());
                // Margins are stored exactly as typed, with no parsing or range check.
                String[] margins = new String[]{
                        leftMargins.getText().toString(),
                        topMargins.getText().toString(),
                        rightMargins.getText().toString(),
                        bottomMargins.getText().toString()
                };
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginLeft", margins[0]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginTop", margins[1]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginRight", margins[2]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginBottom", margins[3]);
                LocalPreferenceManager.getInstance(ctx).putInt("GoogleCloudPrintDoubleFace", ((GoogleCloudPrintNameValue)spinnerDoubleFace.getSelectedItem()).getValue());
                dismiss();
            }
        });
        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Each margin field falls back to "0" when no value has been stored under its key.
        topMargins = (EditText) findViewById(R.id.topMargins);
        topMargins.setText(LocalPreferenceManager.getInstance(ctx).getString("GoogleCloudPrintMarginTop", "0"));

        leftMargins = (EditText) findViewById(R.id.leftMargins);
        leftMargins.setText(LocalPreferenceManager.getInstance(ctx).getString("GoogleCloudPrintMarginLeft", "0"));

        bottomMargins = (EditText) findViewById(R.id.bottomMargins);
        bottomMargins.setText(LocalPreferenceManager.getInstance(ctx).getString("GoogleCloudPrintMarginBottom", "0"));

        rightMargins = (EditText) findViewById(R.id.rightMargins);
        rightMargins.setText(LocalPreferenceManager.getInstance(ctx).getString("GoogleCloudPrintMarginRight", "0"));

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setSpinnerColor() {
        spinnerColor = (Spinner) findViewById(R.id.spinnerColor);
        list = new ArrayList<>();
        GoogleCloudPrintNameValue colorMode = new GoogleCloudPrintNameValue(PrintAttributes.COLOR_MODE_COLOR, "COULEUR");
        list.add(colorMode);
        GoogleCloudPrintNameValue colorMonochrome = new GoogleCloudPrintNameValue(PrintAttributes.COLOR_MODE_MONOCHROME, "MONOCHROME");
        list.add(colorMonochrome);
        setSpinner(spinnerColor, list);

        // Any stored value other than COLOR_MODE_COLOR, including the default 0, selects
        // monochrome.
        int color = LocalPreferenceManager.getInstance(ctx).getInteger("GoogleCloudPrintColor", 0);
        if(color == PrintAttributes.COLOR_MODE_COLOR)
            spinnerColor.setSelection(list.indexOf(colorMode));
        else
            spinnerColor.setSelection(list.indexOf(colorMonochrome));
    }

    private void setSpinnerDoubleFace() {
        spinnerDoubleFace = (Spinner) findViewById(R.id.spinnerDoubleFace);
        list = new ArrayList<>();
        GoogleCloudPrintNameValue duplexNone = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_NONE, "Aucun");
        list.add(duplexNone);
        GoogleCloudPrintNameValue duplexShortEdge = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_SHORT_EDGE, "C\u00f4t\u00e9 court");
        list.add(duplexShortEdge);

        GoogleCloudPrintNameValue duplexLongEdge = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_LONG_EDGE, "C\u00f4t\u00e9 long");
        list.add(duplexLongEdge);

        setSpinner(spinnerDoubleFace, list);

        // The default 1 matches DUPLEX_MODE_NONE; a stored value matching none of the three leaves
        // the spinner on its first item, which is also "Aucun".
        int doubleFace = LocalPreferenceManager.getInstance(ctx).getInteger("GoogleCloudPrintDoubleFace", 1);
        if(doubleFace == duplexNone.getValue())
            spinnerDoubleFace.setSelection(list.indexOf(duplexNone));
        else if(doubleFace == duplexShortEdge.getValue()) {
            spinnerDoubleFace.setSelection(list.indexOf(duplexShortEdge));
        }
        else if(doubleFace == duplexLongEdge.getValue()) {
            spinnerDoubleFace.setSelection(list.indexOf(duplexLongEdge));
        }
    }

    private void setSpinnerFormat() {
        spinnerFormat = (Spinner) findViewById(R.id.spinnerFormat);
        list = new ArrayList<>();
        for(PrintAttributes.MediaSize size : listMediaSize) {
            // On versions below KitKat no entry is added and the format spinner stays empty;
            // MediaSize.getId needs that level.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                list.add(new GoogleCloudPrintNameValue(size.hashCode(), size.getId()));
        }
        // Position 4 is used when nothing is stored; it indexes listMediaSize, not a media size
        // code.
        int mediaSize = LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, 4);


        setSpinner(spinnerFormat, list);

        // The stored position is applied as is, so it relies on the list having the same order and
        // length as when it was saved.
        spinnerFormat.setSelection(mediaSize);
    }

    private void setSpinnerOrientation() {
        spinnerOrientation = (Spinner) findViewById(R.id.spinnerOrientation);
        list = new ArrayList<>();
        GoogleCloudPrintNameValue portrait = new GoogleCloudPrintNameValue(0, "Portrait");
        list.add(portrait);
        GoogleCloudPrintNameValue paysage = new GoogleCloudPrintNameValue(1, "Paysage");
        list.add(paysage);

        String orientation = LocalPreferenceManager.getInstance(ctx).getString("GoogleCloudPrintOrientation", "Portrait");

        setSpinner(spinnerOrientation, list);

        // Only an exact label match selects landscape; any other stored text falls back to
        // portrait.
        if(orientation.equals(paysage.toString()))
            spinnerOrientation.setSelection(list.indexOf(paysage));
        else
            spinnerOrientation.setSelection(list.indexOf(portrait));
    }

    /**
     * The adapter starts from its own new ArrayList and copies the entries in, so later
     * reassigning the list field does not change items already shown; each entry is displayed
     * through its toString.
     */
    private void setSpinner(Spinner spinner, List<GoogleCloudPrintNameValue> list) {
        ArrayAdapter<GoogleCloudPrintNameValue> adapterServer = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, new ArrayList<GoogleCloudPrintNameValue>());
        adapterServer.addAll(list);
        spinner.setAdapter(adapterServer);
    }

    /**
     * Pairs an int code with a display label. It does not override equals, so indexOf in the
     * builders finds the exact instances they created, and toString supplies both the spinner text
     * and the saved orientation value.
     */
    private class GoogleCloudPrintNameValue {
        private int value;
        private String name;

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }

        public GoogleCloudPrintNameValue(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }
}
