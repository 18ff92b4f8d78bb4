/*
 * Carries loyalty adjustments and a payment to a listener, and lets the listener answer through
 * the nested Response. The event flattens the offers of all its adjustments. generateResponse
 * seeds a Response with the event's session, invoice, transaction and payment. The listener can
 * then select a loyalty identifier or apply offers, which change the transaction and payment
 * amounts. Both classes travel as parcels, so each parcel constructor must read fields in the same
 * order its writeToParcel writes them.
 */
package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.LoyaltyAdjustment;
import com.solralio.commerce.entities.LoyaltyIdentifier;
import com.solralio.commerce.entities.Offer;
import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.BaseParcel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class LoyaltyReceivedEvent extends TransactionEvent {
    public static final String TYPE = "LOYALTY_RECEIVED_EVENT";
    public static final Parcelable.Creator<LoyaltyReceivedEvent> CREATOR = new BaseParcel.ParcelCreator();
    private final Payment mPayment;
    private final ArrayList<LoyaltyAdjustment> mLoyaltyAdjustments;

    /**
     * Builds a new array on each call, so callers can change it without touching the event's list;
     * with no adjustments the array is empty rather than null.
     */
    public LoyaltyAdjustment[] getLoyaltyAdjustments() {
        return this.mLoyaltyAdjustments != null ? this.mLoyaltyAdjustments.toArray(new LoyaltyAdjustment[this.mLoyaltyAdjustments.size()]) : new LoyaltyAdjustment[0];
    }

    /**
     * Flattens the offers of every adjustment into one new list in adjustment order, skipping
     * adjustments whose list is null or empty; for example adjustments holding [A, B], null and
     * [C] give [A, B, C].
     */
    public ArrayList<Offer> getLoyaltyOffersList() {
        if (this.mLoyaltyAdjustments != null) {
            ArrayList<Offer> offers = new ArrayList();

            for (LoyaltyAdjustment adjustment : this.mLoyaltyAdjustments) {
                ArrayList<Offer> offersToAdd = adjustment.getLoyaltyOffersList();
                if (offersToAdd != null && !offersToAdd.isEmpty()) {
                    offers.addAll(offersToAdd);
                }
            }

            return offers;
        } else {
            return new ArrayList(0);
        }
    }

    public Payment getPayment() {
        return this.mPayment;
    }

    /**
     * The response starts with no loyalty offers set and takes the event's payment as its response
     * payment.
     */
    public Response generateResponse() {
        return new Response(this.getSessionId(), this.getInvoiceId(), this.getTransaction(), this.getPayment());
    }

    /**
     * A null array gives an empty list; trimToSize drops spare capacity because the list is not
     * grown afterwards.
     */
    LoyaltyReceivedEvent(String sessionId, int limitedParcelVersion, String invoiceId, LoyaltyAdjustment[] loyaltyAdjustments, Payment payment) {
        super(sessionId, limitedParcelVersion, "LOYALTY_RECEIVED_EVENT", invoiceId);
        this.mLoyaltyAdjustments = new ArrayList();
        if (loyaltyAdjustments != null) {
            this.mLoyaltyAdjustments.addAll(Arrays.asList(loyaltyAdjustments));
        }

        this.mLoyaltyAdjustments.trimToSize();
        this.mPayment = payment;
    }

    /**
     * Reads the adjustments and then the payment, after the base fields, matching the order
     * writeToParcel uses.
     */
    public LoyaltyReceivedEvent(Parcel in, int limitedParcelVersion) {
        super(in, limitedParcelVersion);
        this.mLoyaltyAdjustments = new ArrayList();
        in.readTypedList(this.mLoyaltyAdjustments, LoyaltyAdjustment.CREATOR);
        this.mPayment = (Payment)in.readParcelable(Payment.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mLoyaltyAdjustments);
        dest.writeParcelable(this.mPayment, flags);
    }

    /**
     * Passes the version on to the adjustments as well as to the base event.
     */
    public void setParcelVersion(int version) {
        super.setParcelVersion(version);
        this.safelySetParcelVersion(version, this.mLoyaltyAdjustments);
    }

    public static class Response extends TransactionEvent.Response {
        private ArrayList<Offer> mResponseOffers;
        private Payment mResponsePayment;

        /**
         * A null or empty array sets the offers to null; otherwise the offers are copied into a
         * new list sized to the array.
         */
        public void setLoyaltyOffers(Offer[] loyaltyOffers) {
            if (loyaltyOffers != null && loyaltyOffers.length > 0) {
                this.mResponseOffers = new ArrayList(loyaltyOffers.length);
                this.mResponseOffers.addAll(Arrays.asList(loyaltyOffers));
            } else {
                this.mResponseOffers = null;
            }

        }

        /**
         * Stores the given list itself, so later changes the caller makes to that list show up in
         * the response.
         */
        public void setLoyaltyOffers(ArrayList<Offer> loyaltyOffers) {
            this.mResponseOffers = loyaltyOffers;
        }

        /**
         * Records the offers, then shifts the transaction amount and the requested payment amount
         * by each offer. An offer contributes its fixed discount if set, else its percent discount
         * times the starting amount, else its plain amount, and each non-null contribution is
         * added. Percent offers use the amounts from before this call, so they do not compound:
         * with transaction 10.00, a discount of -1.00 and a percent discount of -0.10 give 10.00 -
         * 1.00 - 1.00 = 8.00. A null or empty list leaves both amounts as they were.
         */
        public void applyLoyaltyOffers(ArrayList<Offer> loyaltyOffers) {
            this.setLoyaltyOffers(loyaltyOffers);
            if (loyaltyOffers != null && !loyaltyOffers.isEmpty()) {
                BigDecimal newTransactionAmount = this.getTransaction().getAmount();
                // These two starting values stay fixed as the base for percent offers while the
                // new amounts accumulate.
                BigDecimal oldTransactionAmount = this.getTransaction().getAmount();
                BigDecimal newPaymentAmount = this.getResponsePayment().getRequestedPaymentAmount();
                BigDecimal oldPaymentAmount = this.getResponsePayment().getRequestedPaymentAmount();

                BigDecimal appliedOfferAmount;
                BigDecimal appliedPaymentOfferAmount;
                for (Offer offer : loyaltyOffers) {
                    if (offer.getOfferDiscount() != null) {
                        appliedOfferAmount = offer.getOfferDiscount();
                        appliedPaymentOfferAmount = offer.getOfferDiscount();
                    } else if (offer.getOfferPercentDiscount() != null) {
                        appliedOfferAmount = oldTransactionAmount.multiply(offer.getOfferPercentDiscount());
                        appliedPaymentOfferAmount = oldPaymentAmount.multiply(offer.getOfferPercentDiscount());
                    } else {
                        appliedOfferAmount = offer.getAmount();
                        appliedPaymentOfferAmount = offer.getAmount();
                    }

                    // An offer with no discount, no percent discount and no amount yields null
                    // here and adds nothing.
                    if (appliedOfferAmount != null) {
                        newTransactionAmount = newTransactionAmount.add(appliedOfferAmount);
                    }

                    if (appliedPaymentOfferAmount != null) {
                        newPaymentAmount = newPaymentAmount.add(appliedPaymentOfferAmount);
                    }
                }

                this.getTransaction().setAmount(newTransactionAmount);
                this.getResponsePayment().setRequestedPaymentAmount(newPaymentAmount);
            }

        }

        /**
         * Unlike the event's array getter, this returns null when no offers are set.
         */
        public Offer[] getLoyaltyOffers() {
            return this.mResponseOffers != null ? this.mResponseOffers.toArray(new Offer[this.mResponseOffers.size()]) : null;
        }

        public ArrayList<Offer> getLoyaltyOffersList() {
            return this.mResponseOffers;
        }

        /**
         * Copies the identifier's email and phone number onto the response transaction; does
         * nothing if either the transaction or the identifier is null.
         */
        public void selectLoyaltyIdentifier(LoyaltyIdentifier loyaltyIdentifier) {
            Transaction transaction = this.getTransaction();
            if (transaction != null && loyaltyIdentifier != null) {
                transaction.setCustomerEmail(loyaltyIdentifier.getCustomerEmail());
                transaction.setCustomerPhoneNumber(loyaltyIdentifier.getCustomerPhoneNumber());
            }

        }

        public Payment getResponsePayment() {
            return this.mResponsePayment;
        }

        public void updatePayment(Payment payment) {
            this.mResponsePayment = payment;
        }

        private Response(String defaultSessionId, String invoiceId, Transaction responseTransaction, Payment responsePayment) {
            super(defaultSessionId, "LOYALTY_RECEIVED_EVENT", invoiceId, responseTransaction);
            this.mResponsePayment = responsePayment;
        }

        /**
         * Read order mirrors writeToParcel: base fields, then offers, then payment.
         */
        public Response(Parcel in, int limitedParcelVersion) {
            super(in, limitedParcelVersion);
            this.mResponseOffers = new ArrayList();
            in.readTypedList(this.mResponseOffers, Offer.CREATOR);
            this.mResponsePayment = (Payment)in.readParcelable(Payment.class.getClassLoader());
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(this.mResponseOffers);
            dest.writeParcelable(this.mResponsePayment, flags);
        }
    }
}
