package com.velrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.beltelin.VivaWalletActivity;
import com.evvador.TillSeed;
import com.evvador.activities.GiftCheckCashActivity;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import posbackend.BackendStandIn;

/** Job 30: a card payment through the SumUp reader, the Alrotro app and the Viva Wallet app, as the till dispatches it. */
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
        Uri sent = shadowOf(viva.get()).getNextStartedActivity().getData();
        assertEquals("sale", sent.getQueryParameter("action"));
        assertEquals("1250", sent.getQueryParameter("amount"));

        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("app://com.vivawallet.paymentresult?status=success&action=sale&amount=1250&referenceNumber=42"));
        assertEquals(VivaWalletActivity.class.getName(), till.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        viva.newIntent(answer);
        assertEquals(12.5f, result.getMovements().get(0).getSum(), 0.001f);
    }
}
