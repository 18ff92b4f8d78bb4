package com.alnolix.sdk.transaction.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_PaymentMean extends PaymentMean {

  private final int value;

  private final String label;

  private final String serviceClass;

  $AutoValue_PaymentMean(
      int value,
      String label,
      String serviceClass) {
    this.value = value;
    if (label == null) {
      throw new NullPointerException("Null label");
    }
    this.label = label;
    if (serviceClass == null) {
      throw new NullPointerException("Null serviceClass");
    }
    this.serviceClass = serviceClass;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getServiceClass() {
    return serviceClass;
  }

  @Override
  public String toString() {
    return "PaymentMean{"
        + "value=" + value + ", "
        + "label=" + label + ", "
        + "serviceClass=" + serviceClass
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PaymentMean) {
      PaymentMean that = (PaymentMean) o;
      return this.value == that.getValue()
          && this.label.equals(that.getLabel())
          && this.serviceClass.equals(that.getServiceClass());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value;
    h$ *= 1000003;
    h$ ^= label.hashCode();
    h$ *= 1000003;
    h$ ^= serviceClass.hashCode();
    return h$;
  }

  static class Builder extends PaymentMean.Builder {
    private int value;
    private String label;
    private String serviceClass;
    private byte set$0;
    Builder() {
    }
    @Override
    public PaymentMean.Builder setValue(int value) {
      this.value = value;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public PaymentMean.Builder setLabel(String label) {
      if (label == null) {
        throw new NullPointerException("Null label");
      }
      this.label = label;
      return this;
    }
    @Override
    public PaymentMean.Builder setServiceClass(String serviceClass) {
      if (serviceClass == null) {
        throw new NullPointerException("Null serviceClass");
      }
      this.serviceClass = serviceClass;
      return this;
    }
    @Override
    public PaymentMean build() {
      if (set$0 != 1
          || this.label == null
          || this.serviceClass == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" value");
        }
        if (this.label == null) {
          missing.append(" label");
        }
        if (this.serviceClass == null) {
          missing.append(" serviceClass");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PaymentMean(
          this.value,
          this.label,
          this.serviceClass);
    }
  }

}
