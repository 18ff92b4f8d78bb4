package com.alnolix.sdk.transaction.data;

import com.alnolix.sdk.transaction.AcquirerData;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_AcquirerResponseData extends AcquirerResponseData {

  private final List<AcquirerData> acquirers;

  private final String merchantId;

  $AutoValue_AcquirerResponseData(
      List<AcquirerData> acquirers,
      String merchantId) {
    if (acquirers == null) {
      throw new NullPointerException("Null acquirers");
    }
    this.acquirers = acquirers;
    if (merchantId == null) {
      throw new NullPointerException("Null merchantId");
    }
    this.merchantId = merchantId;
  }

  @Override
  public List<AcquirerData> acquirers() {
    return acquirers;
  }

  @Override
  public String merchantId() {
    return merchantId;
  }

  @Override
  public String toString() {
    return "AcquirerResponseData{"
        + "acquirers=" + acquirers + ", "
        + "merchantId=" + merchantId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AcquirerResponseData) {
      AcquirerResponseData that = (AcquirerResponseData) o;
      return this.acquirers.equals(that.acquirers())
          && this.merchantId.equals(that.merchantId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= acquirers.hashCode();
    h$ *= 1000003;
    h$ ^= merchantId.hashCode();
    return h$;
  }

  static class Builder extends AcquirerResponseData.Builder {
    private List<AcquirerData> acquirers;
    private String merchantId;
    Builder() {
    }
    @Override
    AcquirerResponseData.Builder setAcquirers(List<AcquirerData> acquirers) {
      if (acquirers == null) {
        throw new NullPointerException("Null acquirers");
      }
      this.acquirers = acquirers;
      return this;
    }
    @Override
    AcquirerResponseData.Builder setMerchantId(String merchantId) {
      if (merchantId == null) {
        throw new NullPointerException("Null merchantId");
      }
      this.merchantId = merchantId;
      return this;
    }
    @Override
    AcquirerResponseData build() {
      if (this.acquirers == null
          || this.merchantId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.acquirers == null) {
          missing.append(" acquirers");
        }
        if (this.merchantId == null) {
          missing.append(" merchantId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AcquirerResponseData(
          this.acquirers,
          this.merchantId);
    }
  }

}
