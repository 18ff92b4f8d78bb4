package com.galvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.MovementActivity;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gehoserver.GehoRestaurantServer;
import posbackend.BackendStandIn;

/** A note paid by Geho is transferred to the room picked among the hotel's open invoices, and leaves the till. */
@RunWith(RobolectricTestRunner.class)
public class HotelTransferTest {

    private BackendStandIn backend;
    private GehoRestaurantServer hotel;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        TillSeed.permissions();
        TillSeed.options(AccountHelper.GEHO_GESTION);
        BoundPrintService.handOver();
        hotel = new GehoRestaurantServer();
        hotel.addInvoice(new GehoRestaurantServer.HotelInvoice("12", "Martin", "345", "R77"));
        LocalPreferenceManager prefs = LocalPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(LocalPreferenceConstant.PREFERENCE_GEHO_IP, "127.0.0.1");
        prefs.putString(LocalPreferenceConstant.PREFERENCE_GEHO_PORT, String.valueOf(hotel.getPort()));
    }

    @After
    public void tearDown() {
        hotel.stop();
        backend.stop();
    }

    private static DialogFragment shown(MovementActivity pay, String tag) throws InterruptedException {
        TillSeed.await(() -> pay.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void gehoPaymentTransfersTheNoteToTheRoom() throws Exception {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        TillSeed.openTill();
        MovementActivity pay = TillSeed.payment("Boissons", "Café");

        TillSeed.row(pay.findViewById(R.id.list_payment_mean), "GEHO").performClick();
        TillSeed.row(shown(pay, "SelectCustomerGehoDialog").requireDialog().findViewById(R.id.list_client), "Martin").performClick();
        shown(pay, "TransferHotelInvoiceDialog").requireDialog().findViewById(R.id.valid).performClick();
        TillSeed.await(pay::isFinishing);

        assertEquals("12", hotel.getTransfers().get(0).get("RoomNo"));
        assertTrue(db.sharedNoteHelper.get(0, 0, false, 1).isEmpty()); // no open note left
    }
}
