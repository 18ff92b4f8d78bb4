package com.alnolix.sdk.transaction.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_TransactionRequest extends TransactionRequest {

  private final TransactionStatus transactionStatus;

  @Nullable
  private final Integer recoveryId;

  $AutoValue_TransactionRequest(
      TransactionStatus transactionStatus,
      @Nullable Integer recoveryId) {
    if (transactionStatus == null) {
      throw new NullPointerException("Null transactionStatus");
    }
    this.transactionStatus = transactionStatus;
    this.recoveryId = recoveryId;
  }

  @NonNull
  @Override
  public TransactionStatus getTransactionStatus() {
    return transactionStatus;
  }

  @Nullable
  @Override
  public Integer getRecoveryId() {
    return recoveryId;
  }

  @Override
  public String toString() {
    return "TransactionRequest{"
        + "transactionStatus=" + transactionStatus + ", "
        + "recoveryId=" + recoveryId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransactionRequest) {
      TransactionRequest that = (TransactionRequest) o;
      return this.transactionStatus.equals(that.getTransactionStatus())
          && (this.recoveryId == null ? that.getRecoveryId() == null : this.recoveryId.equals(that.getRecoveryId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= transactionStatus.hashCode();
    h$ *= 1000003;
    h$ ^= (recoveryId == null) ? 0 : recoveryId.hashCode();
    return h$;
  }

  static class Builder extends TransactionRequest.Builder {
    private TransactionStatus transactionStatus;
    private Integer recoveryId;
    Builder() {
    }
    @Override
    public TransactionRequest.Builder setTransactionStatus(TransactionStatus transactionStatus) {
      if (transactionStatus == null) {
        throw new NullPointerException("Null transactionStatus");
      }
      this.transactionStatus = transactionStatus;
      return this;
    }
    @Override
    public TransactionRequest.Builder setRecoveryId(Integer recoveryId) {
      this.recoveryId = recoveryId;
      return this;
    }
    @Override
    public TransactionRequest build() {
      if (this.transactionStatus == null) {
        String missing = " transactionStatus";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TransactionRequest(
          this.transactionStatus,
          this.recoveryId);
    }
  }

}
