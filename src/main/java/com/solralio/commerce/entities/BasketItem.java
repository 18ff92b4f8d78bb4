package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Abstract class that represents item details.
 */
public abstract class BasketItem extends CPBaseParcel implements Comparable<BasketItem>, Parcelable {

	/**
	 * The value for unfilled integer values
	 */
	public static final int UNSET_VALUE = -1;

	/**
	 * The basket item ID.
	 */
	private String mBasketItemId;

	/**
	 * The sequence number of the item in the basket.
	 */
	private int mSequence;

	/**
	 * The display order.
	 */
	private int mDisplayOrder;

	/**
	 * The display line.
	 */
	private String mDisplayLine;

	/**
	 * The item name.
	 */
	private String mName;

	/**
	 * The item description.
	 */
	private String mDescription;

	/**
	 * The SKU.
	 */
	private String mSku;

	/**
	 * The UPC.
	 */
	private String mUpc;

	/**
	 * The amount.
	 */
	private BigDecimal mAmount;

	/**
	 * The tax.
	 */
	private BigDecimal mTax;

	/**
	 * true if this item been removed
	 */
	private boolean mRemoved;

	/**
	 * The amount totals
	 */
	private AmountTotals mAmountTotals;

	/**
	 * Sets the basket item ID.
	 *
	 * @param id the new basket item ID.
	 */
	public void setBasketItemId(String id) {
		mBasketItemId = id;
	}

	/**
	 * Gets the basket item ID.
	 *
	 * @return the basket item id.
	 */
	public String getBasketItemId() {
		return mBasketItemId;
	}

	/**
	 * Sets the sequence.
	 *
	 * @param sequence the new sequence.
	 */
	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	/**
	 * Gets the sequence.
	 *
	 * @return the sequence number for this basket item.
	 */
	public int getSequence() {
		return mSequence;
	}

	/**
	 * Sets the display order.
	 *
	 * @param displayOrder the new display order.
	 */
	public void setDisplayOrder(int displayOrder) {
		mDisplayOrder = displayOrder;
	}

	/**
	 * Gets the display order.
	 *
	 * @return the display order for this basket item.
	 */
	public int getDisplayOrder() {
		return mDisplayOrder;
	}

	/**
	 * Sets the display line.
	 *
	 * @param displayLine the new display line.
	 */
	public void setDisplayLine(String displayLine) {
		mDisplayLine = displayLine;
	}

	/**
	 * Gets the display line.
	 *
	 * @return the display line or PLU information for this basket item.
	 */
	public String getDisplayLine() {
		return mDisplayLine;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name.
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name of the basket item.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description for the basket item.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Sets the sku.
	 *
	 * @param sku the new sku
	 */
	public void setSku(String sku) {
		mSku = sku;
	}

	/**
	 * Gets the SKU.
	 *
	 * @return the SKU for the basket item.
	 */
	public String getSku() {
		return mSku;
	}

	/**
	 * Sets the UPC.
	 *
	 * @param upc the new upc
	 */
	public void setUpc(String upc) {
		mUpc = upc;
	}

	/**
	 * Gets the UPC.
	 *
	 * @return the UPC for the basket item.
	 */
	public String getUpc() {
		return mUpc;
	}

	/**
	 * Sets the amount.
	 *
	 * @param amount the new amount
	 */
	public void setAmount(BigDecimal amount) {
		mAmount = amount;
	}

	/**
	 * Gets the amount.
	 *
	 * @return the amount associated with the basket item.
	 */
	public BigDecimal getAmount() {
		return mAmount;
	}
	
	/**
	 * Sets the tax.
	 *
	 * @param tax the new tax
	 */
	public void setTax(BigDecimal tax) {
		mTax = tax;
	}

	/**
	 * Gets the tax.
	 *
	 * @return the tax associated with the basket item
	 */
	public BigDecimal getTax() {
		return mTax;
	}

	/**
	 * Get the removed flag the item
	 *
	 * @return whether this item has been removed from the basket previously
	 */
	public boolean getRemoved() {
		return mRemoved;
	}

	/**
	 * Set the removed flag for the item
	 *
	 * @param removed whether this item has been removed from the basket previously
	 */
	protected void setRemoved(boolean removed) {
		mRemoved = removed;
	}

	/**
	 * Sets the amount totals
	 * @param amountTotals new amount totals
	 */
	public void setAmountTotals(AmountTotals amountTotals) {
		mAmountTotals = amountTotals;
	}

	/**
	 * Gets the amount totals
	 * @return the amount totals
	 */
	public AmountTotals getAmountTotals() {
		return mAmountTotals;
	}

	/**
	 * Merges the supplied BasketItem with this one, only entities which match will be merged
	 * @param item  BasketItem to merge
	 * @param override whether to override existing local values if the item contains non-null/zero values
	 */
	public void merge(BasketItem item, boolean override) {
		// The ID must match exactly or nothing is merged; throws if this item's ID is null, which
		// only a parcel or setter can produce since the constructor assigns a random UUID.
		if(getBasketItemId().equals(item.getBasketItemId())) {
			// UNSET_VALUE in the incoming item never overwrites; without override only a local
			// UNSET_VALUE is replaced, so 3 merged into -1 gives 3, but 3 merged into 5 keeps 5.
			if(item.getSequence() != UNSET_VALUE && (override || getSequence() == UNSET_VALUE)) {
				setSequence(item.getSequence());
			}
			if(item.getDisplayOrder() != UNSET_VALUE && (override || getDisplayOrder() == UNSET_VALUE)) {
				setDisplayOrder(item.getDisplayOrder());
			}
			// Unlike the int fields, the incoming value is not checked, so with override a null or
			// empty display line replaces the local one.
			if(override || TextUtils.isEmpty(getDisplayLine())) {
				setDisplayLine(item.getDisplayLine());
			}
			if(override || TextUtils.isEmpty(getName())) {
				setName(item.getName());
			}
			if(override || TextUtils.isEmpty(getDescription())) {
				setDescription(item.getDescription());
			}
			if(override || TextUtils.isEmpty(getSku())) {
				setSku(item.getSku());
			}
			if(override || TextUtils.isEmpty(getUpc())) {
				setUpc(item.getUpc());
			}
			// merge the removed flag if it has been set to true, or override is set
			if(item.getRemoved() || override) {
				setRemoved(item.getRemoved());
			}
			if(override || getTax() == null) {
				setTax(item.getTax());
			}
			if(override || getAmount() == null) {
				setAmount(item.getAmount());
			}
			// Totals are replaced when local totals are missing, or are unset and the incoming
			// ones exist; with override even null incoming totals replace them.
			if(override || getAmountTotals() == null || (getAmountTotals().isUnset() && item.getAmountTotals() != null)) {
				setAmountTotals(item.getAmountTotals());
			}
		}
	}

	/**
	 * Required for implementing Comparable.
	 *
	 * @param anotherBasketItem {@link BasketItem} instance to compare to.
	 * @return a negative integer, zero, or a positive integer as this instance
	 * is less than, equal to, or greater than the specified instance.
	 */
	@Override
	public int compareTo(BasketItem anotherBasketItem) {
		// Null IDs sort before non-null ones and two null IDs compare equal, so sorting never
		// throws on a missing ID.
		if (this.getBasketItemId() != null && anotherBasketItem.getBasketItemId() != null) {
			return this.getBasketItemId().compareTo(anotherBasketItem.getBasketItemId());
		}
		else if (this.getBasketItemId() != null) {
			return 1;
		}
		else if (anotherBasketItem.getBasketItemId() != null) {
			return -1;
		}
		else {
			return 0;
		}
	}
	
	private final static String COMMA = ", ";

	/**
	 * Returns a string representation of the basket item. Note that this will
	 * contain the basket item ID, sequence, displayOrder, and name.
	 */
	@Override
	public String toString() {
		return super.toString() +
				COMMA + 
				getBasketItemId() + COMMA +
				getSequence() + COMMA +
				getDisplayOrder() + COMMA +
				getName();
	}
	
	/**
	 * Constructor.
	 */
	BasketItem() {
		// Each new item gets a random UUID as its ID, so two fresh items never match in merge
		// until an ID is assigned from JSON or a setter.
		mBasketItemId = UUID.randomUUID().toString();
		// UNSET_VALUE here lets merge tell "never set" apart from a real sequence or display order
		// of 0.
		mSequence = UNSET_VALUE;
		mDisplayOrder = UNSET_VALUE;
		mDisplayLine = "";
		mName = "";
		mDescription = "";
		mSku = "";
		mUpc = "";
		mRemoved = false;
	}

	/**
	 * Construct a new entity from parcel and version
	 *
	 * @param in        Parcel to read entity data from
	 * @param parcelVer Parcel version used to write the parcel
	 */
	public BasketItem(Parcel in, int parcelVer) {
		// Read order must mirror writeToParcel exactly; any added field must be appended in both
		// places under the same version check.
		super(in, parcelVer);
		setBasketItemId(in.readString());
		setSequence(in.readInt());
		// Parcels below version 0 carry only the ID and sequence; the other fields keep the
		// defaults left by field initialisation, null for strings and amounts.
		if (getParcelVersion() >= 0) {
			setDisplayOrder(in.readInt());
			setDisplayLine(in.readString());
			setName(in.readString());
			setDescription(in.readString());
			setSku(in.readString());
			setUpc(in.readString());
			setAmount(ConversionUtility.readBigDecimalFromParcel(in));
			setTax(ConversionUtility.readBigDecimalFromParcel(in));
			setRemoved(in.readInt() == 1);
			mAmountTotals = in.readParcelable(AmountTotals.class.getClassLoader());
		}
	}

	/**
	 * Specify version of parcelable implementation to use when parceling entity.
	 * Recursively set parcel version of member entities.
	 *
	 * @param parcelVer to use to write entity.
	 */
	@Override
	public void setParcelVersion(int parcelVer) {
		// Nested totals must be written with the same version as this item so the reader decodes
		// them consistently.
		super.setParcelVersion(parcelVer);
		// Recursively set parcel version of member entities.
		if (getAmountTotals() != null) {
			this.getAmountTotals().setParcelVersion(parcelVer);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(getBasketItemId());
		out.writeInt(getSequence());
		// Must use the same version condition as the parcel constructor, or the reader will
		// misalign all following fields.
		if (getParcelVersion() >= 0) {
			out.writeInt(getDisplayOrder());
			out.writeString(getDisplayLine());
			out.writeString(getName());
			out.writeString(getDescription());
			out.writeString(getSku());
			out.writeString(getUpc());
			ConversionUtility.writeBigDecimalToParcel(getAmount(), out);
			ConversionUtility.writeBigDecimalToParcel(getTax(), out);
			out.writeInt(getRemoved() ? 1 : 0);
			out.writeParcelable(mAmountTotals, flags);
		}
	}

	@Override
	protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(
			JSONObject itemJson, CPEntityType item) {
		// A null target means this instance is filled in place and returned.
		if (item == null) {
			item = (CPEntityType) this;
		}
		final BasketItem basketItem = (BasketItem) item;
		// Line item id
		final String lineItemID = itemJson.optString("Line_Item_Id", null);
		if (lineItemID != null) {
			basketItem.setBasketItemId(lineItemID);
		}

		// SKU
		final String sku = itemJson.optString("SKU", null);
		if (sku != null) {
			basketItem.setSku(sku);
		}

		// UPC
		final String upc = itemJson.optString("UPC", null);
		if (upc != null) {
			basketItem.setUpc(upc);
		}

		// Description
		final String description = itemJson.optString("Description", null);
		if (description != null) {
			basketItem.setDescription(description);
		}

		return item;
	}
}
