package com.lornerex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;
import com.lornerex.utility.PreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The CCV terminal setup dialog: address and port, printer choice, handed back as preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialogParametersTest {

    private String preferences;
    private ActivityController<AppCompatActivity> screen;

    private DialogParameters open(String stored) {
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        DialogParameters dialog = new DialogParameters(activity, new PreferencesManager(stored), new DialogParametersInterface() {
            @Override public void onValid(String p) { preferences = p; }
            @Override public void toPrint(String customerTicket, String merchantTicket, String eJournalTicket) { }
        });
        dialog.show(activity.getSupportFragmentManager(), "ccv");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theTerminalAddressIsSavedWithThePrinterChoice() throws Exception {
        DialogParameters dialog = open("");
        ((EditText) dialog.requireView().findViewById(R.id.address_ip)).setText(" 127.0.0.1 ");
        ((EditText) dialog.requireView().findViewById(R.id.port)).setText("4100");
        dialog.requireView().findViewById(R.id.valid).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PreferencesManager saved = new PreferencesManager(new JSONObject(preferences));
        assertEquals("127.0.0.1", saved.getIp());
        assertEquals("4100", saved.getPort());
        assertEquals("Available", saved.getPrinterStatus().name());
    }

    @Test
    public void anEmptyAddressIsLeftOutOfThePreferences() throws Exception {
        DialogParameters dialog = open(PreferencesManager.createPreferences("10.0.0.9", "4100").toString());
        ((EditText) dialog.requireView().findViewById(R.id.address_ip)).setText("");
        dialog.requireView().findViewById(R.id.valid).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject saved = new JSONObject(preferences);
        assertNull(saved.optString("ip", null));
        assertEquals("4100", saved.getString("port"));
    }

    @Test
    public void aDialogOpenWhenTheScreenTurnsCloses() throws Exception {
        open("");
        screen.recreate(); // the screen turned: the caller's callback is gone, and the caller opens the settings again
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ccv"));
    }
}
