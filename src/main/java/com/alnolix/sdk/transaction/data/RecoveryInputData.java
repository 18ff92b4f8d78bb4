/*
 * Wraps a single int recovery id as an immutable, parcelable value, built with create or the
 * public builder interface.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class RecoveryInputData implements Parcelable {

	/**
	 * Delegates both reading and array creation to the implementation class so callers can
	 * unparcel through the public type.
	 */
	public static final Parcelable.Creator<RecoveryInputData> CREATOR = new Parcelable.Creator<RecoveryInputData>() {
		@Override
		public RecoveryInputData createFromParcel(Parcel in) {
			return AutoValue_RecoveryInputData.CREATOR.createFromParcel(in);
		}

		@Override
		public RecoveryInputData[] newArray(int size) {
			return AutoValue_RecoveryInputData.CREATOR.newArray(size);
		}
	};

	public abstract int getRecoveryId();

	public static Builder builder() {
		return new AutoValue_RecoveryInputData.Builder();
	}

	/**
	 * Sets the one property and builds in a single call; create(42).getRecoveryId() returns 42.
	 */
	public static RecoveryInputData create(int recoveryId) {
		return builder()
				.setRecoveryId(recoveryId)
				.build();
	}

	@AutoValue.Builder
	public interface Builder {

		Builder setRecoveryId(int recoveryId);

		RecoveryInputData build();
	}
}
