/*
 * Immutable AutoValue value pairing an acquirer id with its list of SettlementCurrency entries,
 * parcelable so it can be passed across process boundaries. Code outside the package builds one
 * through create, which fills both properties through the package-private Builder. Unparcelling
 * goes through CREATOR, which forwards to AutoValue's implementation class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SettlementAcquirer implements Parcelable {
	/**
	 * Forwarding both methods lets callers unparcel through this type's CREATOR without naming the
	 * implementation class.
	 */
	public static final Creator<SettlementAcquirer> CREATOR = new Creator<SettlementAcquirer>() {
		@Override
		public SettlementAcquirer createFromParcel(Parcel parcel) {
			return AutoValue_SettlementAcquirer.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementAcquirer[] newArray(int size) {
			return AutoValue_SettlementAcquirer.CREATOR.newArray(size);
		}
	};

	/** Get the acquirer id */
	public abstract String acquirerId();

	/** Get the currencies */
	public abstract List<SettlementCurrency> currencies();

	static Builder builder() {
		return new $AutoValue_SettlementAcquirer.Builder();
	}

	public static SettlementAcquirer create(String acquirerId, List<SettlementCurrency> currencies) {
		return builder()
			.setAcquirerId(acquirerId)
			.setCurrencies(currencies)
			.build();
	}

	@AutoValue.Builder
	abstract static class Builder {

		abstract Builder setAcquirerId(String acquirerId);

		abstract Builder setCurrencies(List<SettlementCurrency> currencies);

		abstract SettlementAcquirer build();
	}
}
