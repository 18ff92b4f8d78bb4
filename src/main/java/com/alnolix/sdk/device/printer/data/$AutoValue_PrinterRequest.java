package com.alnolix.sdk.device.printer.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_PrinterRequest extends PrinterRequest {

  private final PrinterStatus status;

  $AutoValue_PrinterRequest(
      PrinterStatus status) {
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
  }

  @Override
  public PrinterStatus getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "PrinterRequest{"
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrinterRequest) {
      PrinterRequest that = (PrinterRequest) o;
      return this.status.equals(that.getStatus());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= status.hashCode();
    return h$;
  }

  static class Builder extends PrinterRequest.Builder {
    private PrinterStatus status;
    Builder() {
    }
    @Override
    public PrinterRequest.Builder setStatus(PrinterStatus status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public PrinterRequest build() {
      if (this.status == null) {
        String missing = " status";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PrinterRequest(
          this.status);
    }
  }

}
