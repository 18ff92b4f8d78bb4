/*
 * Holds a basket line's pricing (unit price, quantity, unit of measurement, extended price,
 * discount) and its modifiers, and carries them through Android parcels, JSON input and in-basket
 * updates. Parcel reading and writing branch on the version: a negative version uses a flat layout
 * with an int quantity, versions up to 3 put an int quantity right after the unit price, and later
 * versions append a BigDecimal quantity and unit of measurement at the end, so the constructor and
 * writeToParcel must keep the same field order. update replaces the fields when ids match, while
 * merge fills only empty fields unless override is set, and pairs modifiers by sorted order.
 * Attaching or removing a modifier also sets or clears its back-reference to this item's id.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Data object for merchandise in a basket. This extends the
 * {@link BasketItem} base class
 *
 */
public class Merchandise extends BasketItem implements Parcelable {
    private static final String TAG = "Merchandise";
    private BigDecimal mUnitPrice;
    private BigDecimal mQuantity;
    private String mUnitOfMeasurement;
    private BigDecimal mExtendedPrice;
    private BigDecimal mDiscount;
    private ArrayList<Modifier> mModifiers;

    /**
     * Construct a new instance with default values
     */
    public Merchandise() {
        // Quantity starts at one, and merge treats a quantity equal to one as unset, so an
        // incoming quantity can still replace it.
        mQuantity = new BigDecimal(1);
        mModifiers = new ArrayList<Modifier>();
    }

    public Merchandise(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        mQuantity = new BigDecimal(1);
        mModifiers = new ArrayList<Modifier>();
        // A negative version reads the base item's descriptive fields here rather than pricing,
        // with quantity as an int, mirroring the negative branch of writeToParcel.
        if (parcelVersion < 0) {
            setName(in.readString());
            setDescription(in.readString());
            setDisplayLine(in.readString());
            setQuantity(in.readInt());
            setSku(in.readString());
            setUpc(in.readString());
            // Any nonzero byte reads as removed.
            setRemoved(in.readByte() != ((byte)0));
            operation = in.readInt();
        }
        else {
            mUnitPrice = ConversionUtility.readBigDecimalFromParcel(in);
            // In versions 0 to 3 the quantity sits after the unit price as an int: a written 2
            // reads back as BigDecimal 2.
            if (getParcelVersion() <= 3) {
                // old format had ints -- convert to bigdecimal
                mQuantity = new BigDecimal(in.readInt());
            }
            mExtendedPrice = ConversionUtility.readBigDecimalFromParcel(in);
            mDiscount = ConversionUtility.readBigDecimalFromParcel(in);
            operation = in.readInt();
            // Each modifier is built through Modifier.CREATOR and appended to the list created
            // above.
            in.readTypedList(mModifiers, Modifier.CREATOR);
            // Newer versions put quantity and unit last, after the modifiers, so the read order
            // must stay exactly this.
            if (getParcelVersion() > 3) {
                mQuantity = ConversionUtility.readBigDecimalFromParcel(in);
                mUnitOfMeasurement = in.readString();
            }
        }
    }

    /**
     * Carried through parcels and update but not copied by merge.
     */
    @Deprecated
    private int operation;

    /**
     * Sets the operation for this merchandise item.
     *
     * @param operation Operation that can be performed with a merchandise item.
     */
    @Deprecated
    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * Gets the operation for this merchandise item.
     *
     * @return Operation set for Merchandise
     */
    @Deprecated
    public int getOperation() {
        return operation;
    }

    /**
     * The three values setOperation expects: add is 0, update 1, delete 2.
     */
    @Deprecated
    public static final int MERCHANDISE_ADD = 0x00;
    @Deprecated
    public static final int MERCHANDISE_UPDATE = 0x01;
    @Deprecated
    public static final int MERCHANDISE_DELETE = 0x02;

    public void setUnitPrice(BigDecimal unitPrice) {
        mUnitPrice = unitPrice;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    /**
     * Wraps the int as a BigDecimal, so 3 becomes a quantity of exactly 3 with scale 0.
     */
    public void setQuantity(int quantity) {
        mQuantity = new BigDecimal(quantity);
    }

    public void setQuantity(BigDecimal quantity) {
        this.mQuantity = quantity;
    }

    public void setUnitOfMeasurement(String unitOfMeasurement) {
        this.mUnitOfMeasurement = unitOfMeasurement;
    }

    public BigDecimal getQuantity() {
        return mQuantity;
    }

    public String getUnitOfMeasurement() {
        return this.mUnitOfMeasurement;
    }

    public void setExtendedPrice(BigDecimal extendedPrice) {
        mExtendedPrice = extendedPrice;
    }

    public BigDecimal getExtendedPrice() {
        return mExtendedPrice;
    }

    public void setDiscount(BigDecimal discount) {
        mDiscount = discount;
    }

    public BigDecimal getDiscount() {
        return mDiscount;
    }

    /**
     * Returns a new array, so writing into it does not change the modifier list.
     */
    public Modifier[] getModifiers() {
        return getModifierList().toArray(new Modifier[getModifierList().size()]);
    }

    public boolean attachModifier(Modifier modifier) {
        // ArrayList.add returns true, so every added modifier gets this item's id, and the same
        // modifier can be added twice.
        boolean result = getModifierList().add(modifier);
        if (result) {
            modifier.setAttachedToBasketItemId(getBasketItemId());
        }
        return result;
    }

    public boolean removeModifier(Modifier modifier) {
        // Removes the first element equal to the argument, and clears the back-reference only when
        // one was found.
        boolean result = getModifierList().remove(modifier);
        if (result) {
            modifier.setAttachedToBasketItemId(null);
        }
        return result;
    }

    /**
     * @hide
     */
    ArrayList<Modifier> getModifierList() {
        // Returns the live list, not a copy, so package code that changes it changes this item's
        // modifiers directly.
        return mModifiers;
    }

    public void update(Merchandise update) {
        // Nothing changes when the ids differ.
        if (getBasketItemId().equals(update.getBasketItemId())) {
            setSequence(update.getSequence());
            setName(update.getName());
            setDescription(update.getDescription());
            setDisplayLine(update.getDisplayLine());
            setSku(update.getSku());
            setUpc(update.getUpc());
            setAmount(update.getAmount());
            setTax(update.getTax());
            setRemoved(update.getRemoved());

            mUnitPrice = update.getUnitPrice();
            mQuantity = update.getQuantity();
            mExtendedPrice = update.getExtendedPrice();
            mDiscount = update.getDiscount();
            operation = update.operation;
            setAmountTotals(update.getAmountTotals());

            // Both items then share one list object, and the modifiers' attached ids are left as
            // they were.
            mModifiers = update.mModifiers;
            mUnitOfMeasurement = update.mUnitOfMeasurement;
        }
    }

    @Override
    public void merge(BasketItem update, boolean override) {
        // Nothing changes, not even base fields, unless the ids match and the update is a
        // Merchandise.
        if (getBasketItemId().equals(update.getBasketItemId()) && Merchandise.class.isInstance(update)) {
            super.merge(update, override);

            Merchandise mdseUpdate = (Merchandise) update;

            if (override || getUnitPrice() == null) {
                setUnitPrice(mdseUpdate.getUnitPrice());
            }
            // Without override, a quantity of 1 counts as unset: with this quantity at 1 and the
            // update's at 3 the result is 3, but a quantity of 2 stays 2.
            if (override || getQuantity() == null || BigDecimal.ONE.compareTo(getQuantity()) == 0) {
                setQuantity(mdseUpdate.getQuantity());
            }
            if (override || getUnitOfMeasurement() == null) {
                setUnitOfMeasurement(mdseUpdate.getUnitOfMeasurement());
            }
            if (override || getExtendedPrice() == null) {
                setExtendedPrice(mdseUpdate.getExtendedPrice());
            }
            if (override || getDiscount() == null) {
                setDiscount(mdseUpdate.getDiscount());
            }

            // Works on a copy so that sorting below does not reorder the update's own list.
            ArrayList<Modifier> updMods = null;
            if (mdseUpdate.mModifiers != null) {
                updMods = new ArrayList<Modifier>(mdseUpdate.mModifiers);
            }
            boolean hasUpdateMods = (updMods != null && updMods.size() > 0);
            boolean hasTargetMods = (mModifiers != null && mModifiers.size() > 0);
            if (hasUpdateMods && !hasTargetMods) {
                Log.v(TAG, "Merging modifiers: otherHasMods && !thisHasMods");
                // With only the update holding modifiers, this item takes the copied list.
                mModifiers = updMods;
            } else if (hasUpdateMods) {
                // In order to find matches properly, both lists must be sorted
                ArrayList<Modifier> origMods = new ArrayList<Modifier>(mModifiers);
                // Sorting a copy leaves mModifiers in its order and lets the override branch
                // remove from mModifiers while the loop walks origMods.
                Collections.sort(origMods);
                Collections.sort(updMods);

                Log.v(TAG, "Merging modifiers: otherHasMods\n" + origMods + "\n" + updMods);

                // Now, for each one of our modifiers, try to find a match in the incoming list
                int size = updMods.size();
                // Declared outside the loop so the scan position in updMods carries over from one
                // original modifier to the next.
                int i = 0;
                for (Modifier origMod : origMods) {
                    Modifier updMod = null;

                    // both lists are sorted, so the position in updMods carries over between
                    // origMods; the walk stops at a match or as soon as an incoming mod sorts
                    // after the current origMod
                    boolean more = true;
                    // Example: origMods [A, C] and updMods [A, B, C]. A matches at index 0 and i
                    // becomes 1; for C, B is passed over and i becomes 2, then C matches and i
                    // becomes 3. Incoming modifiers with no partner, like B, are not added to this
                    // item.
                    while (i < size && updMod == null && more) {
                        Modifier curr = updMods.get(i);
                        int comparison = origMod.compareTo(curr);
                        // The original sorts before curr, so no later incoming modifier can match;
                        // i stays put and curr remains a candidate for the next original.
                        if (comparison < 0) {
                            more = false;
                        }
                        else {
                            if (comparison == 0) {
                                updMod = curr;
                            }
                            i++;
                        }
                    }

                    Log.v(TAG, "Matching mod: " + updMod);

                    if (updMod != null) {
                        // Field-level merge of the pair, with the same override rule.
                        origMod.merge(updMod, override);
                    } else if (override) {
                        // if the update list doesn't have this item, remove the current
                        mModifiers.remove(origMod);
                    }
                }
            } else if (override) {
                // With override and an update without modifiers, this item's list becomes the
                // update's empty copy, or null when the update's list was null.
                mModifiers = updMods;
            }
        }
    }

    @Override
    public void setParcelVersion(int version) {
        // Passing the version down to every modifier makes writeTypedList write them in the same
        // layout as this item.
        super.setParcelVersion(version);
        if (getModifierList() != null) {
            for (Modifier m : getModifierList()) {
                m.setParcelVersion(version);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each branch must write exactly what the constructor's matching branch reads, in the same
        // order.
        if (getParcelVersion() < 0) {
            dest.writeString(getName());
            dest.writeString(getDescription());
            dest.writeString(getDisplayLine());
            // intValue drops any fraction, so 2.5 is written as 2.
            dest.writeInt(getQuantity().intValue());
            dest.writeString(getSku());
            dest.writeString(getUpc());
            dest.writeByte(getRemoved() ? (byte)1 : (byte)0);
            dest.writeInt(operation);
        }
        else {
            ConversionUtility.writeBigDecimalToParcel(mUnitPrice, dest);
            if (getParcelVersion() <= 3) {
                // old format had ints -- convert from bigdecimal
                dest.writeInt(mQuantity != null ? mQuantity.intValue() : 1);
            }
            ConversionUtility.writeBigDecimalToParcel(mExtendedPrice, dest);
            ConversionUtility.writeBigDecimalToParcel(mDiscount, dest);
            dest.writeInt(operation);
            dest.writeTypedList(mModifiers);
            if (getParcelVersion() > 3) {
                ConversionUtility.writeBigDecimalToParcel(mQuantity, dest);
                dest.writeString(mUnitOfMeasurement);
            }
        }
    }

    /**
     * Returns the base creator's object when it is a Merchandise; otherwise reads a new one at the
     * recommended parcel version.
     */
    public static final Parcelable.Creator<Merchandise> CREATOR = new ParcelCreator<Merchandise>() {
        @Override
        public Merchandise createFromParcel(Parcel in) {
            BaseParcel rv = super.createFromParcel(in);
            if (rv != null && Merchandise.class.isInstance(rv)) {
                return (Merchandise)rv;
            }
            else {
                return new Merchandise(in, getRecommendedParcelVersion());
            }
        }

        @Override
        public Merchandise[] newArray(int size) {
            return new Merchandise[size];
        }
    };

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject cpjo,
        CPEntityType def) {
        // Fills def when given, else this item; a def that is not a Merchandise throws
        // ClassCastException.
        Merchandise mdse = super.buildFromCpJson(cpjo, def != null ? (Merchandise) def : this);
        String str;
        // Each price is applied only when the key yields a string, and parsing is left to
        // ConversionUtility.parseAmount.
        if ((str = cpjo.optString("Unit_Price", null)) != null) {
            mdse.setUnitPrice(ConversionUtility.parseAmount(str));
        }
        if ((str = cpjo.optString("Extended_Price", null)) != null) {
            mdse.setExtendedPrice(ConversionUtility.parseAmount(str));
        }
        if ((str = cpjo.optString("Quantity", null)) != null) {
            try {
                // Quantity must be a whole number: a value like "1.5" fails here, is logged, and
                // leaves the current quantity unchanged.
                mdse.setQuantity(Integer.parseInt(str));
            }
            catch (NumberFormatException nfe) {
                Log.w(TAG, "Quantity can not be parsed: " + nfe.getMessage());
            }
        }
        // Unchecked cast back to the caller's type.
        return (CPEntityType) mdse;
    }
}
