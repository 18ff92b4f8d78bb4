/*
 * Immutable parcelable AutoValue value describing one currency's settlement state. It holds an
 * integer currency code, a settlement date kept as a string, a reconciliation status, the previous
 * and current sessions, and a reconciliation record. The public create method is the entry point
 * from outside the package; it sets all six properties through the package-private Builder and
 * then calls build. Parcel reads go through CREATOR, which forwards to AutoValue's implementation
 * class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SettlementCurrency implements Parcelable {
	public static final Creator<SettlementCurrency> CREATOR = new Creator<SettlementCurrency>() {
		@Override
		public SettlementCurrency createFromParcel(Parcel parcel) {
			return AutoValue_SettlementCurrency.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementCurrency[] newArray(int size) {
			return AutoValue_SettlementCurrency.CREATOR.newArray(size);
		}
	};

	/** Get the currency code */
	public abstract int currencyCode();

	/** Get the settlement date */
	public abstract String settlementDate();

	/** Get the reconciliation status */
	public abstract ReconciliationStatus status();

	/** Get the previous session */
	public abstract Session previousSession();

	/** Get the current session */
	public abstract Session currentSession();

	/** Get the reconciliation */
	public abstract Reconciliation reconciliation();

	static Builder builder() {
		return new $AutoValue_SettlementCurrency.Builder();
	}

	/**
	 * Argument order matches the setter chain below, so the two Session parameters are easy to
	 * swap; previousSession comes before currentSession.
	 */
	public static SettlementCurrency create(int currencyCode,
			String settlementDate,
			ReconciliationStatus status,
			Session previousSession,
			Session currentSession,
			Reconciliation reconciliation) {
		return builder()
			.setCurrencyCode(currencyCode)
			.setSettlementDate(settlementDate)
			.setStatus(status)
			.setPreviousSession(previousSession)
			.setCurrentSession(currentSession)
			.setReconciliation(reconciliation)
			.build();
	}

	@AutoValue.Builder
	abstract static class Builder {

		abstract Builder setCurrencyCode(int currencyCode);

		abstract Builder setSettlementDate(String settlementDate);

		abstract Builder setStatus(ReconciliationStatus status);

		abstract Builder setPreviousSession(Session previousSession);

		abstract Builder setCurrentSession(Session currentSession);

		abstract Builder setReconciliation(Reconciliation reconciliation);

		abstract SettlementCurrency build();
	}
}
