/*
 * Lists the phone's paired Bluetooth devices and lets the user pick one. Tapping a row closes the
 * dialog and passes that device to the subclass's onValid.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;

import java.util.Set;
import java.util.Vector;

public abstract class BluetoothDeviceDialog extends MyDialog {
    public static final String TAG = "BluetoothDeviceDialog";

    public BluetoothDeviceDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.dialog_bt_choose, null));
        setTitle(R.string.select_bluetooth_device);
        ListView listView = getView().findViewById(R.id.bt_devices);
        listView.setEmptyView(getView().findViewById(R.id.emptyList));
        // Filled in step with the adapter, so row index i is the device at index i.
        Vector<BluetoothDevice> devices = new Vector<>();
        final ArrayAdapter<String> adapterBluetooth = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapterBluetooth);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The dialog is dismissed before onValid runs.
            dismiss();
            onValid(devices.get(i));
        });
        // There is no positive button; a device is chosen only by tapping its row.
        setPositiveVisibility(View.GONE);
        setNegativeListener(view -> dismiss());

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, or no paired devices, the list stays empty and the emptyList
        // view is shown.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
        // If there are paired devices
        if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Add the name and address to an array adapter to show in a ListView
                devices.add(device);
                // The label is "name - address". A device with a null name shows as "null - "
                // followed by its address.
                adapterBluetooth.add(device.getName() + " - " + device.getAddress());
            }
        }

    }

    public abstract void onValid(BluetoothDevice device);

}
