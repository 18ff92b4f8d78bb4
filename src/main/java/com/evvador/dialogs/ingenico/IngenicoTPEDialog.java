/*
 * Lets the user pick one of the Bluetooth devices reported by the Ingenico manager as the payment
 * terminal, and choose whether it also prints tickets. The constructor builds the views and calls
 * load(). load() fills the spinner with a placeholder row followed by the devices, and keeps
 * remoteDevices in the same order, so spinner position p maps to remoteDevices.get(p-1). The
 * positive button calls save() and then dismisses. save() either removes the stored terminal when
 * the placeholder is selected, or inserts a printer record for the chosen device.
 */
package com.evvador.dialogs.ingenico;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.datas.MyPrinter;
import com.evvador.dialogs.MyDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class IngenicoTPEDialog extends MyDialog
{
    public static final String TAG = "IngenicoTPEDialog";

    protected CheckBox ingenicoCheckBox;
    protected Spinner ingenicoSpinner;
    protected ArrayAdapter<String> ingenicoAdapter;
    protected MyPrinter ingenico;
    /**
     * Id of the stored terminal record, set by setIngenicoDevice; while it stays 0, choosing the
     * placeholder removes nothing.
     */
    protected long idCurrent = 0;
    /**
     * Runs parallel to the spinner rows without the placeholder: row i shows
     * remoteDevices.get(i-1).
     */
    protected Vector<BluetoothDevice> remoteDevices;
    protected Activity activity;

    public IngenicoTPEDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.dialog_ingenico_tpe, null), R.string.valid, R.string.back, R.string.back);

        setTitle(activity.getString(R.string.payment_terminal));

        this.activity = activity;
        remoteDevices = new Vector<BluetoothDevice>();

        ingenicoCheckBox = (CheckBox) getView().findViewById(R.id.ingenicoCheckBox);
        ingenicoSpinner = (Spinner) getView().findViewById(R.id.ingenicoSpinner);

        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> {
            save();
            dismiss();
        });

        // load() runs inside the constructor, before any caller can call setIngenicoDevice, so the
        // printer it builds carries idCurrent 0.
        load();
    }


    private void save()
    {
        ArrayList<String> listMode = new ArrayList<String>();
        // Every saved terminal has the Ingenico type; the Ticket type is added only when the
        // checkbox is ticked.
        listMode.add(DevicePrinter.DeviceType.Ingenico.toString());
        if(ingenicoCheckBox.isChecked())
            listMode.add(DevicePrinter.DeviceType.Ticket.toString());

        int location = ingenicoSpinner.getSelectedItemPosition();

        // Position 0 is the placeholder row, meaning no terminal.
        if(location==0)
        {
            // remove ingenico device
            if(idCurrent>0) {
                MyApplication.getInstance().getDatabase().printerHelper.remove(idCurrent);
                MyApplication.getInstance().getIngenicoManager().setDevice(null);
            }
        }else{
            // location-1 skips the placeholder row: spinner row 2 maps to remoteDevices index 1.
            this.ingenico = new MyPrinter(idCurrent, "Ingenico", DevicePrinter.ConnectionMode.Bluetooth.toString(), listMode, new ArrayList<>(), new ArrayList<>(), remoteDevices.get(location-1).getAddress(), 80, 19200, true, false);
            this.ingenico.model = DevicePrinter.DeviceModel.Default_ESCPOS.toString();
            MyApplication.getInstance().getDatabase().printerHelper.insert(ingenico);

            // Only choosing a device turns the payment-terminal preference on; choosing the
            // placeholder leaves it unchanged.
            LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
        }



    }

    private void load()
    {
        ArrayList<String> listMode = new ArrayList<String>();
        listMode.add(DevicePrinter.DeviceType.Ingenico.toString());

        // Stays -1 when no listed device matches the manager's current one, so the spinner keeps
        // the placeholder selected.
        int storedDevice = -1;

        ingenicoAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);
        ingenicoAdapter.add(activity.getString(R.string.select_payment_terminal));

        Set<BluetoothDevice> devices = MyApplication.getInstance().getIngenicoManager().getDevices();
        if(devices != null) {
            // Starts at 1 because row 0 is the placeholder.
            int i = 1;
            for (BluetoothDevice device : devices) {
                remoteDevices.add(device);
                ingenicoAdapter.add(device.getName() + " - " + device.getAddress());

                // The current device is matched by Bluetooth address; the checkbox then mirrors
                // whether that device has the Ticket type.
                if (MyApplication.getInstance().getIngenicoManager().getDevice() != null && MyApplication.getInstance().getIngenicoManager().getDevice().address.equals(device.getAddress())) {
                    ingenico = new MyPrinter(idCurrent, "Ingenico", DevicePrinter.ConnectionMode.Bluetooth.toString(), listMode, new ArrayList<>(), new ArrayList<>(), MyApplication.getInstance().getIngenicoManager().getDevice().address, 60, 19200, true, false);

                    ingenicoCheckBox.setChecked(MyApplication.getInstance().getIngenicoManager().getDevice().isType(DevicePrinter.DeviceType.Ticket));
                    storedDevice = i;
                }

                i++;
            }
        }

        ingenicoSpinner.setAdapter(ingenicoAdapter);
        if(storedDevice >= 0)
            ingenicoSpinner.setSelection(storedDevice);
    }

    /**
     * Call after construction: it sets the id that save() uses to remove or build the record, but
     * it does not refresh the spinner or the checkbox.
     */
    public void setIngenicoDevice(MyPrinter device)
    {
        this.idCurrent = device.getId();
        this.ingenico = device;
    }

    public MyPrinter getIngenicoDevice()
    {
        return this.ingenico;
    }

}
