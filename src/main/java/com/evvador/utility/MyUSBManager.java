/*
 * Collects, once at construction, the connected USB devices that expose a printer interface or an
 * interface of class 3. It keeps them in three parallel lists: the device, a long descriptive
 * name, and a short vendor/product/device-name address. search finds a device by that address, and
 * mUsbReceiver runs the callable when a USB permission broadcast reports the permission granted.
 * The device map is read only in the constructor, so devices plugged in later do not appear until
 * a new instance is made.
 */
package com.evvador.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class MyUSBManager  {
    public static final String TAG = "MyUSBManager";
    public UsbManager service;
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * callable must be set before a granted permission broadcast arrives; a broadcast with the
     * permission denied or missing does nothing.
     */
    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        try {
                            callable.call();
                        } catch (Exception e) { }
                    }
                }
            }
        }
    };
    public HashMap<String, UsbDevice> hashmap;
    // Variables (Listes)
    public ArrayList<UsbDevice> arrayListDevice;
    /**
     * arrayListNames and arrayListAddresses share indexes with arrayListDevice, so entry i of each
     * list describes the same device.
     */
    public ArrayList<String> arrayListNames;
    public ArrayList<String> arrayListAddresses;
    public Callable<Void> callable;

    public MyUSBManager(Context context) {
        // 1. Get the Service
        service = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // 2. We use the service, and retrieve the list of devices connected
        hashmap = service.getDeviceList();

        // 3. Initializing arrayLists
        arrayListDevice = new ArrayList<>();
        arrayListNames = new ArrayList<>();
        arrayListAddresses = new ArrayList<>();

        // 4. Keep only the devices with a printer or HID interface
        Iterator<UsbDevice> iterator_device_names = hashmap.values().iterator();
        UsbDevice device;
        Debug.d(TAG, "MyUSBManager is called");
        while (iterator_device_names.hasNext()) {
            Debug.d(TAG, "device finded");
            device = iterator_device_names.next();

            Debug.d(TAG, "getConfigurationCount "+  device.getConfigurationCount());
            String name = device.getVendorId() + "/" +device.getProductId()+ "/"+ device.getDeviceName() + "/" +device.getManufacturerName()+ "/" +device.getProductName();
            boolean add = false;

            // A device is kept if any one of its interfaces matches; the loop does not stop at the
            // first match.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER ||
                        usbInterface.getInterfaceClass() == 3) {
                    add = true;
                }
            }
            Debug.d(TAG, "add = "+add);
            Debug.d(TAG, "name = "+name);
            if (add) {
                arrayListNames.add(name);
                arrayListDevice.add(device);
                arrayListAddresses.add(device.getVendorId() + "/" +device.getProductId()+ "/"+ device.getDeviceName());
            }
        }

    }

    /**
     * Looks through every device in the map, not only the filtered ones, and returns null when no
     * address matches; address must not be null, since equals is called on it.
     */
    public UsbDevice search(String address)
    {
        // 1. Browse the entire list
        for (UsbDevice device : hashmap.values()) {
            // 2. If the address matches, return the first such device
            if (address.equals(device.getVendorId() + "/" +device.getProductId()+ "/"+ device.getDeviceName()))
                return device;
        }

        return null;
    }
}
