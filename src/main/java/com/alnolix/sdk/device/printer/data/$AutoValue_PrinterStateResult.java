package com.alnolix.sdk.device.printer.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_PrinterStateResult extends PrinterStateResult {

  private final PrinterStatus status;

  private final Boolean noPaperState;

  private final Boolean printingState;

  $AutoValue_PrinterStateResult(
      PrinterStatus status,
      Boolean noPaperState,
      Boolean printingState) {
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    if (noPaperState == null) {
      throw new NullPointerException("Null noPaperState");
    }
    this.noPaperState = noPaperState;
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
  public Boolean getNoPaperState() {
    return noPaperState;
  }

  @Override
  public Boolean getPrintingState() {
    return printingState;
  }

  @Override
  public String toString() {
    return "PrinterStateResult{"
        + "status=" + status + ", "
        + "noPaperState=" + noPaperState + ", "
        + "printingState=" + printingState
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrinterStateResult) {
      PrinterStateResult that = (PrinterStateResult) o;
      return this.status.equals(that.getStatus())
          && this.noPaperState.equals(that.getNoPaperState())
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
    h$ ^= noPaperState.hashCode();
    h$ *= 1000003;
    h$ ^= printingState.hashCode();
    return h$;
  }

  static class Builder extends PrinterStateResult.Builder {
    private PrinterStatus status;
    private Boolean noPaperState;
    private Boolean printingState;
    Builder() {
    }
    @Override
    public PrinterStateResult.Builder setStatus(PrinterStatus status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public PrinterStateResult.Builder setNoPaperState(Boolean noPaperState) {
      if (noPaperState == null) {
        throw new NullPointerException("Null noPaperState");
      }
      this.noPaperState = noPaperState;
      return this;
    }
    @Override
    public PrinterStateResult.Builder setPrintingState(Boolean printingState) {
      if (printingState == null) {
        throw new NullPointerException("Null printingState");
      }
      this.printingState = printingState;
      return this;
    }
    @Override
    public PrinterStateResult build() {
      if (this.status == null
          || this.noPaperState == null
          || this.printingState == null) {
        StringBuilder missing = new StringBuilder();
        if (this.status == null) {
          missing.append(" status");
        }
        if (this.noPaperState == null) {
          missing.append(" noPaperState");
        }
        if (this.printingState == null) {
          missing.append(" printingState");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PrinterStateResult(
          this.status,
          this.noPaperState,
          this.printingState);
    }
  }

}
