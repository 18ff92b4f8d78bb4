// Stand-in for the PCL library's companion manager (the Bluetooth terminals paired with the POS):
// it lists the bonded Bluetooth devices of the adapter and keeps the activated one, by address,
// in the app's file of the given name. Called members only.
package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class PclUtilities {

    /** A paired Bluetooth terminal. */
    public class BluetoothCompanion {
        private final BluetoothDevice device;

        BluetoothCompanion(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getBluetoothDevice() {
            return device;
        }

        public boolean isActivated() {
            return device.getAddress().equals(getActivatedCompanion());
        }
    }

    private final File file;

    public PclUtilities(Context context, String packageName, String fileName) {
        file = new File(context.getFilesDir(), fileName);
    }

    /** The paired terminals, or null when the device has no Bluetooth. */
    public Set<BluetoothCompanion> GetPairedCompanions() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        Set<BluetoothCompanion> companions = new HashSet<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            companions.add(new BluetoothCompanion(device));
        }
        return companions;
    }

    /** Activates the paired terminal of that address: 1 when done, 0 when it is not paired. */
    public int ActivateCompanion(String address) {
        Set<BluetoothCompanion> companions = GetPairedCompanions();
        if (companions != null) {
            for (BluetoothCompanion companion : companions) {
                if (companion.getBluetoothDevice().getAddress().equals(address)) {
                    try {
                        Files.write(file.toPath(), address.getBytes(StandardCharsets.UTF_8));
                        return 1;
                    } catch (IOException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /** The address of the activated terminal, or null. */
    public String getActivatedCompanion() {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
