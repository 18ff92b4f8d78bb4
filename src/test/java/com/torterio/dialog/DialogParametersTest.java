package com.torterio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.torterio.R;
import com.torterio.utility.ConcertModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Concert terminal setup dialog: address, port and model of the terminal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogParametersTest {

    /**
     * JUnit makes a new instance for each test, so this starts null. It stays null while onValid
     * has not been called.
     */
    private String saved;

    private DialogParameters open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogParameters dialog = new DialogParameters(activity) {
            @Override public void onValid(String ip, String port, String tpeModel) { saved = ip + " " + port + " " + tpeModel; }
        };
        dialog.show();
        return dialog;
    }

    @Test
    public void theTerminalIsSavedWithItsModel() {
        DialogParameters dialog = open();
        dialog.setModelTpeChoosed(ConcertModel.VIVAWALLET.getName());
        ((EditText) dialog.findViewById(R.id.address_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.port)).setText(" 4110 ");
        dialog.findViewById(R.id.valid).performClick();
        // The model is saved by its display name, and fromString maps that name back.
        assertEquals("127.0.0.1 4110 VivaWallet", saved);
        // Splitting on spaces works only because neither the address nor the port contains one.
        assertEquals(ConcertModel.VIVAWALLET, ConcertModel.fromString(saved.split(" ")[2]));
    }

    @Test
    public void aMissingPortIsShownAndNothingSaved() {
        DialogParameters dialog = open();
        ((EditText) dialog.findViewById(R.id.address_ip)).setText("127.0.0.1");
        dialog.findViewById(R.id.valid).performClick();
        // Without a port, onValid is not called and the warning is shown instead.
        assertNull(saved);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ip_port_missing).getVisibility());
    }
}
