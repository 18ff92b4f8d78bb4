/*
 * Immutable parcelable AutoValue value grouping the acquirers reported for one merchant id. Three
 * create overloads feed the package-private Builder: one sets both properties, one sets only the
 * merchant id, and one sets nothing, and each ends in build. CREATOR forwards parcel reads to
 * AutoValue's implementation class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SettlementMerchant implements Parcelable {
	public static final Creator<SettlementMerchant> CREATOR = new Creator<SettlementMerchant>() {
		@Override
		public SettlementMerchant createFromParcel(Parcel parcel) {
			return AutoValue_SettlementMerchant.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementMerchant[] newArray(int size) {
			return AutoValue_SettlementMerchant.CREATOR.newArray(size);
		}
	};

	public static SettlementMerchant create(String merchantId, List<SettlementAcquirer> acquirers) {
		return builder().setMerchantId(merchantId).setAcquirers(acquirers).build();
	}

	/**
	 * Only merchantId reaches the builder here, and acquirers is never set; the overload below
	 * sets neither property.
	 */
	public static SettlementMerchant create( String merchantId ) {
		return builder().setMerchantId(merchantId).build();
	}

	public static SettlementMerchant create() {
		return builder().build();
	}

	/** Get the merchant id */
	public abstract String merchantId();

	/** Get the list of acquirers */
	public abstract List<SettlementAcquirer> acquirers();


	static Builder builder() {
		return new $AutoValue_SettlementMerchant.Builder();
	}

	@AutoValue.Builder
	abstract static class Builder {

		abstract Builder setMerchantId(String merchantId);

		abstract Builder setAcquirers(List<SettlementAcquirer> acquirers);

		abstract SettlementMerchant build();
	}
}
