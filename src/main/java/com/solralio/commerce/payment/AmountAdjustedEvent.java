package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.AmountAdjustment;
import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.BaseParcel;

import java.math.BigDecimal;

/**
 * {@link AmountAdjustedEvent} allows the merchant to make adjustments to the transaction and payment amounts
 * when an amount from the customer has been received.
 */

public class AmountAdjustedEvent extends TransactionEvent {
    /**
     * Static <code>String</code> used to identify that the type of the event is Amount Adjusted.
     */
    public static final String TYPE = "AMOUNT_ADJUSTMENT_EVENT";

    /**
     * Used to construct a new {@link AmountAdjustedEvent} from a {@link Parcel}.
     */

    public static final Parcelable.Creator<AmountAdjustedEvent> CREATOR = new BaseParcel.ParcelCreator<>();

    /**
     * Adjustments and payment are fixed at construction; the merchant's changes go into a
     * Response, not into this event.
     */
    private final AmountAdjustment[] mAmountAdjustments;
    private final Payment mPayment;

    /**
     * Returns any adjustments received from the customer that have been applied to the {@link Transaction} or {@link com.solralio.commerce.entities.Payment}.
     *
     * @return An array of {@link AmountAdjustment}s
     */
    public AmountAdjustment[] getAdjustments() {
        return mAmountAdjustments;
    }

    /**
     * Returns the {@link Payment} for which this amount has been received
     *
     * @return The {@link Payment}
     */
    public Payment getPayment() {
        return mPayment;
    }

    /**
     * Generates a {@link Response} object with the information inside this event, ready for addition of the user
     * response values.
     *
     * @return a {@link Response} object with the information inside this event, ready for addition of the user response values.
     */
    public Response generateResponse() {
        return new Response(getSessionId(), getInvoiceId(), getTransaction(), getPayment());
    }

    AmountAdjustedEvent(final String sessionId, final int parcelVersion, final String invoiceId, final AmountAdjustment[] adjustments, final Payment payment) {
        super(sessionId,parcelVersion,TYPE,invoiceId);
        mAmountAdjustments=adjustments;
        mPayment=payment;
    }

    public AmountAdjustedEvent(final Parcel in, final int parcelVersion) {
        super(in,parcelVersion);
        // Fields are read in the same order writeToParcel writes them: adjustments first, then
        // payment. Both methods must change together.
        mAmountAdjustments=in.createTypedArray(AmountAdjustment.CREATOR);
        mPayment=in.readParcelable(Payment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeTypedArray(mAmountAdjustments,flags);
        dest.writeParcelable(mPayment,flags);
    }

    @Override
    public void setParcelVersion(final int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        // The new version is passed down to the adjustments and payment so that nested objects are
        // written with the same version as the event.
        safelySetParcelVersion(parcelVersion, mAmountAdjustments);
        safelySetParcelVersion(parcelVersion, mPayment);
    }

    /**
     * {@link Response} is the class used to respond to an {@link AmountAdjustedEvent}.
     */
    public static class Response extends TransactionEvent.Response {

        private AmountAdjustment[] mResponseAmountAdjustments;
        private Payment mResponsePayment;
        /**
         * A new response carries the event's payment but no adjustments until setAdjustments or
         * applyAdjustments is called.
         */
        private Response(String sessionId, final String invoiceId, final Transaction transaction, final Payment payment) {
            super(sessionId, TYPE, invoiceId, transaction);
            mResponsePayment=payment;
        }

        /**
         * Allows the Merchant App to respond to a {@link AmountAdjustedEvent} with any adjustments to the {@link Transaction} with
         * a basic amount.
         *
         * @param adjustments an array of {@link AmountAdjustment}s to set as the adjustments of this response.
         */
        public void setAdjustments(final AmountAdjustment[] adjustments) {
            mResponseAmountAdjustments = adjustments;
        }

        /**
         * Applies any adjustments received from the customer to the {@link Transaction} or {@link com.solralio.commerce.entities.Payment}.
         * This is the same as calling {@link #setAdjustments(AmountAdjustment[])} with the object received in the event
         * and then calling the {@link Transaction#setAmount(BigDecimal)} and {@link Payment#setRequestedPaymentAmount(BigDecimal)}
         * with an amount calculated based on the adjustments object.
         *
         * @param adjustments An array of {@link AmountAdjustment}s from a AmountAdjustedEvent.
         */
        public void applyAdjustments(final AmountAdjustment[] adjustments) {
            // The adjustments are stored even when null or empty. In those cases the amounts below
            // are left unchanged.
            setAdjustments(adjustments);
            if(adjustments != null && adjustments.length > 0) {
                // The running totals start from the current amounts. Each percentage is taken from
                // the unadjusted base, so percentages do not compound. For example, with a base of
                // 100, a percentage of 0.10 and a fixed value of 5, the result is 100 + 10 + 5 =
                // 115. The transaction, the payment and both of their amounts must be non-null
                // when any adjustment is given.
                BigDecimal adjustedTransactionAmount = getTransaction().getAmount();
                BigDecimal transactionAmount = getTransaction().getAmount();
                BigDecimal adjustedPaymentAmount = getPayment().getRequestedPaymentAmount();
                BigDecimal paymentAmount = getPayment().getRequestedPaymentAmount();

                for (AmountAdjustment adjustment : adjustments) {
                    BigDecimal transactionAdjustmentAmount;
                    BigDecimal paymentAdjustmentAmount;
                    // A percentage is a plain multiplier on the base amount, so 0.10 adds ten
                    // percent and a negative value subtracts.
                    if (adjustment.shouldUsePercentageForAdjustment()) {
                        if (adjustment.getAdjustmentPercentage() != null) {
                            transactionAdjustmentAmount = transactionAmount.multiply(adjustment.getAdjustmentPercentage());
                            paymentAdjustmentAmount = paymentAmount.multiply(adjustment.getAdjustmentPercentage());
                        } else {
                            // A percentage adjustment with no percentage set contributes nothing.
                            transactionAdjustmentAmount = BigDecimal.ZERO;
                            paymentAdjustmentAmount = BigDecimal.ZERO;
                        }
                    } else {
                        // The same fixed value is added to both the transaction amount and the
                        // payment amount. It may be null.
                        transactionAdjustmentAmount = adjustment.getAdjustmentValue();
                        paymentAdjustmentAmount = adjustment.getAdjustmentValue();
                    }

                    // A null adjustment amount is skipped, leaving the total as it was.
                    if (transactionAdjustmentAmount != null) {
                        adjustedTransactionAmount = adjustedTransactionAmount.add(transactionAdjustmentAmount);
                    }

                    if (paymentAdjustmentAmount != null) {
                        adjustedPaymentAmount = adjustedPaymentAmount.add(paymentAdjustmentAmount);
                    }
                }

                // Amounts are written back only once, after every adjustment has been summed.
                getTransaction().setAmount(adjustedTransactionAmount);
                getPayment().setRequestedPaymentAmount(adjustedPaymentAmount);
            }
        }

        /**
         * @return the {@link Payment} of this response.
         */
        public Payment getPayment() {
            return mResponsePayment;
        }

        /**
         * @param payment the {@link Payment} to set as the payment of this response.
         */
        public void updatePayment(final Payment payment) {
            mResponsePayment = payment;
        }

        public Response(Parcel in, final int parcelVersion) {
            super(in,parcelVersion);
            // Read order must mirror writeToParcel below: adjustments, then payment.
            mResponseAmountAdjustments=in.createTypedArray(AmountAdjustment.CREATOR);
            mResponsePayment=in.readParcelable(Payment.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest,flags);
            dest.writeTypedArray(mResponseAmountAdjustments,flags);
            dest.writeParcelable(mResponsePayment,flags);
        }
    }
}
