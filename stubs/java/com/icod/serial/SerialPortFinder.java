// Stand-in for the serial port helper of the Wintec SDK (com.icod.serial, not served by any registry): lists the
// serial device files of this machine.
package com.icod.serial;

import java.io.File;
import java.util.ArrayList;

public class SerialPortFinder {
    public static String[] getAllDevicesPath() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("ttyS") || f.getName().startsWith("ttyUSB") || f.getName().startsWith("ttyACM")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
