/*
 * Holds one non-null Boolean status as an immutable value, with equals, hashCode and toString
 * based on that value, plus a Builder that checks the status was given. The constructor and
 * Builder.setStatus both reject null, so getStatus never returns null. build passes the status to
 * the Parcelable subclass AutoValue_ConnectionInfoResult, so every built result can be parcelled.
 */
package com.alnolix.sdk.connection.data;

import java.util.Objects;

@SuppressWarnings({"Generated", "unchecked", "rawtypes"})
abstract class $AutoValue_ConnectionInfoResult extends ConnectionInfoResult {

  private final Boolean status;

  $AutoValue_ConnectionInfoResult(
      Boolean status) {
    Objects.requireNonNull(status, "Null status");
    this.status = status;
  }

  @Override
  public Boolean getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "ConnectionInfoResult{"
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ConnectionInfoResult with an equal status matches, not only instances of this class.
    if (o instanceof ConnectionInfoResult) {
      ConnectionInfoResult that = (ConnectionInfoResult) o;
      return (this.status.equals(that.getStatus()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // For true, 1 times 1000003 is 1000003, and XOR with Boolean.TRUE's hash of 1231 gives
    // 1001100.
    h$ *= 1000003;
    h$ ^= status.hashCode();
    return h$;
  }

  static final class Builder extends ConnectionInfoResult.Builder {
    private Boolean status;
    Builder() {
    }
    @Override
    public ConnectionInfoResult.Builder setStatus(Boolean status) {
      Objects.requireNonNull(status, "Null status");
      this.status = status;
      return this;
    }
    @Override
    public ConnectionInfoResult build() {
      String missing = "";
      // If setStatus was never called, build throws with the message "Missing required properties:
      // status".
      if (this.status == null) {
        missing += " status";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ConnectionInfoResult(
          this.status);
    }
  }

}
