/*
 * Holds a modifier on a merchandise line: the id of the item it is attached to, an optional
 * quantity and a unit of measurement, with parcel and merge support on top of BasketItem. Parcel
 * versions up to 3 store quantity as an int, with Integer.MIN_VALUE meaning no quantity, and later
 * versions store a BigDecimal followed by the unit. merge copies these fields only when ids and
 * types match, filling empty ones unless override is set.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Data object for Merchandise Modifiers. This extends the {@link BasketItem}
 * base class
 *
 *
 */
public class Modifier extends BasketItem {
    /**
     * Marks a null quantity in the int layout, so a real quantity equal to Integer.MIN_VALUE would
     * read back as null.
     */
    private static final int DEFAULT_QUANTITY = Integer.MIN_VALUE;
    private String mAttachedToBasketItemId;
    private BigDecimal mQuantity;
    private String mUnitOfMeasurement;

    /**
     * Construct a new instance with default values
     */
    public Modifier() {
        mAttachedToBasketItemId = null;
    }

    /**
     *
     * @param in Mandatory parcel to construct this object with
     */
    public Modifier(Parcel in, int version) {
        super(in, version);
        mAttachedToBasketItemId = null;

        // Read order must match writeToParcel: attached id first, then the version-dependent
        // quantity fields.
        mAttachedToBasketItemId = in.readString();
        if (getParcelVersion() <= 3) {
            int intQuantity = in.readInt();
            // A written 4 reads back as BigDecimal 4; the sentinel reads back as null. The old
            // layout has no unit of measurement.
            mQuantity = (intQuantity != DEFAULT_QUANTITY) ? new BigDecimal(intQuantity) : null;
        }
        else {
            mQuantity = ConversionUtility.readBigDecimalFromParcel(in);
            mUnitOfMeasurement = in.readString();
        }
    }

    public void setAttachedToBasketItemId(String attachedTo) {
        mAttachedToBasketItemId = attachedTo;
    }

    public String getAttachedToBasketItemId() {
        return mAttachedToBasketItemId;
    }

    public BigDecimal getQuantity() {
        return this.mQuantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.mQuantity = quantity;
    }

    /**
     * Return unit of measurement.
     *
     * @return object's unit of measurement.
     */
    public String getUnitOfMeasurement() {
        return this.mUnitOfMeasurement;
    }

    /**
     * Sets the unit of measurement for the object.
     *
     * @param uom new unit of measurement.
     */
    public void setUnitOfMeasurement(String uom) {
        this.mUnitOfMeasurement = uom;
    }

    /**
     * Clears the quantity, for products that do not use quantity
     */
    public void removeQuantity() {
        mQuantity = null;
    }

    @Override
    public void merge(BasketItem update, boolean override) {
        // Base fields are merged before the id and type check, so the check below guards only this
        // class's own fields.
        super.merge(update, override);
        if (getBasketItemId().equals(update.getBasketItemId()) && Modifier.class.isInstance(update)) {
            Modifier modUpdate = (Modifier)update;

            // A null quantity here is filled from the update even without override; removeQuantity
            // sets it back to null.
            if (override || getQuantity() == null) {
                setQuantity(modUpdate.getQuantity());
            }
            if (override || getAttachedToBasketItemId() == null) {
                setAttachedToBasketItemId(modUpdate.getAttachedToBasketItemId());
            }
            if (override || getUnitOfMeasurement() == null) {
                setUnitOfMeasurement(modUpdate.getUnitOfMeasurement());
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(", ");
        // Quantity appears as a plain string, empty when null; Merchandise logs these strings
        // while merging.
        builder.append((getQuantity() != null) ? getQuantity().toPlainString() : "");
        builder.append(", ");
        builder.append(getAttachedToBasketItemId());
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAttachedToBasketItemId);
        if (getParcelVersion() <= 3) {
            // intValue drops any fraction, and a null quantity is written as the sentinel.
            dest.writeInt((mQuantity != null ? mQuantity.intValue() : DEFAULT_QUANTITY));
        }
        else {
            // Newer versions also carry the unit of measurement, which the int layout has no room
            // for.
            ConversionUtility.writeBigDecimalToParcel(mQuantity, dest);
            dest.writeString(mUnitOfMeasurement);
        }

    }

    public static final Parcelable.Creator<Modifier> CREATOR = new ParcelCreator<Modifier>() {
        @Override
        public Modifier createFromParcel(Parcel in) {
            BaseParcel rv = super.createFromParcel(in);
            if (rv != null && Modifier.class.isInstance(rv)) {
                return (Modifier)rv;
            }
            else {
                // Falls back to reading a new Modifier when the base creator gives null or another
                // type.
                return new Modifier(in, getRecommendedParcelVersion());
            }
        }

        @Override
        public Modifier[] newArray(int size) {
            return new Modifier[size];
        }
    };

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject cpjo,
            CPEntityType def) {
        // Fills def when given, else this modifier; no modifier-specific keys are read from the
        // JSON.
        Modifier entity =
            super.buildFromCpJson(cpjo, def != null ? (Modifier)def : this);

        return (CPEntityType)entity;
    }
}
