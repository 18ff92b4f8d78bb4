package com.branono.devicerecognizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Which terminal the app runs on decides which printer, drawer and display it drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class POSDevicesTest {

    private static void device(String manufacturer, String model) {
        // POSDevices reads these Build values on every check, since one test changes the device
        // several times.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
    }

    @Test
    public void recognisesTheTerminalByExactMakeAndModel() {
        device("sunmi", "t2s");
        assertTrue(POSDevices.INSTANCE.isSunmiT2());
        assertFalse(POSDevices.INSTANCE.isImin());

        // An upper-case make with a space-padded model is refused, although lower-case t2s passes.
        device("SUNMI", "T2 ");
        assertFalse(POSDevices.INSTANCE.isSunmiT2());

        // Both terminals report Rockchip, so the model alone tells the iMin D1 from the Oxhoo R15.
        device("Rockchip", "D1");
        assertTrue(POSDevices.INSTANCE.isImin());
        assertFalse(POSDevices.INSTANCE.isOxhooR15());

        device("Rockchip", "RK3288");
        assertTrue(POSDevices.INSTANCE.isOxhooR15());
        assertFalse(POSDevices.INSTANCE.isImin());

        // NCR is recognised by the model whatever the manufacturer.
        device("any", "NCR7746");
        assertTrue(POSDevices.INSTANCE.isNCRPos());

        device("PAX", "E700");
        assertTrue(POSDevices.INSTANCE.isPaxE());
        // An E700 is both a PAX E and an E700, and not an E800.
        assertTrue(POSDevices.INSTANCE.isPaxE700());
        assertFalse(POSDevices.INSTANCE.isPaxE800());
    }
}
