package com.alnolix.sdk.transaction.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_Merchant extends Merchant {

  private final String address1;

  private final String address2;

  private final String merchantCompanyName;

  private final String merchantId;

  private final String merchantName;

  $AutoValue_Merchant(
      String address1,
      String address2,
      String merchantCompanyName,
      String merchantId,
      String merchantName) {
    if (address1 == null) {
      throw new NullPointerException("Null address1");
    }
    this.address1 = address1;
    if (address2 == null) {
      throw new NullPointerException("Null address2");
    }
    this.address2 = address2;
    if (merchantCompanyName == null) {
      throw new NullPointerException("Null merchantCompanyName");
    }
    this.merchantCompanyName = merchantCompanyName;
    if (merchantId == null) {
      throw new NullPointerException("Null merchantId");
    }
    this.merchantId = merchantId;
    if (merchantName == null) {
      throw new NullPointerException("Null merchantName");
    }
    this.merchantName = merchantName;
  }

  @Override
  public String address1() {
    return address1;
  }

  @Override
  public String address2() {
    return address2;
  }

  @Override
  public String merchantCompanyName() {
    return merchantCompanyName;
  }

  @Override
  public String merchantId() {
    return merchantId;
  }

  @Override
  public String merchantName() {
    return merchantName;
  }

  @Override
  public String toString() {
    return "Merchant{"
        + "address1=" + address1 + ", "
        + "address2=" + address2 + ", "
        + "merchantCompanyName=" + merchantCompanyName + ", "
        + "merchantId=" + merchantId + ", "
        + "merchantName=" + merchantName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Merchant) {
      Merchant that = (Merchant) o;
      return this.address1.equals(that.address1())
          && this.address2.equals(that.address2())
          && this.merchantCompanyName.equals(that.merchantCompanyName())
          && this.merchantId.equals(that.merchantId())
          && this.merchantName.equals(that.merchantName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= address1.hashCode();
    h$ *= 1000003;
    h$ ^= address2.hashCode();
    h$ *= 1000003;
    h$ ^= merchantCompanyName.hashCode();
    h$ *= 1000003;
    h$ ^= merchantId.hashCode();
    h$ *= 1000003;
    h$ ^= merchantName.hashCode();
    return h$;
  }

  static class Builder extends Merchant.Builder {
    private String address1;
    private String address2;
    private String merchantCompanyName;
    private String merchantId;
    private String merchantName;
    Builder() {
    }
    @Override
    Merchant.Builder setAddress1(String address1) {
      if (address1 == null) {
        throw new NullPointerException("Null address1");
      }
      this.address1 = address1;
      return this;
    }
    @Override
    Merchant.Builder setAddress2(String address2) {
      if (address2 == null) {
        throw new NullPointerException("Null address2");
      }
      this.address2 = address2;
      return this;
    }
    @Override
    Merchant.Builder setMerchantCompanyName(String merchantCompanyName) {
      if (merchantCompanyName == null) {
        throw new NullPointerException("Null merchantCompanyName");
      }
      this.merchantCompanyName = merchantCompanyName;
      return this;
    }
    @Override
    Merchant.Builder setMerchantId(String merchantId) {
      if (merchantId == null) {
        throw new NullPointerException("Null merchantId");
      }
      this.merchantId = merchantId;
      return this;
    }
    @Override
    Merchant.Builder setMerchantName(String merchantName) {
      if (merchantName == null) {
        throw new NullPointerException("Null merchantName");
      }
      this.merchantName = merchantName;
      return this;
    }
    @Override
    Merchant build() {
      if (this.address1 == null
          || this.address2 == null
          || this.merchantCompanyName == null
          || this.merchantId == null
          || this.merchantName == null) {
        StringBuilder missing = new StringBuilder();
        if (this.address1 == null) {
          missing.append(" address1");
        }
        if (this.address2 == null) {
          missing.append(" address2");
        }
        if (this.merchantCompanyName == null) {
          missing.append(" merchantCompanyName");
        }
        if (this.merchantId == null) {
          missing.append(" merchantId");
        }
        if (this.merchantName == null) {
          missing.append(" merchantName");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Merchant(
          this.address1,
          this.address2,
          this.merchantCompanyName,
          this.merchantId,
          this.merchantName);
    }
  }

}
