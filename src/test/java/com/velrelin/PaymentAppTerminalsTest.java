package com.velrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.beltelin.VivaWalletActivity;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.DeviceActivity;
import com.evvador.activities.GiftCheckCashActivity;
import com.evvador.activities.MovementActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.google.android.material.tabs.TabLayout;
import com.pax.SylavexAndroidPaymentManager;
import com.sun.net.httpserver.HttpServer;
import com.zalsavel.AndroidKeyStoreForTests;
import com.zalsavel.android.auth.ZettleAuth;
import com.zalsavel.payments.android.payment.TransactionApprovedPayload;
import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.CardPaymentResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import posbackend.BackendStandIn;

/**
 * A card payment through the SumUp reader, the Alrotro app and the Viva Wallet app, as the till dispatches it;
 * a card-reader payment refunded from the payment screen; the Smile&Pay sign-in from the device screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAppTerminalsTest {

    private BackendStandIn backend;
    private PaymentResult result;
    private GiftCheckCashActivity till;

    private final RunnableArg outcome = new RunnableArg() {
        @Override public void failed(PaymentResult args) { }
        @Override public void cancelled(PaymentResult args) { }
        @Override public void success(PaymentResult args) { result = args; }
    };

    @Before
    public void openTill() throws Exception {
        backend = TillSeed.login();
        com.evvador.BoundPrintService.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftCheckCashActivity.class)
                .putExtra("reference", "CAD-001").putExtra("validity", 12).putExtra("AMOUNT", 12.5f);
        till = Robolectric.buildActivity(GiftCheckCashActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private boolean pay(long paymentMean, float amount, float tips) {
        return CreditCardPaymentManager.getInstance().launch(till, new PaymentParams(
                paymentMean == MovementConstant.CONSTANT_SUMUP ? MovementConstant.getSumUp(till) : MovementConstant.getCreditCard(till),
                amount, 1, "2026-12-14", "2026-12-14 12:00:00", "", 1, tips), outcome);
    }

    @Test
    public void sumUpReaderCharges() throws Exception {
        // as SumUpDialog stores a merchant's login
        LocalPreferenceManager.getInstance(till).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
        LocalPreferenceManager.getInstance(till).putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, true);
        new SumUpManager(till).loginSumUp("token");
        Settings.Secure.putInt(till.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        assertTrue(pay(MovementConstant.CONSTANT_SUMUP, 6.4f, 3.1f));
        assertEquals(new BigDecimal("6.40"), SumUpAPI.getLastCheckout().getTotal());
        assertEquals(new BigDecimal("3.10"), SumUpAPI.getLastCheckout().getTip());

        till.onActivityResult(SumUpManager.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, new Intent().putExtra("smp-result-code", 1)
                .putExtra("tx-info", new TransactionInfo(new BigDecimal("9.50"), new BigDecimal("3.10"), "TX-1")));
        assertEquals(6.4f, result.getMovements().get(0).getSumForOrder(), 0.001f);
        assertEquals("TX-1", new JSONObject(result.getMovements().get(0).getComment()).getString("transaction_code"));
    }

    @Test
    public void alrotroAppCharges() throws Exception {
        install("com.alrotro.macewindu");

        assertTrue(pay(MovementConstant.CONSTANT_CREDIT_CARD, 12.5f, 0));
        ShadowActivity.IntentForResult sent = shadowOf(till).getNextStartedActivityForResult();
        assertEquals(2222, sent.requestCode);
        JSONObject request = new JSONObject(sent.intent.getData().getQueryParameter("data"));
        assertEquals(1250, request.getInt("amount"));
        assertEquals("debit", request.getString("transactionType"));

        shadowOf(till).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"status\":\"ok\",\"amount\":1250}"));
        assertEquals(12.5f, result.getMovements().get(0).getSum(), 0.001f);
    }

    @Test
    public void vivaWalletAppCharges() {
        install(Tools.VIVAWALLET_POS_PACKAGE);

        assertTrue(pay(MovementConstant.CONSTANT_CREDIT_CARD, 12.5f, 0));
        ActivityController<VivaWalletActivity> viva = Robolectric.buildActivity(VivaWalletActivity.class, shadowOf(till).getNextStartedActivity()).setup();
        Intent request = shadowOf(viva.get()).getNextStartedActivity();
        assertEquals(Tools.VIVAWALLET_POS_PACKAGE, request.getPackage()); // the request carries the partner's client secret: to the Viva Wallet app alone
        Uri sent = request.getData();
        assertEquals("sale", sent.getQueryParameter("action"));
        assertEquals("1250", sent.getQueryParameter("amount"));

        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.vivawallet.paymentresult?status=success&action=sale&clientTransactionId="
                + sent.getQueryParameter("clientTransactionId") + "&amount=1250&referenceNumber=42"));
        assertEquals(VivaWalletActivity.class.getName(), till.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        viva.newIntent(answer);
        assertEquals(12.5f, result.getMovements().get(0).getSum(), 0.001f);
    }

    /** The Viva Wallet app's answer for another sale than the one asked (an earlier one's) records no payment. */
    @Test
    public void vivaWalletAnswerOfAnotherSaleRecordsNoPayment() {
        install(Tools.VIVAWALLET_POS_PACKAGE);

        assertTrue(pay(MovementConstant.CONSTANT_CREDIT_CARD, 12.5f, 0));
        ActivityController<VivaWalletActivity> viva = Robolectric.buildActivity(VivaWalletActivity.class, shadowOf(till).getNextStartedActivity()).setup();
        Uri sent = shadowOf(viva.get()).getNextStartedActivity().getData();

        viva.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.vivawallet.paymentresult?status=success&action=sale&clientTransactionId="
                + (Long.parseLong(sent.getQueryParameter("clientTransactionId")) - 60000) + "&amount=1250&referenceNumber=41")));
        assertNull(result);
    }

    /** The payment screen of a coffee (1.80) taken on the till. */
    private static MovementActivity paymentScreen() throws Exception {
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        TillSeed.openTill();
        return TillSeed.payment("Boissons", "Café");
    }

    /**
     * With the card reader signed in (the SDK's back end played here), a paid card line refunded from the payment
     * screen asks the SDK's refund for the payment's reader reference; a refund typed on the card mean with no paid
     * line behind it is declined by the reader and stays a plain line. In its own sandbox: the SDK is a process singleton.
     */
    @Test
    @Config(instrumentedPackages = {"com.zalsavel.payments.android.payment.refunds"})
    public void cardReaderRefundAsksTheSdkForThePaymentsReference() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        HttpServer sdkBackEnd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sdkBackEnd.createContext("/resources/payment/card", exchange -> {
            asked.set(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        sdkBackEnd.start();
        try {
            AndroidKeyStoreForTests.install();
            LocalPreferenceManager.getInstance(till).putBoolean(LocalPreferenceConstant.ZALSAVEL_CONNECTED, true);
            MyApplication.getInstance().initZalsaVelSDK();
            ZettleAuth.Companion.getInstance().getPreferences().edit()
                    .putString(ZettleAuth.KEY_BACKEND_URL, "http://127.0.0.1:" + sdkBackEnd.getAddress().getPort()).commit();
            ZalsaVelSDK.Instance.getUser().login("refresh-token-of-the-shop");
            MovementActivity pay = paymentScreen();

            TillSeed.payBy(pay, "Carte bancaire", "1");
            ShadowActivity.IntentForResult sent = shadowOf(pay).getNextStartedActivityForResult();
            TransactionReference reference = sent.intent.getParcelableExtra(CardPaymentActivity.REQUEST_EXTRA_REFERENCE);
            shadowOf(pay).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra(CardPaymentActivity.RESULT_EXTRA_PAYLOAD,
                    new CardPaymentResult.Completed(new TransactionApprovedPayload(reference, 100L, null, "", "", "", "", "", "VISA", 0, 0L,
                            "", "", "", "", "", null, "", "", null, null, "card-payment-1", false, false))));
            TillSeed.row(pay.findViewById(R.id.list_payments), reference.getId()).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            TillSeed.await(() -> asked.get() != null);
            assertEquals("apiReference=" + reference.getId(), asked.get());

            TillSeed.payBy(pay, "Carte bancaire", "-1");
            assertEquals(-1f, pay.getTicket().getPayments().get(0).getSum(), 0.001f);
        } finally {
            ZalsaVelSDK.Instance.getUser().logout();
            sdkBackEnd.stop(0);
        }
    }

    /** On a PAX model with the Sylavex payment app and the Smile&Pay agency, the sign-in from the terminals tab keeps the app's token. */
    @Test
    public void smileAndPaySignInFromTheDeviceScreenKeepsItsToken() throws Exception {
        ShadowBuild.setManufacturer("PAX");
        install(SylavexAndroidPaymentManager.PACKAGE_SYLAVEX_ANDROID);
        MerchantAccount.Companion.getInstance().setIdAgency(238);
        try {
            DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
            ((TabLayout) devices.findViewById(R.id.tabs)).getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            TillSeed.row(devices.findViewById(R.id.tpeListView), "Smile&Pay").findViewById(R.id.TPEButton).performClick();
            Dialog signIn = ShadowDialog.getLatestDialog();
            ((EditText) signIn.findViewById(R.id.editText1)).setText("ILOT-1");
            ((EditText) signIn.findViewById(R.id.editText2)).setText("CAISSE-1");
            signIn.findViewById(R.id.positive).performClick();

            ShadowActivity.IntentForResult sent = shadowOf(devices).getNextStartedActivityForResult();
            assertEquals("Login", sent.intent.getStringExtra("MESSAGE_TYPE"));
            shadowOf(devices).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("GLOBAL_STATUS", "1").putExtra("TOKEN", "TOKEN-1"));
            assertEquals("TOKEN-1", LocalPreferenceManager.getInstance(devices).getString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, ""));
        } finally {
            MerchantAccount.Companion.getInstance().setIdAgency(0);
        }
    }
}
