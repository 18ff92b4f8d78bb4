package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.datas.clients.Client;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import posbackend.BackendStandIn;

/** The bookings screen opens on the back end's latest bookings; a new booking is made for a client picked in it. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        backend = TillSeed.login();
        TillSeed.pointOfSale();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void latestBookingsAreListed() throws Exception {
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.bookingsRecyclerView);
        TillSeed.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("#R0001", ((TextView) list.getChildAt(0).findViewById(R.id.booking_reference)).getText().toString());
    }

    /** The view of the dialog fragment of that tag, once shown. */
    private static View dialog(FragmentManager fragments, String tag) throws InterruptedException {
        TillSeed.await(() -> fragments.findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) fragments.findFragmentByTag(tag)).requireDialog().getWindow().getDecorView();
    }

    /** The new booking's form, for tomorrow's first slot of the first service. */
    private static View bookingForm(BookingActivity activity) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.fab).performClick();
        View form = dialog(fragments, "CreateBookingDialog");
        form.findViewById(R.id.choose_date).performClick(); // tomorrow (today's lunch may be over), typed in the date picker
        View picker = dialog(fragments, "Datepickerdialog");
        picker.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        SimpleDateFormat typed = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toLocalizedPattern().replaceAll("\\s+", ""));
        typed.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((TextInputLayout) picker.findViewById(R.id.mtrl_picker_text_input_date)).getEditText().setText(typed.format(new Date(System.currentTimeMillis() + 86_400_000L)));
        picker.findViewById(R.id.confirm_button).performClick();
        Spinner services = form.findViewById(R.id.spinnerBookings);
        TillSeed.await(() -> services.getCount() > 1);
        services.setSelection(1);
        Spinner slots = form.findViewById(R.id.offer_availability);
        TillSeed.await(() -> slots.getCount() > 0);
        return form;
    }

    @Test
    public void bookingIsMadeForAClient() throws Exception {
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        View form = bookingForm(activity);
        form.findViewById(R.id.add_client).performClick();

        View choose = dialog(fragments, "DialogMakeReservation");
        ((TextInputLayout) choose.findViewById(R.id.textField)).getEditText().setText("Durand");
        TillSeed.row(choose.findViewById(R.id.list_client), "Durand").performClick(); // picked, then confirmed on the client's form
        shadowOf(Looper.getMainLooper()).idle();
        EditText firstName = ((TextInputLayout) choose.findViewById(R.id.firstname)).getEditText();
        String name = firstName.getText().toString();
        firstName.setText(""); // confirmed first without a first name: refused, the form stays
        choose.findViewById(R.id.add_client).performClick();
        TillSeed.await(() -> fragments.findFragmentByTag("DialogMakeReservation") == null);
        assertNotNull(fragments.findFragmentByTag("DialogMakeReservation"));
        firstName.setText(name);
        choose.findViewById(R.id.add_client).performClick();
        TillSeed.await(() -> fragments.findFragmentByTag("DialogMakeReservation") == null);
        assertEquals(Client.CIVILITY_MS, backend.get("clients").get(0).getAsJsonObject().get("civility").getAsInt()); // confirmed as it was
        form.findViewById(R.id.add_client).performClick();
        TillSeed.await(() -> fragments.findFragmentByTag("CreateBookingDialog") == null);

        View made = TillSeed.row(activity.findViewById(R.id.bookingsRecyclerView), "#R0002"); // listed again
        assertEquals("DURAND CAMILLE", ((TextView) made.findViewById(R.id.booking_client)).getText().toString());
        String hour = ((TextView) made.findViewById(R.id.booking_hour)).getText().toString();
        assertTrue(hour, hour.endsWith(" 11:30 / DÉJEUNER")); // the first slot's time of day, beside its day
    }

    @Test
    public void clientConfirmedBeforeItsAttributesArrive() throws Exception {
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        bookingForm(activity).findViewById(R.id.add_client).performClick();
        View choose = dialog(fragments, "DialogMakeReservation");
        ((TextInputLayout) choose.findViewById(R.id.textField)).getEditText().setText("Durand");
        TillSeed.row(choose.findViewById(R.id.list_client), "Durand").performClick();
        choose.findViewById(R.id.add_client).performClick(); // at once, before the client's attributes arrive
        TillSeed.await(() -> fragments.findFragmentByTag("DialogMakeReservation") == null);
        assertNull(fragments.findFragmentByTag("DialogMakeReservation")); // confirmed
    }

    @Test
    public void clientChoiceOpenWhenTheScreenTurns() throws Exception {
        ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class).setup();
        bookingForm(screen.get()).findViewById(R.id.add_client).performClick();
        dialog(screen.get().getSupportFragmentManager(), "DialogMakeReservation");
        screen.recreate(); // the screen turned
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DialogMakeReservation")); // its callback did not outlive the screen
    }
}
