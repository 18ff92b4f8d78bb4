package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.MyPrinter;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evvador.TillSeed;
import posbackend.BackendStandIn;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The device screen lists the printers stored in the database. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = TillSeed.login();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void storedPrinterIsListed() {
        ArrayList<String> what = new ArrayList<>();
        what.add(DevicePrinter.DeviceType.Ticket.toString());
        MyPrinter stored = new MyPrinter(0, "Cuisine", DevicePrinter.ConnectionMode.WiFi_Ethernet.toString(), what,
                new ArrayList<>(), new ArrayList<>(), "127.0.0.1", 48, 19200, true, false);
        stored.setModel(DevicePrinter.DeviceModel.Default_ESCPOS.toString());
        MyApplication.getInstance().getDatabase().printerHelper.insert(stored);

        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.printersListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("CUISINE", activity.getPrintersFragment().getPrinters().get(0).name);
    }
}
