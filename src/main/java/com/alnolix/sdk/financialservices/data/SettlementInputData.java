package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Class to store all the data need to start the collect acquirer data
 * we need to know the type of settlement , merchantId who timing data belongs and
 * also the acquirerId of the timing belongs.
 *
 * Use a {@link Builder} to create the settlement _InputData instance.
 */
@AutoValue
public abstract class SettlementInputData implements Parcelable {
	/**
	 * Delegates to the generated class; sender and receiver must agree on the property list to
	 * read each other's parcels.
	 */
	public static final Creator<SettlementInputData> CREATOR = new Creator<SettlementInputData>() {
		@Override
		public SettlementInputData createFromParcel(Parcel parcel) {
			return AutoValue_SettlementInputData.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementInputData[] newArray(int size) {
			return AutoValue_SettlementInputData.CREATOR.newArray(size);
		}
	};

	/** settlement type
	 *  see constant of @SettlementType*/
	public abstract int settlementType();

	/** Merchant ID for wishing data for an ECR (default null, get all merchants) */
	public abstract String merchantId();

	/** Acquirer ID for wishing data for an ECR (default null, get all acquirers) */
	public abstract String acquirerId();

	/** Create a new builder */
	public static Builder builder() {
		// Every property lacks a nullable marker, so build() throws unless type, merchant id and
		// acquirer id are all set, despite the null defaults named above.
		return new $AutoValue_SettlementInputData.Builder();
	}

	/** Builder for the request */
	@AutoValue.Builder
	public abstract static class Builder {

		/**
		 * Set the expected settlementType
		 * @param settlementType
		 */
		public abstract Builder setSettlementType(int settlementType);

		/**
		 * Set the expected merchantId
		 * @param merchantId
		 */
		public abstract Builder setMerchantId(String merchantId);

		/**
		 * Set the expected acquirerId
		 * @param acquirerId
		 */
		public abstract Builder setAcquirerId(String acquirerId);

		abstract SettlementInputData autoBuild();

		/**
		 * Wraps autoBuild so checks can be added later without changing the public builder
		 * signature; for now it returns the built value unchanged.
		 */
		public SettlementInputData build() {
			final SettlementInputData inputData = autoBuild();
			return inputData;
		}
	}
}
