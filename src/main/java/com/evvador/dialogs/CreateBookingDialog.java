package com.evvador.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.evvador.fragments.CreateBookingFragment;

/**
 * Booking form in a dialog: hosts CreateBookingFragment for a new booking (null) or the one to
 * modify. The fragment dismisses the dialog once the booking is saved or the edit is cancelled.
 */
public class CreateBookingDialog extends DialogFragment {

    private Booking booking;

    /**
     * This is the constructor the system uses when it recreates the dialog. booking is then null,
     * and the form is handed null, which it takes as a new booking.
     */
    public CreateBookingDialog() {
    }

    public CreateBookingDialog(@Nullable Booking booking) {
        this.booking = booking;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_booking_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the form by itself. Adding only
        // when the container is empty keeps a second form from being stacked on top.
        if (getChildFragmentManager().findFragmentById(R.id.create_booking_container) == null) {
            CreateBookingFragment fragment = new CreateBookingFragment();
            fragment.setBooking(booking);
            getChildFragmentManager().beginTransaction().add(R.id.create_booking_container, fragment).commit();
        }
    }
}
