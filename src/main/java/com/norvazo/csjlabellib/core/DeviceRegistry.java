/*
 * Process-wide registry that keeps the same device from being opened twice. createDevice checks a
 * per-transport list of DeviceEntry keys, builds a serial, IP or Bluetooth connection, records its
 * key and raises its usage counter. BaseDevice.close later calls removeDevice with its type and
 * name. Keys are the raw id for serial, "IP_"+id for IP and "BD_ADDR_"+id for Bluetooth, the same
 * strings passed as the first constructor argument. Both methods synchronize on the single
 * instance, so a check and its insert or removal cannot interleave with another call.
 */
package com.norvazo.csjlabellib.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.Vector;

public final class DeviceRegistry
{
    /**
     * Created when the class loads; getInstance just returns it.
     */
    private static DeviceRegistry instance = new DeviceRegistry();
    private Vector ipDevices = null;
    private Vector btDevices = null;
    private Vector serialDevices = null;

    protected DeviceRegistry()
    {
        this.ipDevices = new Vector(0);
        this.btDevices = new Vector(0);
        this.ipDevices.setSize(0);
        this.btDevices.setSize(0);
        this.serialDevices = new Vector(0);
        this.serialDevices.setSize(0);
    }

    public static synchronized DeviceRegistry getInstance() {
        return instance;
    }


    /**
     * Type 2 builds a USB connection, 6 a socket using devicedata and timeout, and 7 and 8 a
     * Bluetooth connection whose last argument is true only for 8. A key already present throws
     * JposException(1002) and an unknown type 1001. The entry is added only after the constructor
     * returns, so a constructor that throws leaves nothing registered.
     */
    public final synchronized Object createDevice(int devicetype, String deviceid, int devicedata, Context applicationContext, UsbDevice device, int timeout) throws JposException
    {
        switch(devicetype) {
            case 2:
                boolean deviceFound = false;
                for(int i = 0; i < this.serialDevices.size(); ++i) {
                    DeviceEntry entry = (DeviceEntry)this.serialDevices.elementAt(i);
                    // Serial keys are compared without any prefix.
                    if (entry.key.equals(deviceid)) {
                        deviceFound = true;
                        break;
                    }
                }

                if (deviceFound) {
                    throw new JposException(1002);
                } else {
                    Object serialDevice = new com.norvazo.csjlabellib.connection.UsbConnection(deviceid, applicationContext, device);
                    DeviceEntry serialEntry = new DeviceEntry();
                    serialEntry.key = deviceid;
                    this.serialDevices.addElement(serialEntry);
                    ((BaseDevice)serialDevice).usageCounter.increment();
                    return serialDevice;
                }
            case 6:
                boolean deviceFound2 = false;

                for(int i = 0; i < this.ipDevices.size(); ++i) {
                    DeviceEntry entry = (DeviceEntry)this.ipDevices.elementAt(i);
                    if (entry.key.equals("IP_" + deviceid)) {
                        deviceFound2 = true;
                        break;
                    }
                }

                if (deviceFound2) {
                    throw new JposException(1002);
                } else {
                    Object ipDevice = new com.norvazo.csjlabellib.connection.SocketConnection("IP_" + deviceid, deviceid, devicedata, timeout);
                    DeviceEntry ipEntry = new DeviceEntry();
                    ipEntry.key = "IP_" + deviceid;
                    this.ipDevices.addElement(ipEntry);
                    ((BaseDevice)ipDevice).usageCounter.increment();
                    return ipDevice;
                }
            case 7:
            case 8:

                boolean deviceFound3 = false;

                for(int i = 0; i < this.btDevices.size(); ++i) {
                    DeviceEntry entry = (DeviceEntry)this.btDevices.elementAt(i);
                    if (entry.key.equals("BD_ADDR_" + deviceid)) {
                        deviceFound3 = true;
                        break;
                    }
                }

                if (deviceFound3) {
                    throw new JposException(1002);
                } else {
                    BaseDevice btDevice;
                    if(devicetype == 8) {
                        btDevice = new com.norvazo.csjlabellib.connection.BluetoothConnection("BD_ADDR_" + deviceid, deviceid, true);
                    } else {
                        btDevice = new com.norvazo.csjlabellib.connection.BluetoothConnection("BD_ADDR_" + deviceid, deviceid, false);
                    }
                    DeviceEntry btEntry = new DeviceEntry();
                    btEntry.key = "BD_ADDR_" + deviceid;
                    this.btDevices.addElement(btEntry);
                    btDevice.usageCounter.increment();
                    return btDevice;
                }
            default:
                throw new JposException(1001);
        }
    }



    /**
     * deviceid must match a stored key exactly, prefix included. Only types 2, 6 and 7 are
     * handled; any other type, or an id not in the list, leaves the lists unchanged.
     */
    public final synchronized void removeDevice(int devicetype, String deviceid)
    {
        int i;
        boolean deviceFound;
        if(devicetype == 6 )
        {
            deviceFound = false;
            // After the break, i holds the matching index; without a match the loop ends at size
            // and nothing is removed.
            for(i = 0; i < this.ipDevices.size(); ++i) {
                if (((DeviceEntry) this.ipDevices.elementAt(i)).key.equals(deviceid)) {
                    deviceFound = true;
                    break;
                }
            }

            if (deviceFound) {
                this.ipDevices.removeElementAt(i);
            }

        }
        if(devicetype == 7 )
        {

            deviceFound = false;

            for(i = 0; i < this.btDevices.size(); ++i) {
                if (((DeviceEntry) this.btDevices.elementAt(i)).key.equals(deviceid)) {
                    deviceFound = true;
                    break;
                }
            }

            if (deviceFound) {
                this.btDevices.removeElementAt(i);
            }
        }
        if(devicetype == 2 )
        {
            deviceFound = false;
            for(i = 0; i < this.serialDevices.size(); ++i) {
                if (((DeviceEntry) this.serialDevices.elementAt(i)).key.equals(deviceid)) {
                    deviceFound = true;
                    break;
                }
            }

            if (deviceFound) {
                this.serialDevices.removeElementAt(i);
            }

        }
    }
}
