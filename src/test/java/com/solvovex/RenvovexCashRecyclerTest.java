package com.solvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.robolectric.Robolectric;

import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import devices.renvovex.RenvovexCashRecyclerStandIn;

import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalType;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.ChangeDeviceInfo;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Renvovex recycler through CoinAcceptor and the fr.selranor API, against the WebSocket stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenvovexCashRecyclerTest {

    @Test
    public void connectsThenTakesACashPaymentAndGivesTheChange() throws Exception {
        RenvovexCashRecyclerStandIn device = new RenvovexCashRecyclerStandIn();
        device.load(200, 5);
        device.load(50, 4);
        JSONObject preferences = ReadWritePreference.createPreference("127.0.0.1", String.valueOf(device.getPort()), "caissier",
                CoinAcceptorModel.RENVOVEX_1F, "EUR", "CAISSE-1");
        RecyclerTestSupport app = new RecyclerTestSupport();
        CoinAcceptor coinAcceptor = new CoinAcceptor(Robolectric.buildActivity(Activity.class).setup().get(), preferences, app, CoinAcceptorTypeConstant.RENVOVEX);

        app.await(HandlerCoinAcceptor.CONNECT);
        assertTrue(device.isStarted());
        assertEquals("CAISSE-1", device.terminal());

        coinAcceptor.payment(7.5f);
        app.until(device::isWaitingForCash);
        device.insert(500, 2);
        Bundle paid = (Bundle) app.await(HandlerCoinAcceptor.PAYMENT).obj;
        assertEquals(10f, paid.getFloat("coinInserted"), 0.001);
        assertEquals(2.5f, paid.getFloat("overPm"), 0.001);
        assertEquals(4, device.pieces(200));
        assertEquals(3, device.pieces(50));
        assertEquals(10f, coinAcceptor.getValueInStackerCollect(), 0.001);

        // the customer gives up after part of the amount: the payment ends as partial
        coinAcceptor.payment(4f);
        app.until(device::isWaitingForCash);
        device.insert(200, 1);
        device.cancelPayment();
        Bundle partial = (Bundle) app.await(HandlerCoinAcceptor.PAYMENT).obj;
        assertEquals("parital_payed", partial.getString("msg"));
        assertEquals(2f, partial.getFloat("coinInserted"), 0.001);
        device.stop();
    }

    // Its own sandbox (a distinct instrumentation configuration): the API's singletons keep the
    // other test's connection
    @Test
    @Config(instrumentedPackages = {"fr.selranor.api"})
    public void theServerReportingTheMachineLostTakesTheRecyclerOffline() throws Exception {
        RenvovexCashRecyclerStandIn device = new RenvovexCashRecyclerStandIn();
        JSONObject preferences = ReadWritePreference.createPreference("127.0.0.1", String.valueOf(device.getPort()), "caissier",
                CoinAcceptorModel.RENVOVEX_1F, "EUR", "CAISSE-1");
        RecyclerTestSupport app = new RecyclerTestSupport();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the messages saved by another version, one with a level that is not a number
        Files.write(new File(activity.getFilesDir(), "last_messages.txt").toPath(),
                "2026-01-04 09:00:00.000---ERROR---Porte ouverte---Erreur------CR-1\n".getBytes());
        CoinAcceptor coinAcceptor = new CoinAcceptor(activity, preferences, app, CoinAcceptorTypeConstant.RENVOVEX);
        app.await(HandlerCoinAcceptor.CONNECT);

        // device online (event 3, state yes)
        device.broadcast(signal("signalStateChanged", "\"event_type\":3,\"state\":1"));
        app.until(coinAcceptor::coinAcceptorIsOnline);

        // the server's serious error for the remote machine's unexpected disconnection
        device.broadcast(signal("signalMessage", "\"message\":{\"ie_type\":2,\"ie_operation\":0,\"idt_local_timestamp\":\"2026-01-05T10:00:00\","
                + "\"iobj_iot_identity\":null,\"is_data\":\"\",\"is_message_type_text\":\"\","
                + "\"is_text\":\"D\u00e9connexion inattendue de l'automate de paiement distant !\",\"is_operation_text\":\"\"}"));
        app.until(() -> !coinAcceptor.coinAcceptorIsOnline());
        device.stop();
    }

    @Test
    public void readsEveryDepositOfAListWrittenWithASpaceAfterEachComma() throws Exception {
        String deposits = "[{\"ie_fund_type\":2,\"idc_value\":2,\"is_currency\":\"EUR\",\"ii_qty\":2,\"ib_manual\":false,\"is_data\":\"\"}, "
                + "{\"ie_fund_type\":3,\"idc_value\":5,\"is_currency\":\"EUR\",\"ii_qty\":1,\"ib_manual\":false,\"is_data\":\"\"}, "
                + "{\"ie_fund_type\":2,\"idc_value\":0.5,\"is_currency\":\"EUR\",\"ii_qty\":1,\"ib_manual\":false,\"is_data\":\"\"}]";

        // the deposit signal, as the recycler sends it while the customer pays
        MessageSignal signal = new MessageSignal(SignalType.SIGNAL_DEPOSIT, "{\"cm_ws_rpc_call\":{\"function\":\"API.crCashRecycler.signalDeposit\","
                + "\"job_id\":\"1\",\"session_id\":\"s\",\"params\":{\"deposits\":" + deposits + "}}}");
        assertEquals(new BigDecimal("9.5"), total((List<?>) signal.getParams().get(0).getValue()));

        // the deposits of the payment's reply
        ArrayList<Amount> template = new ArrayList<>();
        template.add(new Amount());
        MessageResult result = new MessageResult();
        result.withField("alst_transaction_deposits", template, template.get(0));
        result.setRawReturnedJson("{\"alst_transaction_deposits\":" + deposits + "}");
        assertEquals(new BigDecimal("9.5"), total((List<?>) result.getFieldValues().get("alst_transaction_deposits")));
    }

    @Test
    public void readsTheCodeOfAStatusGivenByItsOkFlag() {
        String reply = "{\"cm_ws_rpc_call\":{\"function\":\"API.crCashRecycler.start\",\"job_id\":\"1\",\"session_id\":\"s\","
                + "\"status\":{\"is_message\":\"\",\"islst_warnings\":[],\"ib_ok\":%s}}}";
        assertEquals(0, HandshakeMessage.getStatusCode(String.format(reply, "true")));
        assertNotEquals(0, HandshakeMessage.getStatusCode(String.format(reply, "false")));
    }

    @Test
    public void keepsTheStartStatusOfADeviceNotifiedWithoutItsOkFlag() throws Exception {
        MessageSignal signal = new MessageSignal(SignalType.DEVICE_NOTIFICATION, signal("signalDeviceNotification", "\"device_infos\":[{\"ie_claim_state\":1,"
                + "\"ii_index\":0,\"ie_device_online_state\":1,\"is_name\":\"CR-10\",\"inv_start_status\":{\"is_message\":\"Monnayeur absent\","
                + "\"islst_warnings\":[],\"ii_status\":3},\"is_claim_state_message\":\"\"}],\"index_best_elligible_device\":0,\"index_current_device\":0,"
                + "\"title\":\"\",\"permanent_change\":false,\"show_permanent_change_choice\":false"));
        ChangeDeviceInfo device = (ChangeDeviceInfo) ((List<?>) signal.getParams().get(0).getValue()).get(0);
        assertEquals("Monnayeur absent", device.getStart_status().getMessage());
    }

    private static BigDecimal total(List<?> amounts) {
        BigDecimal total = BigDecimal.ZERO;
        for (Object amount : amounts) {
            total = total.add(((Amount) amount).getValue().multiply(BigDecimal.valueOf(((Amount) amount).getQty())));
        }
        return total.stripTrailingZeros();
    }

    private static String signal(String name, String params) {
        return "{\"cm_ws_rpc_call\":{\"function\":\"API.crCashRecycler." + name + "\",\"job_id\":\"" + UUID.randomUUID()
                + "\",\"session_id\":\"\",\"params\":{" + params + "}}}";
    }
}
