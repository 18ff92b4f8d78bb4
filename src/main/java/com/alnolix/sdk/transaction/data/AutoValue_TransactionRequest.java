/*
 * Parcels a transaction request as the status enum's name followed by an optional recovery id,
 * restoring both in the same order.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_TransactionRequest extends $AutoValue_TransactionRequest {

	AutoValue_TransactionRequest(
			TransactionStatus transactionStatus,
			Integer recoveryId) {
		super(transactionStatus, recoveryId);
	}

	public static final Parcelable.Creator<AutoValue_TransactionRequest> CREATOR = new Parcelable.Creator<AutoValue_TransactionRequest>() {
		@Override
		public AutoValue_TransactionRequest createFromParcel(Parcel in) {
			// Enum.valueOf throws IllegalArgumentException if the stored name matches no
			// TransactionStatus constant; the recovery id is read only when its presence flag is
			// 1, otherwise it is null.
			return new AutoValue_TransactionRequest(
					Enum.valueOf(TransactionStatus.class, in.readString()),
					in.readInt() == 1 ? in.readInt() : null);
		}

		@Override
		public AutoValue_TransactionRequest[] newArray(int size) {
			return new AutoValue_TransactionRequest[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Calling name() on a null status throws, so a request must carry a status to be
		// parcelled.
		dest.writeString(getTransactionStatus().name());
		// Flag 0 stands for a null id and 1 precedes a present one, so id 7 is written as 1 then
		// 7.
		if (getRecoveryId() == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeInt(getRecoveryId());
		}
	}
}
