package com.fenmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.fenmeza.dialog.MainDialog;
import com.fenmeza.dialog.interfaces.results.ResultGlobalPax;
import com.pax.neptunelite.api.DalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** Printing and contactless card reading on the PAX terminal's own devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaxDevicesTest {

    @Test
    public void printsTheTicketBitmap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap ticket = Bitmap.createBitmap(384, 200, Bitmap.Config.ARGB_8888);
        int before = DalStandIn.get().printed.size();

        assertTrue(new FenmeZa(activity).startPrint(ticket));

        assertEquals(before + 1, DalStandIn.get().printed.size());
        // The very bitmap passed in must reach the printer, not a copy of it.
        assertSame(ticket, DalStandIn.get().printed.get(before));
    }

    @Test
    public void readsTheSerialOfTheCardOnTheReader() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<String> read = new AtomicReference<>();
        // The serial comes back as uppercase hex with no separators: bytes 04 A2 1B 7C give
        // "04A21B7C".
        DalStandIn.get().cardOnReader = new byte[]{0x04, (byte) 0xA2, 0x1B, 0x7C};
        try {
            new MainDialog(activity, new ResultGlobalPax() {
                public void cardRead(String cardNumber) { read.set(cardNumber); }
                public void timeout() { read.set("timeout"); }
            }).show(activity.getSupportFragmentManager(), "nfc");
            PaxPaymentTest.waitFor(() -> read.get() != null);
        } finally {
            // The card comes off the reader in finally, so later tests never find it, even when
            // the wait times out.
            DalStandIn.get().cardOnReader = null;
        }
        assertEquals("04A21B7C", read.get());
    }
}
