package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Service;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.ServiceManager;
import com.evvador.service.UpdateService;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import posbackend.BackendStandIn;

/**
 * A note paid by "hotel room" on the payment screen goes to the booking picked among the hotel software's check-ins (through the back end),
 * and is sent to the back end once; a guest's payment at the table reaches the waiting note through the update service's poll.
 */
@RunWith(RobolectricTestRunner.class)
public class PmsBookingTransferTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        TillSeed.permissions();
        TillSeed.options(AccountHelper.THAIS_GESTION); // the paid option, by this test's own call
        BoundPrintService.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void hotelPaymentTransfersTheNoteToTheBooking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        TillSeed.openTill();
        MovementActivity pay = TillSeed.payment("Boissons", "Café");

        TillSeed.row(pay.findViewById(R.id.list_payment_mean), app.getString(R.string.payment_hotel)).performClick();
        TillSeed.await(() -> pay.getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog") != null);
        DialogFragment bookings = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog");
        TillSeed.row(bookings.requireDialog().findViewById(R.id.list_client), "Martin").performClick();
        bookings.requireDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(pay::isFinishing);

        // the upload that follows the transfer sends it to the back end and marks it sent; the next upload sends it no more
        TillSeed.await(() -> backend.get("thais_tickets").size() == 1 && db.hotelTransferHelper.getThaisTransfer().length() == 0);
        assertEquals("F345", backend.get("thais_tickets").get(0).getAsJsonObject().getAsJsonObject("booking").get("id_booking_room").getAsString());
        assertEquals(0, db.hotelTransferHelper.getThaisTransfer().length());
        assertTrue(_TicketSync.send(app, new MyHttpConnection(app), null));
        assertEquals(1, backend.get("thais_tickets").size());
        assertTrue(db.sharedNoteHelper.get(0, 0, false, 1).isEmpty()); // no open note left
    }

    @Test
    public void bookingsOpenWhenTheScreenTurnsCanBeOpenedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TillSeed.openTill();
        TakeNoteActivity order = TillSeed.order("Boissons", "Café");
        order.findViewById(R.id.chargeBtn).performClick();
        TillSeed.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        ActivityController<MovementActivity> screen = Robolectric.buildActivity(MovementActivity.class, shadowOf(order).getNextStartedActivity()).setup();
        TillSeed.row(screen.get().findViewById(R.id.list_payment_mean), app.getString(R.string.payment_hotel)).performClick();
        TillSeed.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog") != null);
        screen.recreate(); // the screen turned
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog")); // its callback did not outlive the screen
        TillSeed.row(screen.get().findViewById(R.id.list_payment_mean), app.getString(R.string.payment_hotel)).performClick();
        TillSeed.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog") != null);
        assertTrue(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog")).requireDialog().isShowing());
    }

    @Test
    public void tablePaymentReachesTheWaitingNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        TillSeed.options(AccountHelper.SHARED_NOTE_GESTION); // the shared notes of pay-at-table, by this test's own call
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        NoteTicket note = NoteTicket.newInstance(app, ServiceManager.getInstance().getCurrent(), db.saleMethodHelper.get(1), false);
        note.addDetail(new OrderDetail(db.productHelper.getOrderable(1, 2), 2)); // a waiting note of 15.00, as the order screen stores it
        note.setLevel(NoteTicket.PAYABLE);
        db.sharedNoteHelper.insert(app, note);
        TillSeed.await(() -> backend.get("waiting_notes").size() == 1);

        backend.payAtTable(note.getrNote(), 5);
        Robolectric.setupService(UpdateService.class); // its poll of the table payments
        TillSeed.await(() -> backend.get("sunday_payments").get(0).getAsJsonObject().get("handled").getAsInt() == 1);
        assertEquals(5f, db.sharedNoteHelper.getRNote(note.getrNote()).getPayments().getTotal(), 0.001f);
        assertEquals(1, backend.get("sunday_payments").get(0).getAsJsonObject().get("handled").getAsInt());
    }
}
