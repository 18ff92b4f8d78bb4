package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * This class contains the transaction request associated to a transaction response. It is an output
 * data for the application, it is used to continue or cancel a transaction previously started with
 * {@link TransactionEvent#onRequestDataCompleted(TransactionRequest)}.
 * The recoveryId is used to associate the request with its transaction.
 * The value is null when the status is {@link TransactionStatus#TXN_STATUS_KO}.
 */
@AutoValue
@SuppressWarnings("unused")
public abstract class TransactionRequest implements Parcelable {

    /**
     * Public CREATOR on the abstract type that forwards to the generated subclass, so callers can
     * unmarshal through TransactionRequest.CREATOR.
     */
    public static final Parcelable.Creator<TransactionRequest> CREATOR = new Parcelable.Creator<TransactionRequest>() {
        @Override
        public TransactionRequest createFromParcel(Parcel parcel) {
            return AutoValue_TransactionRequest.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionRequest[] newArray(int size) {
            return AutoValue_TransactionRequest.CREATOR.newArray(size);
        }
    };

    /**
     * Returns the acceptance status of this request. It is {@code true} if the transaction status
     * is {@link TransactionStatus#TXN_STATUS_OK}.
     */
    public boolean isRequestAccepted() {
        // Enum identity check. Only TXN_STATUS_OK counts as accepted, so other statuses such as
        // TXN_STATUS_TXN_APPROVED return false here.
        return getTransactionStatus() == TransactionStatus.TXN_STATUS_OK;
    }

    /**
     * Status of the transaction request processing.
     */
    @NonNull
    public abstract TransactionStatus getTransactionStatus();

    /**
     * Recovery id to be used to continue or cancel the transaction.
     */
    @Nullable
    public abstract Integer getRecoveryId();

    /**
     * Leaves the recovery id null, the form used when no transaction can be continued or
     * cancelled.
     */
    public static TransactionRequest create(TransactionStatus transactionStatus) {
        return builder().setTransactionStatus(transactionStatus).build();
    }

    public static TransactionRequest create(TransactionStatus transactionStatus, Integer recoveryId) {
        return builder().setTransactionStatus(transactionStatus).setRecoveryId(recoveryId).build();
    }

    public static Builder builder() {
        return new $AutoValue_TransactionRequest.Builder();
    }

    /**
     * Builder I/F for an {@link TransactionRequest}.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setTransactionStatus(TransactionStatus transactionStatus);

        /**
         * The argument is stored as the recovery id despite its name. Null is allowed because the
         * property is nullable.
         */
        public abstract Builder setRecoveryId(Integer receiptId);

        public abstract TransactionRequest build();

    }

}
