package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database.AccountHelper;
import com.evvador.datas.MyPrinter;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.zalsavel.AndroidKeyStoreForTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evvador.TillSeed;
import posbackend.BackendStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void zettleSettingsStayOpenWhenTheScreenTurns() throws Exception {
        AndroidKeyStoreForTests.install();
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        TillSeed.row(screen.get().findViewById(R.id.tpeListView), "Zettle").findViewById(R.id.TPEButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalPreferenceManager.getInstance(screen.get()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, false);
        screen.recreate(); // the screen turned
        DialogFragment zettle = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("ZalsaVel_DIALOG_PARAMETERS");
        zettle.requireView().findViewById(R.id.save_settings_payments).performClick();
        assertTrue(LocalPreferenceManager.getInstance(screen.get()).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, false));
    }

    @Test
    public void cashRecyclerSettingsOpenWhenTheScreenTurns() throws Exception {
        TillSeed.options(AccountHelper.GLORY_RECYCLER_GESTION);
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(2).select(); // the Glory recycler's settings
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // the screen turned
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().findViewById(R.id.LoginButton));
    }

    @Test
    public void solviTecAndKitchenScreensTabsSurviveTheScreenTurning() throws Exception {
        TillSeed.options(AccountHelper.SOLVITEC_RECYCLER_GESTION, AccountHelper.KITCHEN_DISPLAY_GESTION);
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
        for (int tab : new int[] {2, 3}) { // the SolviTec recycler's settings, then the kitchen screens
            ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            screen.recreate(); // the screen turned
            ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(screen.get().findViewById(R.id.list_kitchen_screens));
    }
}
