package com.sunmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/** The Sunmi terminals' printer service, which also opens their cash drawer and writes their customer LCD. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SunmiPOSServiceTest {

    /** The terminal's service as it runs there: it keeps what it is asked to do. */
    static class TerminalService extends IWoyouService.Stub {
        final List<String> calls = new ArrayList<>();
        byte[] printed;

        @Override public void sendRAWData(byte[] data, ICallback callback) {
            printed = data;
        }

        @Override public void openDrawer(ICallback callback) {
            calls.add("drawer");
        }

        @Override public void sendLCDString(String string, ICallback callback) {
            calls.add("lcd " + string);
        }
    }

    @Test
    public void bindsTheTerminalServiceAndDrivesDrawerLcdAndPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TerminalService terminal = new TerminalService();
        // Package and action must match the intent SunmiPOSService binds with, or Robolectric
        // finds no service for it and the binding never connects.
        Intent intent = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.WoyouService"), terminal);

        SunmiPOSService service = new SunmiPOSService(app);
        assertNull(service.getWoyouService());
        service.initialize();
        // Robolectric delivers the connection through the main looper, so the service stays null
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.getWoyouService());

        service.getWoyouService().openDrawer(null);
        service.getWoyouService().sendLCDString("12,50 EUR", null);
        service.getWoyouService().sendRAWData(new byte[]{0x1B, 0x40}, null);
        // The list keeps call order, so the drawer entry comes before the display text.
        assertEquals(List.of("drawer", "lcd 12,50 EUR"), terminal.calls);
        // Only the last raw data is kept, because each sendRAWData replaces it.
        assertArrayEquals(new byte[]{0x1B, 0x40}, terminal.printed);

        service.disconnect();
        // One binding was made, so exactly one is released.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutTheServiceThereIsNothingToDrive() {
        SunmiPOSService service = new SunmiPOSService(RuntimeEnvironment.getApplication());
        service.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        // No service is registered for the intent here, so the binding never connects and the
        // getter stays null.
        assertNull(service.getWoyouService());
    }
}
