/*
 * Immutable parcelable AutoValue value carrying an error as a boxed Long and a list of
 * SettlementMerchant entries, the top of a merchant, acquirer and currency tree. Two create
 * overloads feed the package-private Builder, and CREATOR forwards parcel reads to AutoValue's
 * implementation class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SettlementResult implements Parcelable {
	public static final Creator<SettlementResult> CREATOR = new Creator<SettlementResult>() {
		@Override
		public SettlementResult createFromParcel(Parcel parcel) {
			return AutoValue_SettlementResult.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementResult[] newArray(int size) {
			return AutoValue_SettlementResult.CREATOR.newArray(size);
		}
	};

	/** Error */
	public abstract Long error();

	/** List of merchants */
	public abstract List<SettlementMerchant> merchants();

	public static SettlementResult create(Long error, List<SettlementMerchant> merchants) {
		return builder().setError(error).setMerchants(merchants).build();
	}

	/**
	 * Only the error is set here, and merchants stays unset.
	 */
	public static SettlementResult create(Long error ) {
		return builder().setError(error).build();
	}

	static Builder builder() {
		return new $AutoValue_SettlementResult.Builder();
	}

	@AutoValue.Builder
	abstract static class Builder {

		abstract Builder setError(Long error);

		abstract Builder setMerchants(List<SettlementMerchant> merchants);

		abstract SettlementResult build();
	}
}
