package com.lornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GALTADEX.OPI.FlowManagerEventArgs;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.terminal.OpiTerminal;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/** The CCV jobs (payment, refund, end of day) over OPI against the local terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControllerLorneRexTest {

    private OpiTerminal terminal;
    private String cardPort;
    private final Recorder callback = new Recorder();

    @Before
    public void startTerminal() throws Exception {
        // the device ports 4101/4102/4103 are fixed in ControllerLorneRex; the address and card port come from the settings
        terminal = new OpiTerminal(0, 4101, 4102, 4103);
        cardPort = String.valueOf(terminal.getCardPort());
    }

    @After
    public void stopTerminal() throws Exception {
        terminal.close();
    }

    private ControllerLorneRex controller(String port, float amount) {
        TransactionParameters parameters = new TransactionParameters(false);
        parameters.setIp("127.0.0.1");
        parameters.setPort(port);
        parameters.setTotalAmount(amount);
        return new ControllerLorneRex(RuntimeEnvironment.getApplication(), parameters, callback);
    }

    private String await() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (callback.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return callback.result;
    }

    @Test
    public void cardPaymentIsApprovedAndItsTicketPrinted() throws Exception {
        controller(cardPort, 12.5f).sendRequestTransaction();
        assertEquals("payment 12.5 CHF", await());
        assertTrue(callback.ticket, callback.ticket.contains("12.5 CHF"));
    }

    @Test
    public void refundThenEndOfDayTransmitsTheBatch() throws Exception {
        ControllerLorneRex controller = controller(cardPort, -4f);
        controller.sendRequestRefundTransaction();
        assertEquals("refund", await());
        callback.result = null;
        controller.sendFinalBalance();
        assertEquals("final balance", await());
        assertTrue(callback.ticket, callback.ticket.contains("TOTAL -4.00"));
        assertEquals("[CardServiceRequest/PaymentRefund, ServiceRequest/TransmitTrx]", terminal.received().toString());
    }

    @Test
    public void aDeclinedPaymentFails() throws Exception {
        controller(cardPort, 0f).sendRequestTransaction();
        assertEquals("failed", await());
    }

    @Test
    public void anUnreachableTerminalFails() throws Exception {
        controller("4099", 3f).sendRequestTransaction();
        assertEquals("failed", await());
    }

    @Test
    public void aPaymentWhoseScreenTurnsIsStillPaid() throws Exception {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DialogTransaction dialog = new DialogTransaction(screen.get(), new PreferencesManager(PreferencesManager.createPreferences("127.0.0.1", cardPort).put("printerStatus", "Available")), 12.5f);
        dialog.setCallbackResult(new DialogTransactionInterface() {
            @Override public void onPayment(float total, String currency, String c, String m, String e, String reference) { callback.result = "payment " + total; }
            @Override public void onCancel() { callback.result = "cancel"; }
            @Override public void onRepeatLastMessage(RepeatLastMessageResponse r) { }
            @Override public void onSuccess() { }
            @Override public void onFailed(int errorType, String errorMessage) { callback.result = "failed"; }
            @Override public void toPrint(String customerTicket, String merchantTicket, String eJournalTicket) { }
        });
        dialog.show(screen.get().getSupportFragmentManager(), "lornerex_dialog_transaction");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.sendTransactionAmount();
        screen.recreate(); // the screen turned
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("lornerex_dialog_transaction"));
        assertEquals("payment 12.5", await());
    }

    /** Stands for the app's dialog: prints what the terminal sends to the printer. */
    static class Recorder extends CallbackTransaction {
        volatile String result;
        volatile String ticket = "";

        @Override public void handlePrinter(FlowManagerEventArgs e) {
            ticket = e.getDeviceRequest().getOutputXML();
            e.setSuccess(true);
        }
        @Override public void handleCashierDisplay(FlowManagerEventArgs e) {
            e.setDeviceResponseInputType(DeviceResponseInputType.None);
            e.setSuccess(true);
        }
        @Override public void handleCustomerDisplay(FlowManagerEventArgs e) { e.setSuccess(true); }
        @Override public void handleJournalPrinter(FlowManagerEventArgs e) { e.setSuccess(true); }
        @Override public void handleEJournal(FlowManagerEventArgs e) { e.setSuccess(true); }
        @Override public void handleDeliveryBox(FlowManagerEventArgs e) { }
        @Override public void handleUnknown(FlowManagerEventArgs e) { }
        @Override public void handleAbortRequest(FlowManagerEventArgs e) { }
        @Override public void handleFlowEnded(FlowManagerEventArgs e) { }

        @Override public void onPayment(float total, String currencyIso, String customerTicket) { result = "payment " + total + " " + currencyIso; }
        @Override public void onCancel() { result = "cancel"; }
        @Override public void onFailed(int total, String error) { result = "failed"; }
        @Override public void onTimeout() { result = "timeout"; }
        @Override public void onActivation() { result = "activation"; }
        @Override public void onDeactivation() { result = "deactivation"; }
        @Override public void onRefundTransaction() { result = "refund"; }
        @Override public void onReversalTransaction() { result = "reversal"; }
        @Override public void onFinalBalance() { result = "final balance"; }
        @Override public void onStatus() { result = "status"; }
        @Override public void onContactTMS() { result = "tms"; }
        @Override public void onTransmitTrx() { result = "transmit"; }
        @Override public void onRepeatLastMessage(RepeatLastMessageResponse r) { result = "repeat"; }
        @Override public void onRestartTerminal() { result = "restart"; }
        @Override public void onPrint() { result = "print"; }
    }
}
