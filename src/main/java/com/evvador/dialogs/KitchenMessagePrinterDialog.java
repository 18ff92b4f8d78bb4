/*
 * Chooses which printers of type Prepare receive a kitchen message. The constructor collects those
 * printers from the print service and lists their names with every row checked. With zero or one
 * printer it calls onOkClicked at once and never shows the dialog; otherwise it shows the dialog
 * so the user can uncheck some. The print button passes the still-checked printers to onOkClicked
 * and closes the dialog.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class KitchenMessagePrinterDialog extends MyDialog {

    public static final String TAG = "KitchenMessagePrinterDialog";

    private final ListView listView;
    /**
     * Printers of type Prepare in print-service order; list row i is printer i, which the positive
     * listener relies on when mapping checked rows back.
     */
    private final ArrayList<DevicePrinter> selectedPrinters;

    /**
     * If there are more than one printer of type prepare, we ask for which ones we asked for print
     * @param context
     */
    public KitchenMessagePrinterDialog(Context context, String title) {
        super(context, new ListView(context));

        setTitle(title);

        final ListView listView = (ListView) getView();
        this.listView = listView;

        selectedPrinters = new ArrayList<>();
        if(MyApplication.getInstance().getPrintService().getPrinters() != null){
            for(DevicePrinter device : MyApplication.getInstance().getPrintService().getPrinters()){
                if(device.device.isType(DevicePrinter.DeviceType.Prepare))
                    selectedPrinters.add(device);
            }
        }

        CharSequence[] stringPrinters = new CharSequence[selectedPrinters.size()];
        for(int i=0; i<selectedPrinters.size(); i++){
            stringPrinters[i] = selectedPrinters.get(i).device.name;
        }

        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, stringPrinters));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // set default
        for(int i=0; i<selectedPrinters.size(); i++){
            listView.setItemChecked(i, true);
        }

        setNegativeButton(R.string.action_cancel, null);
        setPositiveButton(R.string.print, null);

        setNegativeListener(button -> dismiss());

        setPositiveListener(button -> {
            Debug.d(TAG, "setPositiveButton() is called");
            ArrayList<DevicePrinter> devices = new ArrayList<>();
            SparseBooleanArray checked = KitchenMessagePrinterDialog.this.listView.getCheckedItemPositions();
            for (int i = 0; i < KitchenMessagePrinterDialog.this.listView.getAdapter().getCount(); i++) {
                if (checked.get(i)) {
                    devices.add(selectedPrinters.get(i));
                    Debug.d(TAG, selectedPrinters.get(i).device.name);
                }
            }
            // With nothing checked the click does nothing and the dialog stays open.
            if (!devices.isEmpty()) {
                onOkClicked(devices);
                dismiss();
            }
        });

        // Zero or one printer needs no choice, so onOkClicked gets the list as is, even when it is
        // empty.
        if(selectedPrinters.size() <= 1){
            onOkClicked(selectedPrinters);
        }else{
            show();
        }
    }

    /**
     * Receives the chosen printers; the returned boolean is not read in this class.
     */
    abstract public boolean onOkClicked(ArrayList<DevicePrinter> printers);

}
