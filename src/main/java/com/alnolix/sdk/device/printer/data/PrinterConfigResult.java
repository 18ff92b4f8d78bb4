package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/** Contains the result of the printer configuration. */
@AutoValue
public abstract class PrinterConfigResult implements Parcelable {

  /*
  * Builder to produce a PrinterConfigResult
  */
  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Set the status of the result.
     *
     * @param status : A status to define the result of the printer configuration.
     * @return : Itself.
     */
    public abstract Builder setStatus(final PrinterStatus status);

    /**
     * Set the width of the printing page in pixel.
     *
     * @param printingWidth : The width of the printing page in pixel.
     * @return : Itself.
     */
    public abstract Builder setPrintingWidth(final Integer printingWidth);

    /**
     * Build the new PrinterConfigResult occurrence.
     *
     * @return The new PrinterConfigResult instance.
     */
    public abstract PrinterConfigResult build();
  }

  /**
   * Return true if the {@link PrinterStatus} is "OK" : {@link
   * PrinterStatus#PRINTER_STATUS_OK}.
   *
   * @return True if result is OK to be used.
   */
  public boolean isAccepted() {
    // Only PRINTER_STATUS_OK counts as accepted. A null status also gives false.
    return getStatus() == PrinterStatus.PRINTER_STATUS_OK;
  }

  /**
   *  Get the status.
   *
   * @return : The result status of the printer configuration.
   */
  public abstract PrinterStatus getStatus();

  /**
   *  Get the printing width.
   *
   * @return : The printing page with in pixel, if available.
   */
  public abstract Integer getPrintingWidth();

  /**
   * Return a {Builder} object.
   *
   * @return A PrinterConfigResult builder.
   */
  public static Builder builder() {
    // The builder comes from the generated $AutoValue_PrinterConfigResult class, which holds the
    // field storage.
    return new $AutoValue_PrinterConfigResult.Builder();
  }

  /**
   * Unparcelling is delegated to the concrete AutoValue subclass, so the read order is defined
   * there.
   */
  public static final Creator<PrinterConfigResult> CREATOR
      = new Creator<PrinterConfigResult>() {
    @Override
    public PrinterConfigResult createFromParcel(Parcel in) {
      // The result is always the concrete AutoValue_PrinterConfigResult type.
      return AutoValue_PrinterConfigResult.CREATOR.createFromParcel(in);
    }

    @Override
    public PrinterConfigResult[] newArray(int size) {
      return AutoValue_PrinterConfigResult.CREATOR.newArray(size);
    }
  };
}
