package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.AmountTotals;
import com.solralio.commerce.entities.Basket;
import com.solralio.commerce.entities.BasketAdjustment;
import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.BaseParcel;

/**
 * {@link BasketAdjustedEvent} notifies a MerchantApp to update its {@link Transaction} instance once
 * the basket has been adjusted.
 */

public class BasketAdjustedEvent extends TransactionEvent {
    /**
     * Static <code>String</code> used to identify that the type of the event is basket adjusted.
     */
    public static final String TYPE = "BASKET_ADJUSTMENT_EVENT";
    /**
     * Used to construct a new {@link BasketAdjustedEvent} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<BasketAdjustedEvent> CREATOR = new BaseParcel.ParcelCreator<>();

    /**
     * The original basket and its adjustment as received. The response holds the merchant's own
     * copies.
     */
    private final Basket mBasket;
    private final BasketAdjustment mBasketAdjustment;

    /**
     * Returns the original {@link Basket} of this event.
     *
     * @return The original {@link Basket}.
     */
    public Basket getOriginalBasket() {
        return mBasket;
    }

    /**
     * Returns the {@link BasketAdjustment} object of this event, which indicates how the basket has been adjusted.
     *
     * @return The {@link BasketAdjustment} of this event.
     */
    public BasketAdjustment getAdjustments() {
        return mBasketAdjustment;
    }

    /**
     * Generates a {@link Response} object with the information inside this event, ready for addition of the user
     * response values.
     *
     * @return a {@link Response} object with the information inside this event, ready for addition of the user response values.
     */
    public Response generateResponse() {
        // The response starts out holding the original basket.
        return new Response(getSessionId(), getInvoiceId(), getTransaction(), getOriginalBasket());
    }

    BasketAdjustedEvent(final String sessionId, final int parcelVersion, final String invoiceId, final Basket basket, final BasketAdjustment basketAdjustment) {
        super(sessionId, parcelVersion, TYPE, invoiceId);
        mBasket = basket;
        mBasketAdjustment=basketAdjustment;
    }

    public BasketAdjustedEvent(final Parcel in, final int parcelVersion) {
        super(in,parcelVersion);
        mBasket=in.readParcelable(Basket.class.getClassLoader());
        mBasketAdjustment=in.readParcelable(BasketAdjustment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeParcelable(mBasket,flags);
        dest.writeParcelable(mBasketAdjustment,flags);
    }

    @Override
    public void setParcelVersion(final int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        safelySetParcelVersion(parcelVersion, mBasket);
        safelySetParcelVersion(parcelVersion, mBasketAdjustment);
    }

    /**
     * {@link Response} is the class used to respond to an {@link BasketAdjustedEvent}.
     */
    public static class Response extends TransactionEvent.Response {
        private AmountTotals mResponseTotals;
        private Basket mResponseBasket;
        private BasketAdjustment mResponseBasketAdjustment;

        private Response(String sessionId, final String invoiceId, final Transaction transaction, final Basket basket) {
            super(sessionId, TYPE, invoiceId, transaction);
            mResponseBasket=basket;
            // The defaults are an empty adjustment and unset totals, so a response that is never
            // set up still has a basket, an adjustment object and totals to send back.
            mResponseBasketAdjustment = new BasketAdjustment();
            mResponseTotals = AmountTotals.getUnsetAmountTotals();
        }

        /**
         * Sets the {@link BasketAdjustment} as well as the {@link AmountTotals} on the returned Event, and clears
         * the final basket.
         *
         * @param adjustments The {@link BasketAdjustment} set by the Merchant App to indicate the basket has been adjusted.
         * @param totals      The {@link AmountTotals}, the amount totals for the basket.
         */
        public void setFinalAdjustments(final BasketAdjustment adjustments, final AmountTotals totals) {
            // A final basket and final adjustments are mutually exclusive. Setting one clears the
            // other.
            mResponseBasket = null;
            mResponseBasketAdjustment = adjustments;
            mResponseTotals = totals;
        }

        /**
         * Returns the adjustments that the event is responding with.
         *
         * @return The previously set {@link BasketAdjustment} for this response.
         */
        public BasketAdjustment getFinalAdjustments() {
            return mResponseBasketAdjustment;
        }

        /**
         * Sets the {@link Basket} as well as the {@link AmountTotals}, and clears the final adjustments.
         *
         * @param basket The entity set by the Merchant App to use as a replacement basket.
         * @param totals The entity set by the Merchant App to indicate the amount totals for the basket.
         */
        public void setFinalBasket(final Basket basket, final AmountTotals totals) {
            mResponseBasket = basket;
            // Clearing the adjustment makes hasAdjustment() return true, so a replacement basket
            // always counts as an adjustment.
            mResponseBasketAdjustment = null;
            mResponseTotals = totals;
        }

        /**
         * Returns the basket the merchant is responding with.
         *
         * @return The previously set {@link Basket} for this response.
         */
        public Basket getFinalBasket() {
            return mResponseBasket;
        }

        /**
         * Returns the amount totals the merchant is responding with.
         *
         * @return The previously set {@link AmountTotals} for this response.
         */
        public AmountTotals getFinalTotals() {
            return mResponseTotals;
        }

        /**
         * Checks if there are additional adjustments. A response without a {@link BasketAdjustment}
         * counts as adjusted.
         *
         * @return If there are additional adjustments or not
         */
        public boolean hasAdjustment() {
            // A null adjustment means a whole basket was supplied, which counts as adjusted.
            // Otherwise the adjustment's own flag decides.
            return mResponseBasketAdjustment == null || mResponseBasketAdjustment.getIsBasketAdjusted();
        }

        public Response(Parcel in, final int parcelVersion) {
            super(in,parcelVersion);
            // The parcel order is basket, adjustment, totals. This differs from the field
            // declaration order but must match writeToParcel.
            mResponseBasket=in.readParcelable(Basket.class.getClassLoader());
            mResponseBasketAdjustment=in.readParcelable(BasketAdjustment.class.getClassLoader());
            mResponseTotals=in.readParcelable(AmountTotals.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest,flags);
            dest.writeParcelable(mResponseBasket,flags);
            dest.writeParcelable(mResponseBasketAdjustment,flags);
            dest.writeParcelable(mResponseTotals,flags);
        }
    }
}
