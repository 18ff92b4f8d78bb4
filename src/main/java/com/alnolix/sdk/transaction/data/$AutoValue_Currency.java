package com.alnolix.sdk.transaction.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_Currency extends Currency {

  private final String code;

  private final int numericCode;

  private final int minorUnit;

  $AutoValue_Currency(
      String code,
      int numericCode,
      int minorUnit) {
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    this.numericCode = numericCode;
    this.minorUnit = minorUnit;
  }

  @Override
  public String getCode() {
    return code;
  }

  @Override
  public int getNumericCode() {
    return numericCode;
  }

  @Override
  public int getMinorUnit() {
    return minorUnit;
  }

  @Override
  public String toString() {
    return "Currency{"
        + "code=" + code + ", "
        + "numericCode=" + numericCode + ", "
        + "minorUnit=" + minorUnit
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Currency) {
      Currency that = (Currency) o;
      return this.code.equals(that.getCode())
          && this.numericCode == that.getNumericCode()
          && this.minorUnit == that.getMinorUnit();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= code.hashCode();
    h$ *= 1000003;
    h$ ^= numericCode;
    h$ *= 1000003;
    h$ ^= minorUnit;
    return h$;
  }

  static class Builder extends Currency.Builder {
    private String code;
    private int numericCode;
    private int minorUnit;
    private byte set$0;
    Builder() {
    }
    @Override
    public Currency.Builder setCode(String code) {
      if (code == null) {
        throw new NullPointerException("Null code");
      }
      this.code = code;
      return this;
    }
    @Override
    public Currency.Builder setNumericCode(int numericCode) {
      this.numericCode = numericCode;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public Currency.Builder setMinorUnit(int minorUnit) {
      this.minorUnit = minorUnit;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public Currency build() {
      if (set$0 != 3
          || this.code == null) {
        StringBuilder missing = new StringBuilder();
        if (this.code == null) {
          missing.append(" code");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" numericCode");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" minorUnit");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Currency(
          this.code,
          this.numericCode,
          this.minorUnit);
    }
  }

}
