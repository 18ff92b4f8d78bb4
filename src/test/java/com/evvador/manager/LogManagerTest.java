package com.evvador.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** An operator picked in the log-in list without password becomes the logged operator shown on the button. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pickedOperatorIsLoggedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        boolean[] logged = new boolean[1];
        // A one-element array records that onLogged ran, because a local boolean cannot be changed
        // from inside the anonymous class.
        LogManager manager = new LogManager(activity, button, false) {
            @Override
            public void onLogged() {
                logged[0] = true;
            }
        };
        manager.initialize();
        // Before any pick, the button shows the log-in label.
        assertEquals(activity.getString(R.string.log_in), button.getText().toString());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.logListView);
        // Position 0 is the first operator in the list; that operator is expected to have id 1 and
        // the name shown on the button.
        list.performItemClick(null, 0, 0);
        assertTrue(logged[0]);
        assertEquals("Alex M.", button.getText().toString());
        assertEquals(1, MyApplication.getInstance().getUserLogManager().getLoggedOperator().getId());
    }
}
