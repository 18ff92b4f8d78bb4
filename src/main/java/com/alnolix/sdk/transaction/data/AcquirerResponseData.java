/*
 * Declares an immutable, parcelable pairing of a list of acquirer entries with a merchant id,
 * built through create since the builder is package-private.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcelable;

import com.alnolix.sdk.transaction.AcquirerData;

import java.util.List;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AcquirerResponseData implements Parcelable {
  public abstract List<AcquirerData> acquirers();
  public abstract String merchantId();

  /**
   * Sets both properties and builds in one call, so callers outside the package never touch the
   * builder.
   */
  public static AcquirerResponseData create(List<AcquirerData> acquirers, String merchantId) {
    return builder()
        .setAcquirers(acquirers)
        .setMerchantId(merchantId)
        .build();
  }

  static Builder builder() {
    return new AutoValue_AcquirerResponseData.Builder();
  }

   @AutoValue.Builder
   abstract static class Builder {
    abstract Builder setAcquirers(List<AcquirerData> acquirers);
    abstract Builder setMerchantId(String merchantId);
    abstract AcquirerResponseData build();
  }
}
