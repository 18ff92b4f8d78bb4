package com.zalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.refunds.RefundsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Currency;
import java.util.Date;

/**
 * A refund as CreditCardPaymentManager opens it for a retrieved card payment: the screen shows the refunded amount
 * and waits for the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefundJobTest {

    @Test
    public void refundScreenShowsTheAmountAndWaitsForConfirmation() {
        // Installed before SDK init, because the SDK keeps its keys in the AndroidKeyStore.
        AndroidKeyStoreForTests.install();
        Application app = RuntimeEnvironment.getApplication();
        ZalsaVelSDK.Instance.init(app, "YOUR_ZALSAVEL_CLIENT_ID", "app://com.zalsavel.connection");
        // A paid amount of 2000, of which the refund below takes 500.
        CardPaymentPayload payment = new CardPaymentPayload("ticket-42", 2000L, "5c7e0b8e-card-payment", false,
                Currency.getInstance("EUR"), new Date(), "VISA", "000123", "4242", "CHIP", "VISA CREDIT", true);
        Intent intent = new RefundsActivity.IntentBuilder(app)
                .cardPayment(payment)
                .refundAmount(500L)
                .reference(new TransactionReference.Builder("ticket-42").build())
                .build();
        RefundsActivity activity = Robolectric.buildActivity(RefundsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView amount = activity.findViewById(com.zalsavel.payments.android.ui.R.id.refunds_amount);
        // A refundAmount of 500 is expected on screen as 5,00 or 5.00, depending on the locale's
        // decimal separator. The shown text is the failure message.
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("5,00")
                || amount.getText().toString().contains("5.00"));
        // The confirm button is enabled asynchronously. This polls up to 100 rounds of 50 ms with
        // the main looper run each round.
        for (int i = 0; i < 100 && !activity.findViewById(com.zalsavel.payments.android.ui.R.id.refunds_button_confirm).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(true, activity.findViewById(com.zalsavel.payments.android.ui.R.id.refunds_button_confirm).isEnabled());
    }
}
