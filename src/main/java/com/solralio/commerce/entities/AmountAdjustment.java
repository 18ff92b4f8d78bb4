package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a percentage or value based adjustment of the total transaction amount.
 */
public class AmountAdjustment extends BaseParcel implements Parcelable, ICpToJson {

    /**
     * Tag used for logging.
     */
    private static final String TAG = AmountAdjustment.class.getSimpleName();

    /**
     * True means mAdjustmentPercentage is the amount in use; false means mAdjustmentValue is. The
     * setters keep at most one of the two non-null.
     */
    private boolean mShouldUsePercentageForAdjustment = false;
    private BigDecimal mAdjustmentValue;
    private BigDecimal mAdjustmentPercentage;

    private String mDescription;

    public AmountAdjustment() {
    }

    /**
     * Sets the adjustment value which should modify the total transaction amount.  If a value is set,
     * it is not necessary to call this method to indicate that the amount adjustment should use a fixed amount for
     * adjusting, rather than percentage.
     *
     * @param adjustmentValue The numerical amount to adjust the subtotal by.
     */
    public void setAdjustmentValue(BigDecimal adjustmentValue) {
        mAdjustmentValue = adjustmentValue;
        // A null value leaves the percentage and the flag as they were, so passing null does not
        // switch off a percentage adjustment.
        if (mAdjustmentValue != null) {
            mShouldUsePercentageForAdjustment = false;
            mAdjustmentPercentage = null;
        }
    }

    /**
     * Gets the adjustment value being used to adjust the transaction amount.  If there is no adjustment value,
     * or there is an adjustment percentage, null will be returned.
     *
     * @return The amount that should be used to adjust the subtotal amount.
     */
    public BigDecimal getAdjustmentValue() {
        return mAdjustmentValue;
    }

    /**
     * Sets the percentage that should be used to adjust the subtotal of the current transaction.
     *
     * @param percentage The adjustment percentage.
     */
    public void setAdjustmentPercentage(BigDecimal percentage) {
        mAdjustmentPercentage = percentage;
        if (mAdjustmentPercentage != null) {
            mShouldUsePercentageForAdjustment = true;
            mAdjustmentValue = null;
        } else {
            mShouldUsePercentageForAdjustment = false;
        }
    }

    /**
     * Gets the percentage that should be used to adjust the subtotal of the transaction.  If the transaction
     * should instead be adjusted by a flat amount, null will be returned.  If the transaction should be adjusted
     * using an adjustment value, null will be returned.
     *
     * @return The adjustment percentage.
     */
    public BigDecimal getAdjustmentPercentage() {
        return mAdjustmentPercentage;
    }

    /**
     * Gets whether or not the transaction amount should be adjusted using percentage.  False signifies that
     * the transaction should be adjusted using a flat adjustment amount.
     *
     * @return Whether or not to use percentage for adjustment.
     */
    public boolean shouldUsePercentageForAdjustment() {
        return mShouldUsePercentageForAdjustment;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public AmountAdjustment(Parcel in, int parcelVersion) {
        super(in, parcelVersion);

        // The read order must match writeToParcel: mode flag, one amount, description. Only one
        // amount is stored, and the flag decides which field receives it.
        mShouldUsePercentageForAdjustment = in.readInt() == 1;
        BigDecimal amount = ConversionUtility.readBigDecimalFromParcel(in);
        if (mShouldUsePercentageForAdjustment) {
            mAdjustmentPercentage = amount;
        } else {
            mAdjustmentValue = amount;
        }
        mDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The flag is written before the amount so that the reader knows which field to fill.
        dest.writeInt(mShouldUsePercentageForAdjustment ? 1 : 0);
        if (mShouldUsePercentageForAdjustment) {
            ConversionUtility.writeBigDecimalToParcel(mAdjustmentPercentage, dest);
        } else {
            ConversionUtility.writeBigDecimalToParcel(mAdjustmentValue, dest);
        }
        dest.writeString(mDescription);
    }

    public static final Parcelable.Creator<AmountAdjustment> CREATOR = new ParcelCreator<AmountAdjustment>() {

        @Override
        public AmountAdjustment createFromParcel(Parcel source) {
            BaseParcel baseParcel = super.createFromParcel(source);
            // The base creator may already have built the instance; if it has not, read the fields
            // using the recommended parcel version.
            if (baseParcel != null && AmountAdjustment.class.isInstance(baseParcel)) {
                return (AmountAdjustment) baseParcel;
            }
            return new AmountAdjustment(source, getRecommendedParcelVersion());
        }

        @Override
        public AmountAdjustment[] newArray(int size) {
            return new AmountAdjustment[size];
        }

    };

    @Override
    public JSONObject buildToCpJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            if (this.shouldUsePercentageForAdjustment() && this.getAdjustmentPercentage() != null) {
                // A percentage is written as a JSON number, and a fixed value as the string of its
                // double. For example, 1.50 becomes "1.5".
                jsonObject.put("Adjustment_Percentage", this.getAdjustmentPercentage().doubleValue());
            } else if (this.getAdjustmentValue() != null) {
                jsonObject.put("Adjustment_Value", String.valueOf(this.getAdjustmentValue().doubleValue()));
            }

            jsonObject.put("Description", this.getDescription());

        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned.
            Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());

        }

        return jsonObject;
    }
}
