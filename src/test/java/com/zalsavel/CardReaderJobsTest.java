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

import com.zalsavel.android.commons.network.Network;
import com.zalsavel.android.commons.network.NetworkClient;
import com.zalsavel.android.commons.network.Scope;
import com.zalsavel.android.commons.state.MutableState;
import com.zalsavel.android.commons.state.State;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator;
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorStarter;
import com.zalsavel.payments.android.readers.core.CardReaderInfo;
import com.zalsavel.payments.android.readers.core.Reader;
import com.zalsavel.payments.android.readers.core.ReaderCommand;
import com.zalsavel.payments.android.readers.core.ReaderModel;
import com.zalsavel.payments.android.readers.core.ReaderState;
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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    private static ReaderState configurationFailed() {
        return new ReaderConfigurator.State.Failed() {
            @Override public ReaderConfigurator.Error getError() { return ReaderConfigurator.Error.BackendError; }
            @Override public CardReaderInfo getInfo() { return null; }
        };
    }

    /** A reader's configuration fails, is retried, the reader goes away and later fails again: retried 30 s after that failure. */
    @Test
    public void failedConfigurationIsRetriedThirtySecondsAfterTheFailure() {
        List<ReaderCommand> commands = new ArrayList<>();
        MutableState<ReaderState> state = MutableState.Companion.create(new ReaderState.Initial() { }, null);
        Reader reader = new Reader() {
            @Override public State<ReaderState> getState() { return state; }
            @Override public boolean command(ReaderCommand command) { return commands.add(command); }
        };
        Network network = new Network() {
            final MutableState<Network.State> online = MutableState.Companion.create(Network.State.Connected.INSTANCE, null);
            @Override public com.zalsavel.android.commons.state.State<Network.State> getState() { return online; }
            @Override public NetworkClient planet(Scope scope) { return null; }
            @Override public NetworkClient sun(Scope scope) { return null; }
            @Override public void start() { }
        };
        new ReaderConfiguratorStarter(network, EventsLoop.Companion.getMain()).register("reader", ReaderModel.values()[0], reader);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        state.update((current, old) -> configurationFailed());
        looper.idleFor(Duration.ofSeconds(31));
        assertEquals(1, commands.size());
        state.update((current, old) -> new ReaderState.Disconnected() { });
        looper.idleFor(Duration.ofSeconds(20));
        state.update((current, old) -> configurationFailed());
        looper.idleFor(Duration.ofSeconds(20));
        assertEquals(1, commands.size());
        looper.idleFor(Duration.ofSeconds(11));
        assertEquals(2, commands.size());
    }
}
