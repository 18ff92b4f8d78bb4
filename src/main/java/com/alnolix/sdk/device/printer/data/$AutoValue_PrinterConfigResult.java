package com.alnolix.sdk.device.printer.data;

import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
abstract class $AutoValue_PrinterConfigResult extends PrinterConfigResult {

  private final PrinterStatus status;

  private final Integer printingWidth;

  $AutoValue_PrinterConfigResult(
      PrinterStatus status,
      Integer printingWidth) {
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    if (printingWidth == null) {
      throw new NullPointerException("Null printingWidth");
    }
    this.printingWidth = printingWidth;
  }

  @Override
  public PrinterStatus getStatus() {
    return status;
  }

  @Override
  public Integer getPrintingWidth() {
    return printingWidth;
  }

  @Override
  public String toString() {
    return "PrinterConfigResult{"
        + "status=" + status + ", "
        + "printingWidth=" + printingWidth
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrinterConfigResult) {
      PrinterConfigResult that = (PrinterConfigResult) o;
      return this.status.equals(that.getStatus())
          && this.printingWidth.equals(that.getPrintingWidth());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= status.hashCode();
    h$ *= 1000003;
    h$ ^= printingWidth.hashCode();
    return h$;
  }

  static class Builder extends PrinterConfigResult.Builder {
    private PrinterStatus status;
    private Integer printingWidth;
    Builder() {
    }
    @Override
    public PrinterConfigResult.Builder setStatus(PrinterStatus status) {
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public PrinterConfigResult.Builder setPrintingWidth(Integer printingWidth) {
      if (printingWidth == null) {
        throw new NullPointerException("Null printingWidth");
      }
      this.printingWidth = printingWidth;
      return this;
    }
    @Override
    public PrinterConfigResult build() {
      if (this.status == null
          || this.printingWidth == null) {
        StringBuilder missing = new StringBuilder();
        if (this.status == null) {
          missing.append(" status");
        }
        if (this.printingWidth == null) {
          missing.append(" printingWidth");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PrinterConfigResult(
          this.status,
          this.printingWidth);
    }
  }

}
