package com.zalsavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.zalsavel.android.auth.ZettleAuth;
import com.zalsavel.android.commons.thread.EventsLoop;
import com.zalsavel.android.commons.util.Log;
import com.zalsavel.android.qrc.model.QrcPaymentType;
import com.zalsavel.android.qrc.paypal.ui.activation.PayPalQrcActivationActivity;
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentActivity;
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentResult;
import com.zalsavel.android.qrc.refund.QrcRefundManager;
import com.zalsavel.android.qrc.refund.QrcRefundManagerKtKt;
import com.zalsavel.android.qrc.refund.RefundFailureReason;
import com.zalsavel.android.qrc.refund.RefundType;
import com.zalsavel.android.sdk.core.auth.AuthenticationManager;
import com.zalsavel.android.qrc.sdk.api.R;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.sdk.network.interceptor.UserServiceInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import qrcbackend.QrcServiceStandIn;

/**
 * PayPal QR-code activation and payment as the SDK that the app starts offers them, for a shop signed in
 * whose organisation offers PayPal QR codes, with the QR-code back end a stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (a distinct instrumentation configuration): the SDK's process-wide singletons are
// then built with this class's Application, not with the one of a test class that ran before.
@Config(application = Application.class, instrumentedPackages = {"com.zalsavel.android.qrc"})
public class QrcJobsTest {

    private QrcServiceStandIn backend;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreForTests.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        Location shop = new Location(LocationManager.NETWORK_PROVIDER);
        shop.setLatitude(48.85);
        shop.setLongitude(2.35);
        shop.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(shop);
        ZalsaVelSDK.Instance.init(app, "YOUR_ZALSAVEL_CLIENT_ID", "app://com.zalsavel.connection");
    }

    private void signIn(boolean activated) throws Exception {
        backend = QrcServiceStandIn.start(0, activated);
        ZettleAuth.Companion.getInstance().getPreferences().edit().putString(ZettleAuth.KEY_BACKEND_URL, backend.getUrl()).commit();
        ZalsaVelSDK.Instance.getUser().logout();
        ZalsaVelSDK.Instance.getUser().login("refresh-token-of-the-shop");
    }

    @After
    public void tearDown() throws Exception {
        ZalsaVelSDK.Instance.getUser().logout();
        ZettleAuth.Companion.getInstance().getPreferences().edit().remove(ZettleAuth.KEY_BACKEND_URL).commit();
        backend.stop();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is asked once a round (it may act, as buyerPays does), its last answer returned.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        return met;
    }

    private static boolean shown(PayPalQrcActivationActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The shop asks for activation, the back end activates it: the screen offers the QR-code payments switch. */
    @Test
    public void activationOnTheBackEndOffersTheQrCodePaymentsSwitch() throws Exception {
        signIn(false);
        PayPalQrcActivationActivity activity = Robolectric.buildActivity(PayPalQrcActivationActivity.class,
                new PayPalQrcActivationActivity.IntentBuilder(RuntimeEnvironment.getApplication()).build()).setup().get();
        assertEquals(true, await(() -> shown(activity, R.id.activation_bottom_sheet_content_active_button)));

        activity.findViewById(R.id.activation_bottom_sheet_content_active_button).performClick();

        assertEquals(true, await(() -> shown(activity, R.id.activation_bottom_sheet_content_active_switch)));
    }

    /** Once activated, a payment shows its QR code; the buyer pays it and the screen ends completed. */
    @Test
    public void qrCodePaidByTheBuyerCompletesThePayment() throws Exception {
        signIn(true);
        PayPalQrcPaymentActivity activity = Robolectric.buildActivity(PayPalQrcPaymentActivity.class,
                new PayPalQrcPaymentActivity.IntentBuilder(RuntimeEnvironment.getApplication()).amount(1250L).reference("ticket-42").build())
                .setup().get();
        assertEquals(true, await(() -> {
            try { return backend.buyerPays(); } catch (IOException e) { throw new UncheckedIOException(e); }
        }));

        assertEquals(true, await(activity::isFinishing));
        PayPalQrcPaymentResult result = PayPalQrcPaymentActivity.fromIntent(shadowOf(activity).getResultIntent());
        assertEquals(PayPalQrcPaymentResult.Completed.class, result.getClass());
    }

    /** A refund of a payment that the back end doesn't know, the shop signed in: refused as not found. */
    @Test
    public void refundOfAnUnknownPaymentIsNotFound() throws Exception {
        signIn(true);
        CountDownLatch signedIn = new CountDownLatch(1); // the sign-in runs on the SDK's background loop
        EventsLoop.Companion.getBackground().post(() -> { signedIn.countDown(); return Unit.INSTANCE; });
        signedIn.await(5, TimeUnit.SECONDS);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserServiceInterceptor(ZettleAuth.Companion.getInstance())).build();
        QrcRefundManager refunds = QrcRefundManagerKtKt.create(QrcRefundManager.Companion, (AuthenticationManager) ZalsaVelSDK.Instance.getUser(),
                QrcPaymentType.PayPal.INSTANCE, UUID.randomUUID(), client, Log.Companion.get("Public"));
        AtomicReference<RefundFailureReason> reason = new AtomicReference<>();
        refunds.refundPayment("ticket-41", "refund-41", RefundType.Full.INSTANCE, payment -> Unit.INSTANCE,
                failure -> { reason.set(failure); return Unit.INSTANCE; });

        assertEquals(true, await(() -> reason.get() != null));
        assertEquals(RefundFailureReason.NotFound.class, reason.get().getClass());
    }
}
