/*
 * Callbacks a booking host implements: date or mode changes, booking creation, cancel or
 * swipe-to-modify, new notifications, table search, and access to its AppCompatActivity.
 */
package com.evvador.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.datas.bookings.Booking;

import java.util.Date;

public interface BookingHandlerInterface {
    public void onDateChanged(Date date, int modeID);
    public AppCompatActivity getActivity();
    public void onSuccessCreateBooking();

    void onCancelModifyBooking();

    void swipeCreateModifyBooking(Booking booking);

    void onNewNotification();

    void onSearchTable(String type, int nTable);
}
