package com.solvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.evvador.R;
import com.solvovex.dialog.DialogChooseStackerToCollect;
import com.solvovex.dialog.DialogCollect;
import com.solvovex.dialog.DialogConnection;
import com.solvovex.dialog.DialogEnableCoinBanned;

import org.robolectric.RuntimeEnvironment;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.response.CollectResponse;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.error.ErrorCoinAcceptor;
import com.solvovex.utility.preference.ReadWritePreference;

import devices.glory.GloryCashRecyclerStandIn;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The Glory recycler jobs through CoinAcceptor, against the SOAP stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GloryCashRecyclerTest {

    private GloryCashRecyclerStandIn device;
    private final RecyclerTestSupport app = new RecyclerTestSupport();
    private CoinAcceptor coinAcceptor;

    @Before
    public void connect() throws Exception {
        device = new GloryCashRecyclerStandIn();
        device.load(1000, 2);
        device.load(500, 2);
        device.load(200, 5);
        device.load(50, 10);
        coinAcceptor = new CoinAcceptor(RuntimeEnvironment.getApplication(),
                ReadWritePreference.createPreference(device.address(), "80", "caisse", CoinAcceptorModel.GLORY_CI10, "EUR", "CAISSE-1"),
                app, CoinAcceptorTypeConstant.GLORY);
    }

    @After
    public void stop() {
        coinAcceptor.getControllerGlory().stopTcp();
        device.stop();
    }

    @Test
    public void connectsAndShowsTheStatus() throws Exception {
        assertEquals("Monnayeur prêt", app.await(HandlerCoinAcceptor.STATUS).obj);
        assertTrue(coinAcceptor.coinAcceptorIsOnline());
    }

    @Test
    public void takesACashPaymentAndGivesTheChange() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        coinAcceptor.payment(12.5f);
        app.until(device::isWaitingForCash);
        device.insert(2000, 1);
        Bundle paid = (Bundle) app.await(HandlerCoinAcceptor.PAYMENT).obj;
        assertEquals(20f, paid.getFloat("coinInserted"), 0.001);
        assertEquals(7.5f, paid.getFloat("overPm"), 0.001);
        assertEquals(1, device.pieces(2000));
        assertEquals(1, device.pieces(500));
        assertEquals(9, device.pieces(50));
    }

    @Test
    public void dispensesARefund() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        app.await(HandlerCoinAcceptor.INVENTORY_RESPONSE);
        coinAcceptor.payment(-7f);
        Bundle dispensed = (Bundle) app.await(HandlerCoinAcceptor.PAYMENT).obj;
        assertEquals(7f, dispensed.getFloat("overPm"), 0.001);
        assertEquals(1, device.pieces(500));
        assertEquals(4, device.pieces(200));
    }

    @Test
    public void connectionScreenListsTheStackersThenFinishes() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        coinAcceptor.getControllerGlory().stopTcp();
        device.load(100, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoinAcceptor[] connected = new CoinAcceptor[1];
        DialogConnection screen = new DialogConnection(activity,
                ReadWritePreference.createPreference(device.address(), "80", "caisse", CoinAcceptorModel.GLORY_CI10, "EUR", "CAISSE-1"),
                CoinAcceptorTypeConstant.GLORY, "Monnayeur") {
            @Override
            public void onSuccess(CoinAcceptor coinAcceptor) {
                connected[0] = coinAcceptor;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                fail(errorMessage);
            }
        };
        screen.show();
        View validate = screen.findViewById(R.id.positive);
        RecyclerView stackers = screen.findViewById(R.id.statusRecyclerView);
        app.until(() -> validate.getVisibility() == View.VISIBLE && stackers.getAdapter() != null);
        // the empty 1 euro stacker is the one alert shown
        assertEquals(1, stackers.getAdapter().getItemCount());
        validate.performClick();
        app.until(() -> connected[0] != null);
        assertFalse(screen.isShowing());
        connected[0].getControllerGlory().stopTcp();
    }

    @Test
    public void refusesARefundAboveTheStackersAndGivesBackACancelledPayment() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        app.await(HandlerCoinAcceptor.INVENTORY_RESPONSE);
        coinAcceptor.payment(-50f);
        assertEquals(10, ((Bundle) app.await(HandlerCoinAcceptor.ERROR).obj).getInt("TypeError"));

        coinAcceptor.payment(10f);
        app.until(device::isWaitingForCash);
        device.insert(500, 1);
        coinAcceptor.cancelPayment();
        app.await(HandlerCoinAcceptor.CANCEL_PAYMENT);
        assertEquals(2, device.pieces(500));
    }

    @Test
    public void keepsTheStackersUpToDateAfterARefusedRefund() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        app.await(HandlerCoinAcceptor.INVENTORY_RESPONSE);
        // 0.30 needs 10 or 20 cent coins, which the recycler lacks: it refuses, and the error stops the event server
        coinAcceptor.payment(-0.3f);
        assertEquals(ErrorCoinAcceptor.CHANGE_SHORTAGE, ((Bundle) app.await(HandlerCoinAcceptor.ERROR).obj).getInt("TypeError"));
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        for (int i = 0; i < 2; i++) {
            coinAcceptor.payment(-5f);
            app.await(HandlerCoinAcceptor.PAYMENT);
            app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        }
        // 45 held, 10 given back: the recycler's inventory events reach the stackers
        app.until(() -> coinAcceptor.getControllerGlory().getStackers().stream().mapToDouble(Stacker::getTotalAmountInStacker).sum() == 35);
    }

    @Test
    public void bannedCoinsListShowsEachRowsOwnTick() throws Exception {
        for (float value : new float[]{0.01f, 0.02f, 0.05f, 0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f})
            coinAcceptor.getListPieceToBan().add(new Denomination(Currency.EURO, value));
        DialogEnableCoinBanned dialog = new DialogEnableCoinBanned(Robolectric.buildActivity(Activity.class).setup().get(), coinAcceptor);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.checkedValueDenomination).performClick();
        // only the first coin is ticked, whatever row view shows another while scrolling down
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 20);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals(list.getChildAdapterPosition(row) == 0, ((CheckBox) row.findViewById(R.id.checkedValueDenomination)).isChecked());
            }
        }
    }

    @Test
    public void collectScreenShowsTheCountToKeep() throws Exception {
        new DialogCollect(Robolectric.buildActivity(Activity.class).setup().get(), coinAcceptor, false).show();
        Dialog parameters = ShadowDialog.getLatestDialog();
        parameters.findViewById(R.id.choose_stacker_to_collect).performClick();
        // the 50 cent stacker's card tapped in the chooser: chosen with 10 coins to keep
        ((DialogChooseStackerToCollect) ShadowDialog.getLatestDialog()).getDenominationClicked(coinAcceptor.getListDenominationManageByCoinAcceptor().get(5));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = parameters.findViewById(R.id.list_denomination_collect);
        assertEquals("10", ((TextInputLayout) rows.getChildAt(0).findViewById(R.id.denomination)).getEditText().getText().toString());
    }

    @Test
    public void collectTotalCountsBothCollectedBlocks() throws Exception {
        SoapSerializationEnvelope reply = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        reply.parse("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<n:CollectResponse xmlns:n=\"http://www.glory.co.jp/bruebox.xsd\" n:result=\"0\">"
                + "<n:Cash n:type=\"8\"><n:Denomination n:cc=\"EUR\" n:fv=\"500\" n:devid=\"1\"><n:Piece>2</n:Piece></n:Denomination></n:Cash>"
                + "<n:Cash n:type=\"2\"><n:Denomination n:cc=\"EUR\" n:fv=\"50\" n:devid=\"2\"><n:Piece>4</n:Piece></n:Denomination></n:Cash>"
                + "</n:CollectResponse></soapenv:Body></soapenv:Envelope>");
        CollectResponse collected = new CollectResponse(RuntimeEnvironment.getApplication(), (SoapObject) reply.bodyIn);
        assertEquals(2, collected.getListDenominationCollected().size());
        assertEquals(12f, collected.getTotal(), 0.001);
    }

    @Test
    public void refillsThenCollects() throws Exception {
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        coinAcceptor.fillCoinAcceptor();
        app.await(HandlerCoinAcceptor.START_REPLENISHMENT_FROM_ENTRANCE_REQUEST);
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);
        device.insert(500, 3);
        coinAcceptor.endFillCoinAcceptor();
        Map<?, ?> refilled = (Map<?, ?>) ((Bundle) app.await(HandlerCoinAcceptor.END_REPLENISHMENT_FROM_ENTRANCE_REQUEST).obj)
                .getSerializable("list_denomination_recharged");
        assertEquals(1, refilled.size());
        Map.Entry<?, ?> fives = refilled.entrySet().iterator().next();
        assertEquals(5f, ((DenominationGlory) fives.getKey()).getValue(), 0.001);
        assertEquals(3, fives.getValue());
        assertEquals(5, device.pieces(500));
        app.await(HandlerCoinAcceptor.FINISH_TRANSACTION);

        Map<Denomination, Integer> keep = new HashMap<>();
        keep.put(new Denomination(Currency.EURO, 5f), 1);
        coinAcceptor.collectRequest(keep);
        Bundle collected = (Bundle) app.await(HandlerCoinAcceptor.COLLECT_DENOMINATION).obj;
        assertEquals(20f, collected.getFloat("total_denomination_collected"), 0.001);
        assertEquals(1, device.pieces(500));
    }
}
