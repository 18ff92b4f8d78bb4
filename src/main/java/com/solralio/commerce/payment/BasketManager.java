package com.solralio.commerce.payment;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.solralio.commerce.Status;
import com.solralio.commerce.entities.AmountTotals;
import com.solralio.commerce.entities.Basket;
import com.solralio.commerce.entities.Donation;
import com.solralio.commerce.entities.Merchandise;
import com.solralio.commerce.entities.Modifier;
import com.solralio.commerce.entities.Offer;
import com.solralio.commerce.entities.OutputContent;

/**
 * This class gives access to methods which allows manipulating with the payment
 * basket.
 * The merchandise (or other information put inside of the payment basket)
 * is passed to the service together with the amount totals.
 * <p>
 * All calls are forwarded to the service proxy.
 *
 */
public class BasketManager implements IBasketManager {
    /**
     * Used as the log tag by every call that goes through this manager.
     */
    private static final String TAG = "BasketManager";

    /**
     * Every basket call is forwarded to this proxy. asBinder() also returns the proxy's binder, so
     * this wrapper never exposes a binder of its own.
     */
    private final IBasketManager mProxy; // for AIDL
    private final String mSessionId;

    /**
     * Creates a basket manager and asks the proxy for the session ID.
     *
     * @param proxy Proxy to the basket manager service.
     */
    @SuppressWarnings("unused")
	BasketManager ( final IBasketManager proxy) {
        this.mProxy = proxy;
        String tmp = ""; // stays empty if the session ID cannot be determined
        // A RemoteException here does not fail construction. The manager is still usable, and
        // later error events carry the fallback session ID.
        try {
            tmp = proxy.getSessionId();
        } catch ( final RemoteException e) {
            Log.w(TAG, "Unable to determine the session ID.", e);
        }
        this.mSessionId = tmp;
    }

    /**
     * Takes the session ID as given and makes no remote call, so this constructor cannot fail on
     * an unreachable service.
     */
    BasketManager ( final IBasketManager proxy, final String sessionId) {
        this.mProxy = proxy;
        this.mSessionId = sessionId;
    }

    /**
     * Does nothing anymore.
     *
     * @return always a success event.
     * @deprecated this method is deprecated, call registerBasket instead.
     */
    @Deprecated
    public Status startBasket () {
        // The session ID is null here, unlike the error paths below, which pass getSessionId().
        return TransactionEvent.getGeneralSuccessEvent(null, "Start basket method is deprecated.");
    }

    @Override
    public String getSessionId () {
        // Returns the value fixed at construction; the proxy is never asked again.
        Log.i(TAG, "SDK VFITS getSessionId.");
        return this.mSessionId;
    }

    @Override
    public Status registerBasket(final Basket basket, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS registerBasket.");
        // Pattern for every forwarding method: a RemoteException becomes a general error event
        // tagged with the session ID, so callers get a Status instead of an exception. Other
        // runtime exceptions from the proxy are not caught and reach the caller.
        try {
            return this.mProxy.registerBasket(basket, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call registerBasket on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call registerBasket on service." + e.getMessage());
        }
    }

    @Override
    public Status finalizeBasket () {
        Log.i(TAG, "SDK VFITS finalizeBasket.");
        try {
            return this.mProxy.finalizeBasket();
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call finalizeBasket on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call finalizeBasket on service." + e.getMessage());
        }
    }

    @Override
    public Status purgeBasket () {
        Log.i(TAG, "SDK VFITS purgeBasket.");
        try {
            return this.mProxy.purgeBasket();
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call purgeBasket on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call purgeBasket on service." + e.getMessage());
        }
    }

    @Override
    public Basket getBasket () {
        Log.i(TAG, "SDK VFITS getBasket.");
        try {
            // The return type has no status, so a failed remote call yields null. Callers must
            // check for null before using the basket.
            return this.mProxy.getBasket();
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call getBasket on service. " + e.getMessage());
            return null;
        }
    }

    @Override
    public AmountTotals getCurrentAmountTotals () {
        Log.i(TAG, "SDK VFITS getCurrentAmountTotals.");
        try {
            // A failed remote call yields null here as well.
            return this.mProxy.getCurrentAmountTotals();
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call getCurrentAmountTotals on service. " + e.getMessage());
            return null;
        }
    }

    @Override
    public Status addMerchandise(final Merchandise[] merchandises, final AmountTotals totals) {
        Log.i(TAG, "SDK VFITS addMerchandise.");
        try {
            return this.mProxy.addMerchandise(merchandises, totals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call addMerchandises on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call addMerchandises on service." + e.getMessage());
        }
    }

    public Status addMerchandise(final Merchandise merchandise, final AmountTotals totals) {
        // Wraps the single item in a one-element array. A null merchandise is passed on as an
        // array holding null.
        final Merchandise[] array = { merchandise };
        return this.addMerchandise(array, totals);
    }

    /**
     * Add merchandise content to basket.
     *
     * @param content Content to be added to basket.
     * @return result of addMerchandiseContent.
     * @deprecated use addMerchandiseContent instead.
     */
    @Deprecated
    public Status addMerchandise(final OutputContent content) {
        // Both overloads are deprecated; this one only delegates.
        return addMerchandiseContent(content);
    }

    @Override
    @Deprecated
    public Status addMerchandiseContent(final OutputContent content) {
        Log.i(TAG, "SDK VFITS addMerchandiseContent.");
        try {
            return this.mProxy.addMerchandiseContent(content);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call addMerchandiseContent on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call addMerchandiseContent on service." + e.getMessage());
        }
    }

    @Override
    public Status removeMerchandise(final Merchandise[] merchandises, final AmountTotals totals) {
        Log.i(TAG, "SDK VFITS removeMerchandise.");
        try {
            return this.mProxy.removeMerchandise(merchandises, totals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call removeMerchandises on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call removeMerchandises on service." + e.getMessage());
        }
    }

    public Status removeMerchandise(final Merchandise merchandise, final AmountTotals totals) {
        final Merchandise[] array = { merchandise };
        return this.removeMerchandise(array, totals);
    }

    @Override
    public Status modifyMerchandise(final Merchandise[] merchandises, final AmountTotals totals) {
        Log.i(TAG, "SDK VFITS modifyMerchandise.");
        try {
            return this.mProxy.modifyMerchandise(merchandises, totals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call modifyMerchandises on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call modifyMerchandises on service." + e.getMessage());
        }
    }

    public Status modifyMerchandise(final Merchandise merchandise, final AmountTotals totals) {
        final Merchandise[] array = { merchandise };
        return this.modifyMerchandise(array, totals);
    }

    @Override
    public Status addModifierToMerchandise(final Modifier modifier, final Merchandise merchandise,
            final AmountTotals totals) {
        Log.i(TAG, "SDK VFITS addModifierToMerchandise.");
        // attachModifier changes the caller's merchandise object before the service is asked. If
        // the service call then fails, the local object keeps the modifier.
        final boolean attached = merchandise.attachModifier(modifier);
        // the service is only asked when the modifier could be attached
        final boolean modified = attached && this.modifyMerchandise(new Merchandise[] { merchandise },
                totals).getStatus() == 0;
        // A local attach failure and a service failure produce the same error event, so the caller
        // cannot tell them apart. Only status 0 from the service counts as success.
        if (attached && modified) {
            return TransactionEvent.getGeneralSuccessEvent(getSessionId(), "Modifier added.");
        } else {
            return TransactionEvent.getGeneralErrorEvent(getSessionId(), "Unable to add to merchandise.");
        }
    }

    @Override
    public Status removeModifierFromMerchandise(final Modifier modifier,
            final Merchandise merchandise, final AmountTotals totals) {
        Log.i(TAG, "SDK VFITS removeModifierFromMerchandise.");
        // removeModifier changes the caller's object first. If the service call fails, the
        // modifier stays removed locally.
        final boolean removed = merchandise.removeModifier(modifier);
        // the service is only asked when the modifier could be removed
        final boolean modified = removed && this.modifyMerchandise(new Merchandise[] { merchandise },
                totals).getStatus() == 0;
        if (removed && modified) {
            return TransactionEvent.getGeneralSuccessEvent(getSessionId(), "Modifier removed.");
        } else {
            return TransactionEvent.getGeneralErrorEvent(getSessionId(), "Unable to remove from merchandise.");
        }
    }

    public Status addOffer(final Offer offer, final AmountTotals amountTotals) {
        // Single-offer form; the array and the null handling are the same as for merchandise.
        final Offer[] array = { offer };
        return this.addOffers(array, amountTotals);
    }

    @Override
    public Status addOffers(final Offer[] offers, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS addOffers.");
        try {
            return this.mProxy.addOffers(offers, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call addOffers on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call addOffers on service." + e.getMessage());
        }
    }

    public Status removeOffer(final Offer offer, final AmountTotals amountTotals) {
        final Offer[] array = { offer };
        return this.removeOffers(array, amountTotals);
    }

    @Override
    public Status removeOffers(final Offer[] offers, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS removeOffers.");
        try {
            return this.mProxy.removeOffers(offers, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call removeOffers on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call removeOffers on service." + e.getMessage());
        }
    }

    public Status modifyOffer(final Offer offer, final AmountTotals amountTotals) {
        final Offer[] array = { offer };
        return this.modifyOffers(array, amountTotals);
    }

    @Override
    public Status modifyOffers(final Offer[] offers, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS modifyOffers.");
        try {
            return this.mProxy.modifyOffers(offers, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call modifyOffers on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call modifyOffers on service." + e.getMessage());
        }
    }

    public Status addDonation(final Donation donation, final AmountTotals amountTotals) {
        // Single-donation form of addDonations.
        final Donation[] array = { donation };
        return this.addDonations(array, amountTotals);
    }

    @Override
    public Status addDonations(final Donation[] donations, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS addDonations.");
        try {
            return this.mProxy.addDonations(donations, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call addDonations on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call addDonations on service." + e.getMessage());
        }
    }

    public Status removeDonation(final Donation donation, final AmountTotals amountTotals) {
        final Donation[] array = { donation };
        return this.removeDonations(array, amountTotals);
    }

    @Override
    public Status removeDonations(final Donation[] donations, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS removeDonations.");
        try {
            return this.mProxy.removeDonations(donations, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call removeDonations on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call removeDonations on service." + e.getMessage());
        }
    }

    public Status modifyDonation(final Donation donation, final AmountTotals amountTotals) {
        final Donation[] array = { donation };
        return this.modifyDonations(array, amountTotals);
    }

    @Override
    public Status modifyDonations(final Donation[] donations, final AmountTotals amountTotals) {
        Log.i(TAG, "SDK VFITS modifyDonations.");
        try {
            return this.mProxy.modifyDonations(donations, amountTotals);
        } catch ( final RemoteException e) {
            Log.e(TAG, "Could not call modifyDonations on service. " + e.getMessage());
            return TransactionEvent.getGeneralErrorEvent(getSessionId(),
                    "Could not call modifyDonations on service." + e.getMessage());
        }
    }

    /**
     * Register a basket with unset amount totals.
     *
     * @param basket       Basket to be registered.
     * @return whether a basket has been successfully registered or not.
     * @deprecated this method is deprecated, call registerBasket with two
     *             arguments instead.
     */
    @Deprecated
    public Status registerBasket ( final Basket basket) {
        // Deprecated overloads without totals pass the unset totals from AmountTotals rather than
        // null.
        return registerBasket(basket, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * Add a single product to the basket with unset amount totals.
     *
     * @param merchandise Merchandise added to the basket.
     * @return result of the service call.
     * @deprecated this method is deprecated, call addMerchandise with two
     *             arguments instead.
     */
    @Deprecated
    public Status addMerchandise ( final Merchandise merchandise) {
        return addMerchandise(merchandise, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * Remove information about single product from basket.
     *
     * @param merchandise Merchandise removed from the basket.
     * @return result of the service call.
     * @deprecated this method is deprecated, call removeMerchandise with two
     *             arguments instead.
     */
    @Deprecated
    public Status removeMerchandise ( final Merchandise merchandise) {
        return removeMerchandise(merchandise, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * Modify merchandise information, for example modifier.
     *
     * @param merchandise Merchandise in the basket.
     * @return result of the service call.
     * @deprecated this method is deprecated, call modifyMerchandise with two
     *             arguments instead.
     */
    @Deprecated
    public Status modifyMerchandise ( final Merchandise merchandise) {
        return modifyMerchandise(merchandise, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * Attach a modifier to a merchandise and update it in the basket.
     *
     * @param modifier Modifier to attach.
     * @param merchandise Merchandise which gets the modifier attached.
     * @return Success if modifier has been correctly added to merchandise,
     * error otherwise.
     * @deprecated this method is deprecated, call addModifierToMerchandise
     *             with three arguments instead.
     */
    @Deprecated
    public Status addModifierToMerchandise ( final Modifier modifier,
            final Merchandise merchandise) {
        return addModifierToMerchandise(modifier, merchandise, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * Remove a modifier from a merchandise and update it in the basket.
     *
     * @param modifier Modifier to remove.
     * @param merchandise Merchandise which has modifier attached.
     * @return Success if modifier has been correctly removed from merchandise,
     * error otherwise.
     * @deprecated this method is deprecated, call removeModifierFromMerchandise
     *             with three arguments instead.
     */
    @Deprecated
    public Status removeModifierFromMerchandise ( final Modifier modifier,
            final Merchandise merchandise) {
        return removeModifierFromMerchandise(modifier, merchandise, AmountTotals.getUnsetAmountTotals());
    }

    /**
     * This method is deprecated. Do not use it.
     *
     * @deprecated this method shall not be used, use addModifierToMerchandise
     *             instead.
     */
    @Deprecated
    public Status addModifierToMerchandise (final Modifier modifier) {
        // Always returns an error without contacting the service, because there is no merchandise
        // to attach the modifier to.
        return TransactionEvent.getGeneralErrorEvent(getSessionId(), "Deprecated method.");
    }

    /**
     * This method is deprecated. Do not use it.
     *
     * @deprecated this method shall not be used, use removeModifierFromMerchandise
     *             instead.
     */
    @Deprecated
    public Status removeModifierFromMerchandise (final Modifier modifier) {
        // Always returns an error for the same reason; the service is not called.
        return TransactionEvent.getGeneralErrorEvent(getSessionId(), "Deprecated method.");
    }

    // for AIDL
    @Override
    public IBinder asBinder () {
        // The remote side talks to the service's binder directly, bypassing this wrapper's logging
        // and error conversion.
        return this.mProxy.asBinder();
    }
}
