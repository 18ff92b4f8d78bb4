package com.alnolix.sdk.transaction.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_ReprintInputData extends ReprintInputData {

  private final String transactionId;

  $AutoValue_ReprintInputData(
      String transactionId) {
    if (transactionId == null) {
      throw new NullPointerException("Null transactionId");
    }
    this.transactionId = transactionId;
  }

  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Override
  public String toString() {
    return "ReprintInputData{"
        + "transactionId=" + transactionId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReprintInputData) {
      ReprintInputData that = (ReprintInputData) o;
      return this.transactionId.equals(that.getTransactionId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= transactionId.hashCode();
    return h$;
  }

  static class Builder implements ReprintInputData.Builder {
    private String transactionId;
    Builder() {
    }
    @Override
    public ReprintInputData.Builder setTransactionId(String transactionId) {
      if (transactionId == null) {
        throw new NullPointerException("Null transactionId");
      }
      this.transactionId = transactionId;
      return this;
    }
    @Override
    public ReprintInputData build() {
      if (this.transactionId == null) {
        String missing = " transactionId";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReprintInputData(
          this.transactionId);
    }
  }

}
