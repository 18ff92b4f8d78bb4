package com.velrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alnolix.pclservice.PclService;
import com.alnolix.service.TransactionService2;
import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.FullePaybridgeDialog;
import com.evvador.dialogs.ingenico.IngenicoTPEDialog;
import com.evvador.ingenico.IngenicoManager;
import com.evvador.utility.MyApplication;
import com.velrelin.paybridge.PayBridgeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

import posbackend.BackendStandIn;

/** On the other terminal types: a card payment through the app's dispatch, set up as the terminal screen stores it. */
@RunWith(RobolectricTestRunner.class)
public class TerminalPaymentTest {

    private BackendStandIn backend;
    private Activity till;
    private PaymentResult result;

    @Before
    public void start() throws Exception {
        backend = TillSeed.login();
        till = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void pay(float amount) throws InterruptedException {
        PaymentParams params = new PaymentParams(MovementConstant.getCreditCard(till), amount, 1, "2026-12-14", "2026-12-14 12:00:00", "", 1, 0);
        assertTrue(CreditCardPaymentManager.getInstance().launch(till, params, new RunnableArg() {
            @Override public void failed(PaymentResult args) { }
            @Override public void cancelled(PaymentResult args) { }
            @Override public void success(PaymentResult args) { result = args; }
        }));
        TillSeed.await(() -> result != null);
    }

    @Test
    public void cardPaymentOnThePayBridgeBox() throws Exception {
        try (PayBridgeStandIn box = new PayBridgeStandIn(0)) {
            FullePaybridgeDialog setup = new FullePaybridgeDialog(till);
            ((EditText) setup.getView().findViewById(R.id.address_ip)).setText("127.0.0.1");
            ((EditText) setup.getView().findViewById(R.id.port)).setText(String.valueOf(box.getPort()));
            setup.show();
            setup.findViewById(R.id.positive).performClick();
            BoundPrintService.handOver();

            pay(12.5f);
            assertEquals(12.5f, result.getMovements().get(0).getSum(), 0.001f);
        }
    }

    @Test
    public void cardPaymentOnTheAxiumTerminal() throws Exception {
        axium();
        pay(8.4f);
        assertEquals(8.4f, result.getMovements().get(0).getSum(), 0.001f);
    }

    /** A negative amount goes to the terminal as a refund and comes back as a card movement out. */
    @Test
    public void cardRefundOnTheAxiumTerminal() throws Exception {
        axium();
        pay(-8.4f);
        assertEquals(-8.4f, result.getMovements().get(0).getSum(), 0.001f);
    }

    private void axium() {
        ShadowBuild.setManufacturer("LANDI");
        ShadowBuild.setModel("DX8000");
        ComponentName service = new ComponentName("com.alnolix.service", "com.alnolix.service.TransactionService2");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("bind_v2").setComponent(service), service, Robolectric.setupService(TransactionService2.class).onBind(null));
    }

    @Test
    public void cardPaymentOnTheBluetoothTerminal() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:55")));
        IngenicoTPEDialog setup = new IngenicoTPEDialog(till);
        ((Spinner) setup.getView().findViewById(R.id.ingenicoSpinner)).setSelection(1);
        setup.show();
        setup.findViewById(R.id.positive).performClick();

        Intent bind = new Intent(till.getApplication(), PclService.class).putExtra("FILE_NAME", IngenicoManager.fileName);
        shadowOf(till.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(till.getApplication(), PclService.class), Robolectric.setupService(PclService.class).onBind(bind));
        BoundPrintService.start();
        TillSeed.await(() -> MyApplication.getInstance().getIngenicoManager().mPclService != null);

        pay(20f);
        assertEquals(20f, result.getMovements().get(0).getSum(), 0.001f);
    }
}
