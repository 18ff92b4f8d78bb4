package com.alnolix.sdk.transaction.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_RecoveryInputData extends RecoveryInputData {

  private final int recoveryId;

  $AutoValue_RecoveryInputData(
      int recoveryId) {
    this.recoveryId = recoveryId;
  }

  @Override
  public int getRecoveryId() {
    return recoveryId;
  }

  @Override
  public String toString() {
    return "RecoveryInputData{"
        + "recoveryId=" + recoveryId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RecoveryInputData) {
      RecoveryInputData that = (RecoveryInputData) o;
      return this.recoveryId == that.getRecoveryId();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= recoveryId;
    return h$;
  }

  static class Builder implements RecoveryInputData.Builder {
    private int recoveryId;
    private byte set$0;
    Builder() {
    }
    @Override
    public RecoveryInputData.Builder setRecoveryId(int recoveryId) {
      this.recoveryId = recoveryId;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RecoveryInputData build() {
      if (set$0 != 1) {
        String missing = " recoveryId";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RecoveryInputData(
          this.recoveryId);
    }
  }

}
