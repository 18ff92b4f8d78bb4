// Stand-in for the iMin device SDK (not served by any registry): the device's own cash drawer port. Only iMin
// devices have it, so here opening the drawer does nothing.
package com.galvedex.library;

public class IminSDKManager {
    public static void opencashBox() {
    }
}
