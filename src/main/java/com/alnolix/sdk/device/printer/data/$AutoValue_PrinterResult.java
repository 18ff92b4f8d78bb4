package com.alnolix.sdk.device.printer.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_PrinterResult extends PrinterResult {

  private final PrinterStatus status;

  private final Boolean printingState;

  $AutoValue_PrinterResult(
      PrinterStatus status,
      Boolean printingState) {
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    if (printingState == null) {
      throw new NullPointerException("Null printingState");
    }
    this.printingState = printingState;
  }

  @Override
  public PrinterStatus getStatus() {
    return status;
  }

  @Override
  public Boolean getPrintingState() {
    return printingState;
  }

  @Override
  public String toString() {
    return "PrinterResult{"
        + "status=" + status + ", "
        + "printingState=" + printingState
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrinterResult) {
      PrinterResult that = (PrinterResult) o;
      return this.status.equals(that.getStatus())
          && this.printingState.equals(that.getPrintingState());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= printingState.hashCode();
    return h$;
  }

  static class Builder extends PrinterResult.Builder {
    private PrinterStatus status;
    private Boolean printingState;
    Builder() {
    }
    @Override
    public PrinterResult.Builder setStatus(PrinterStatus status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public PrinterResult.Builder setPrintingState(Boolean printingState) {
      if (printingState == null) {
        throw new NullPointerException("Null printingState");
      }
      this.printingState = printingState;
      return this;
    }
    @Override
    public PrinterResult build() {
      if (this.status == null
          || this.printingState == null) {
        StringBuilder missing = new StringBuilder();
        if (this.status == null) {
          missing.append(" status");
        }
        if (this.printingState == null) {
          missing.append(" printingState");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PrinterResult(
          this.status,
          this.printingState);
    }
  }

}
