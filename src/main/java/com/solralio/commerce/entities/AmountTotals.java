package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;

/**
 * Provides the totals associated with a transaction.  This class provides a generic
 * mechanism for providing the various amounts associated with a transaction.
 *
 * When amounts are being provided to the Commerce Engine for the purposes of building a basket or indicating
 * running total amounts, this class should be used.
 *
 */
public class AmountTotals extends BaseParcel implements Parcelable {

    /**
     * A null field means the value was never set; isUnset is true only when all four are null.
     */
    private BigDecimal mRunningSubtotal;
    private BigDecimal mRunningTax;
    private BigDecimal mRunningGratuity;
    private BigDecimal mRunningTotal;

    /**
     *
     * @return Returns the subtotal portion of the transaction amount.
     */
    public BigDecimal getRunningSubtotal() {
        return mRunningSubtotal;
    }

    /**
     * Sets the running subtotal of the transaction.
     *
     * @param runningSubtotal The running subtotal.
     */
    public void setRunningSubtotal(BigDecimal runningSubtotal) {
        mRunningSubtotal = runningSubtotal;
    }

    /**
     *
     * @return Returns the tax amount portion of the transaction amount.
     */
    public BigDecimal getRunningTax() {
        return mRunningTax;
    }

    /**
     * Sets the running amount of the transaction amount that is tax.
     *
     * @param runningTax The running tax.
     */
    public void setRunningTax(BigDecimal runningTax) {
        mRunningTax = runningTax;
    }

    /**
     * Returns the running transaction amount.
     *
     * @return The run total amount for the transaction.
     */
    public BigDecimal getRunningTotal() {
        return mRunningTotal;
    }

    /**
     * Sets the current running total amount for the transaction.
     *
     * @param runningTotal The amount to use for the running total.
     */
    public void setRunningTotal(BigDecimal runningTotal) {
        mRunningTotal = runningTotal;
    }

    /**
     *
     * @return Returns the gratuity portion of the transaction amount.
     */
    public BigDecimal getRunningGratuity() {
        return mRunningGratuity;
    }

    /**
     * Sets the running amount of the transaction amount that is gratuity.
     *
     * @param runningGratuity The running gratuity.
     */
    public void setRunningGratuity(BigDecimal runningGratuity) {
        mRunningGratuity = runningGratuity;
    }

    /**
     * Adds the amounts provided to the running totals.  Any amount provided will be added to the corresponding
     * running amounts.  For example, if a subtotal amount is provided, that amount will be added to the existing
     * running subtotal value.  If the running value has never been set, zero will be used before the amount is added to the
     * subtotal.
     *
     * @param subtotal The amount to add to the running subtotal value.
     * @param tax The amount to add to the running total tax value.
     * @param gratuity The amount to add to the running total gratuity value.
     * @param total The amount to add to the running total transaction amount.
     */
    public void addAmounts(BigDecimal subtotal, BigDecimal tax, BigDecimal gratuity, BigDecimal total) {
        // Each field is updated on its own, so a null argument leaves that running value
        // unchanged.
        mRunningSubtotal = performAdd(mRunningSubtotal, subtotal);
        mRunningTax = performAdd(mRunningTax, tax);
        mRunningGratuity = performAdd(mRunningGratuity, gratuity);
        mRunningTotal = performAdd(mRunningTotal, total);
    }

    /**
     * A null operand2 returns operand1 as is, without prepareBigDecimal, so an unset running value
     * stays null. A null operand1 starts from DEFAULT_BIG_DECIMAL. For example, null plus 2.50
     * gives DEFAULT_BIG_DECIMAL + 2.50, and then prepareBigDecimal is applied.
     */
    private BigDecimal performAdd(BigDecimal operand1, BigDecimal operand2) {
        BigDecimal result;
        if (operand2 != null) {
            if (operand1 != null) {
                result = operand1.add(operand2);
            } else {
                result = ConversionUtility.DEFAULT_BIG_DECIMAL.add(operand2);
            }
            result = ConversionUtility.prepareBigDecimal(result);

        } else {
            result = operand1;
        }
        return result;
    }

    /**
     * Subtracts the amounts provided from the running totals.  Any amount provided will subtracted from the corresponding
     * running amounts.  For example, if a subtotal amount is provided, that amount will be subtracted from the existing
     * running subtotal value.  If the running value has never been set, zero will be used before the amount is subtracted from the
     * subtotal.
     *
     * @param subtotal The amount to subtract from the running subtotal value.
     * @param tax The amount to subtract from the running total tax value.
     * @param gratuity The amount to subtract from the running total gratuity value.
     * @param total The amount to subtract from the running total transaction amount.
     */
    public void subtractAmounts(BigDecimal subtotal, BigDecimal tax, BigDecimal gratuity, BigDecimal total) {
        mRunningSubtotal = performSubtract(mRunningSubtotal, subtotal);
        mRunningTax = performSubtract(mRunningTax, tax);
        mRunningGratuity = performSubtract(mRunningGratuity, gratuity);
        mRunningTotal = performSubtract(mRunningTotal, total);
    }

    /**
     * This mirrors performAdd. An unset running value starts from DEFAULT_BIG_DECIMAL, so with a
     * zero default, subtracting 3 from null gives -3.
     */
    private BigDecimal performSubtract(BigDecimal operand1, BigDecimal operand2) {
        BigDecimal result;
        if (operand2 != null) {
            if (operand1 != null) {
                result = operand1.subtract(operand2);
            } else {
                result = ConversionUtility.DEFAULT_BIG_DECIMAL.subtract(operand2);
            }
            result = ConversionUtility.prepareBigDecimal(result);
        } else {
            result = operand1;
        }

        return result;
    }

    /**
     * Sets the running totals to precisely the values provided.  If the values provided should be added to or
     * subtracted from the existing running totals, {@link AmountTotals#addAmounts(BigDecimal, BigDecimal, BigDecimal, BigDecimal)} or
     * {@link AmountTotals#subtractAmounts(BigDecimal, BigDecimal, BigDecimal, BigDecimal)} should be used.
     *
     * @param subtotal The amount to set as the running subtotal.
     * @param tax The amount to set as the running tax.
     * @param gratuity The amount to set as the running gratuity.
     * @param total The amount to set as the running total amount.
     */
    public void setAmounts(BigDecimal subtotal, BigDecimal tax, BigDecimal gratuity, BigDecimal total) {
        // Null arguments keep the current value, so setAmounts cannot clear a field; the single
        // setters can set a field to null.
        if (subtotal != null) {
            mRunningSubtotal = ConversionUtility.prepareBigDecimal(subtotal);
        }
        if (tax != null) {
            mRunningTax = ConversionUtility.prepareBigDecimal(tax);
        }
        if (gratuity != null) {
            mRunningGratuity = ConversionUtility.prepareBigDecimal(gratuity);
        }
        if (total != null) {
            mRunningTotal = ConversionUtility.prepareBigDecimal(total);
        }
    }

    /**
     * A default-constructed instance is not unset, because its total starts at
     * DEFAULT_BIG_DECIMAL. Use getUnsetAmountTotals for an unset one.
     */
    public boolean isUnset(){
        return (
                (this.getRunningSubtotal()==null) &&
                (this.getRunningTax()==null) &&
                (this.getRunningGratuity()==null) &&
                (this.getRunningTotal()==null )
        );
    }

    public AmountTotals() {
        mRunningSubtotal = null;
        mRunningTax = null;
        mRunningGratuity = null;
        // Only the total starts with a value; the parts stay null until they are set or added to.
        mRunningTotal = ConversionUtility.DEFAULT_BIG_DECIMAL;
    }
    public AmountTotals(AmountTotals amountTotals){
        this();
        // A null source leaves the defaults from this(). Otherwise the BigDecimal references are
        // shared, which their immutability permits.
        if(amountTotals != null) {
            mRunningSubtotal = amountTotals.mRunningSubtotal;
            mRunningTax = amountTotals.mRunningTax;
            mRunningGratuity = amountTotals.mRunningGratuity;
            mRunningTotal = amountTotals.mRunningTotal;
        }
    }

    /**
     * The read order must match writeToParcel: subtotal, tax, gratuity, total.
     */
    public AmountTotals(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        mRunningSubtotal = ConversionUtility.readBigDecimalFromParcel(in);
        mRunningTax = ConversionUtility.readBigDecimalFromParcel(in);
        mRunningGratuity = ConversionUtility.readBigDecimalFromParcel(in);
        mRunningTotal = ConversionUtility.readBigDecimalFromParcel(in);
    }

    /**
     * Nulls the default total so that isUnset returns true for the result.
     */
    public static AmountTotals getUnsetAmountTotals() {
        AmountTotals maskedAmountTotal = new AmountTotals();
        maskedAmountTotal.setRunningTotal(null);
        return maskedAmountTotal;
    }


    @Override
    public void writeToParcel(Parcel out, int flags)  {
        super.writeToParcel(out, flags);

        // Changing this order breaks the parcel constructor, which reads the fields in the same
        // sequence.
        ConversionUtility.writeBigDecimalToParcel(mRunningSubtotal, out);
        ConversionUtility.writeBigDecimalToParcel(mRunningTax, out);
        ConversionUtility.writeBigDecimalToParcel(mRunningGratuity, out);
        ConversionUtility.writeBigDecimalToParcel(mRunningTotal, out);
    }

    public static final Parcelable.Creator<AmountTotals> CREATOR = new ParcelCreator<AmountTotals>() {

        @Override
        public AmountTotals createFromParcel(Parcel source) {
            BaseParcel baseParcel = super.createFromParcel(source);
            // Reuses the instance the base creator produced; otherwise reads the fields with the
            // recommended version.
            if (baseParcel != null  && AmountTotals.class.isInstance(baseParcel)) {
                return (AmountTotals) baseParcel;
            }
            return new AmountTotals(source, getRecommendedParcelVersion());
        }

        @Override
        public AmountTotals[] newArray(int size) {
            return new AmountTotals[size];
        }

    };

}
