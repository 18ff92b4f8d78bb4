package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.BasketItem;
import com.solralio.commerce.entities.Merchandise;
import com.solralio.commerce.entities.Modifier;
import com.solralio.commerce.entities.Offer;
import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;

/**
 * An event describing one change to the basket: what was done, and which kind of items are
 * carried.
 */
public class BasketEvent extends TransactionEvent {

    /**
     * Static <code>String</code> used to identify that the type of the event is basket event.
     */
    public static final String TYPE = "BASKET_EVENT";

    /**
     * Used to construct a new {@link BasketEvent} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<BasketEvent> CREATOR = new BaseParcel.ParcelCreator<>();

    private final BasketAction mBasketAction;
    private final ItemType mItemType;
    private final BasketItem[] mBasketItems;

    /**
     * The particular action in the basket that generated this event.
     *
     * @return a {@link BasketAction} value.
     */

    public BasketAction getBasketAction() {
        return mBasketAction;
    }

    /**
     * The class of {@link BasketItem} stored in the event. Specifies the
     * generic definition of the contained basket items, which decides how
     * the items are read from a parcel.
     *
     * @return an {@link ItemType} value.
     */
    public ItemType getItemType() {
        return mItemType;
    }

    /**
     * Returns an array of {@link BasketItem}s which are either {@link Offer},
     * {@link Merchandise} or {@link Modifier}. Check {@link #getItemType()}
     * to know how to handle the returned array.
     *
     * @return a {@link BasketItem} array.
     */
    public BasketItem[] getBasketItems() {
        return mBasketItems;
    }

    protected BasketEvent(final String sessionId, final int parcelVersion, final String invoiceId, BasketAction basketAction, ItemType itemType, BasketItem[] items) {
        super(sessionId, parcelVersion, TYPE, invoiceId);
        mBasketAction = basketAction;
        mItemType = itemType;
        mBasketItems = items;
    }

    /**
     * Basic parcelable constructor
     *
     * @param in the parcel
     * @param parcelVersion the parcel version
     */
    public BasketEvent(final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);
        // The enums are read in the same order as written: action, then item type, then items.
        mBasketAction = ConversionUtility.readEnumFromParcel(in, BasketAction.class);
        mItemType = ConversionUtility.readEnumFromParcel(in, ItemType.class);

        // The item type decides which creator reads the array. For DONATION, ALL, UNKNOWN or a
        // null type, the array is read past and an empty array is used.
        BasketItem[] items = new BasketItem[0];
        if(mItemType != null) {
            switch (mItemType) {
                case MERCHANDISE:
                    items = in.createTypedArray(Merchandise.CREATOR);
                    break;
                case MODIFIER:
                    items = in.createTypedArray(Modifier.CREATOR);
                    break;
                case OFFER:
                    items = in.createTypedArray(Offer.CREATOR);
                    break;
                default:
                    in.createTypedArray(BaseParcel.CREATOR);
                    break;
            }
        } else {
            in.createTypedArray(BaseParcel.CREATOR);
        }
        mBasketItems = items;
    }

    @Override
    public void setParcelVersion(final int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        // Items may be null when built through the protected constructor, hence the check.
        if (getBasketItems() != null) {
            for (BasketItem item : getBasketItems()) {
                item.setParcelVersion(parcelVersion);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ConversionUtility.writeEnumToParcel(dest, mBasketAction);
        ConversionUtility.writeEnumToParcel(dest, mItemType);
        // The array is written for every item type; the reader keeps it only for MERCHANDISE,
        // MODIFIER and OFFER, and reads past it for the others.
        dest.writeTypedArray(mBasketItems, flags);
    }

    @Override
    public String getType() {
        // The type is returned from the constant, whatever the superclass holds.
        return TYPE;
    }

    public enum BasketAction {
        ADDED,
        MODIFIED,
        REMOVED,
        UNKNOWN,
        FINALIZED
    }

    /**
     * Only MERCHANDISE, MODIFIER and OFFER have a matching item reader in the parcel constructor.
     */
    public enum ItemType {
        MERCHANDISE,
        MODIFIER,
        OFFER,
        DONATION,
        ALL,
        UNKNOWN
    }
}
