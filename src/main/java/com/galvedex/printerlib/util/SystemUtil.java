/*
 * Reads an Android system property, returning def when it is unset.
 */
package com.galvedex.printerlib.util;

import android.os.SystemProperties;

public class SystemUtil {

    public static String getSystemProperties(String str, String def) {
        return SystemProperties.get(str, def);
    }
}
