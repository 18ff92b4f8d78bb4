/*
 * Immutable parcelable AutoValue value reporting whether a settlement request was accepted,
 * together with a numeric error held as a primitive long. The create factory sets both properties
 * through the Builder and then builds. CREATOR forwards parcel reads to AutoValue's implementation
 * class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SettlementRequest implements Parcelable {
	public static final Creator<SettlementRequest> CREATOR = new Creator<SettlementRequest>() {
		@Override
		public SettlementRequest createFromParcel(Parcel parcel) {
			return AutoValue_SettlementRequest.CREATOR.createFromParcel(parcel);
		}

		@Override
		public SettlementRequest[] newArray(int size) {
			return AutoValue_SettlementRequest.CREATOR.newArray(size);
		}
	};

	/** Settlement Request acceptance indicator */
	public abstract boolean isRequestAccepted();

	/** The error of the request */
	public abstract long error();

	/** Create a settlement request
	 * @param isRequestAccepted
	 * @param error
	 */
	public static SettlementRequest create(boolean isRequestAccepted, long error) {
		return builder()
			.setIsRequestAccepted(isRequestAccepted)
			.setError(error)
			.build();
	}

	/**
	 * This method is public, but the Builder class and its setters stay package-private, so
	 * outside code supplies its values through create.
	 */
	public static Builder builder() {
		return new $AutoValue_SettlementRequest.Builder();
	}

	@AutoValue.Builder
	abstract static class Builder {

		abstract Builder setIsRequestAccepted(boolean requestAccepted);

		abstract Builder setError(long error);

		abstract SettlementRequest build();
	}
}
