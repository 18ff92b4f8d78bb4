package com.zalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.readers.CardReadersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The card-reader SDK as the app starts it (MyApplication.initZalsaVelSDK) and opens its screens
 * (CreditCardPaymentManager). Before the shop has signed in, the pairing screens open on the rationale of what is
 * missing and a card payment ends on the failure screen; once signed in (through the sign-in stand-in) and started,
 * pairing offers the reader models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardReaderJobsTest {

    private Application app;

    @Before
    public void setUp() {
        AndroidKeyStoreForTests.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ZalsaVelSDK.Instance.init(app, "YOUR_ZALSAVEL_CLIENT_ID", "app://com.zalsavel.connection");
    }

    private static Fragment shownIn(FragmentActivity activity, int containerId) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
            if (fragment != null) {
                return fragment;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return null;
    }

    @Test
    public void pairingAfterSignInOffersTheReaderModels() throws InterruptedException {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ZalsaVelSDK.Instance.getUser().login("refresh-token-of-the-shop");
        ZalsaVelSDK.Instance.start();
        try {
            CardReadersActivity activity = Robolectric.buildActivity(CardReadersActivity.class).setup().get();
            Fragment shown = shownIn(activity, android.R.id.content);
            assertNotNull(shown);
            assertEquals("AvailableModelsFragment", shown.getClass().getSimpleName());

            // picking a model (the row after the header) opens the scan for its readers
            RecyclerView models = shown.requireView().findViewById(com.zalsavel.payments.android.ui.R.id.pairing_available_models_list);
            models.findViewHolderForAdapterPosition(1).itemView.performClick();
            Fragment scanning = shown;
            for (int i = 0; i < 100 && scanning == shown; i++) {
                Thread.sleep(50);
                scanning = shownIn(activity, android.R.id.content);
            }
            assertEquals("ScanningFragment", scanning.getClass().getSimpleName());
        } finally {
            ZalsaVelSDK.Instance.stop();
            ZalsaVelSDK.Instance.getUser().logout();
        }
    }

    @Test
    public void paymentBeforeSignInFails() {
        Intent intent = new CardPaymentActivity.IntentBuilder(app)
                .amount(1250L)
                .reference(new TransactionReference.Builder("ticket-42").build())
                .enableTipping(false)
                .enableInstalments(false)
                .enableLogin(false)
                .build();
        CardPaymentActivity activity = Robolectric.buildActivity(CardPaymentActivity.class, intent).setup().get();
        Fragment shown = shownIn(activity, com.zalsavel.payments.android.ui.R.id.container);
        assertNotNull(shown);
        assertEquals("PaymentFailedFragment", shown.getClass().getSimpleName());
    }
}
