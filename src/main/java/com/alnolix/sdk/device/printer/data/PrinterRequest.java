package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/** Contains the result of sending a print request. */
@AutoValue
public abstract class PrinterRequest implements Parcelable {

  /*
   * Builder to produce a PrinterRequest
   */
  @AutoValue.Builder
  public abstract static class Builder {
    /**
     * Set the status of the result.
     *
     * @param status : The value for the result status of sending a print request. See
     *     {@link PrinterStatus}.
     * @return : Itself.
     */
    public abstract Builder setStatus(final PrinterStatus status);

    /**
     * Build the new PrinterRequest occurrence.
     *
     * @return The new PrinterRequest instance.
     */
    public abstract PrinterRequest build();
  }

  /**
   * Return true if the {@link PrinterStatus} is "OK" : {@link
   * PrinterStatus#PRINTER_STATUS_OK}.
   *
   * @return True if result is OK to be used.
   */
  public boolean isAccepted() {
    // Acceptance depends only on status equalling PRINTER_STATUS_OK. Every other status, including
    // UNKNOWN, is rejected.
    return getStatus() == PrinterStatus.PRINTER_STATUS_OK;
  }

  /**
   * Return the status.
   *
   * @return The result status of sending a print request
   */
  public abstract PrinterStatus getStatus();


  /**
   * Retrieve an instance of PrinterRequest containing a status field.
   *
   * @return An instance of PrinterRequest
   */
  public static PrinterRequest create(final PrinterStatus status) {
    // This is a shortcut for a request that carries only a status. It goes through the builder, so
    // the builder's checks still apply.
    return builder().setStatus(status).build();
  }

  /**
   * Return a {@link PrinterRequest.Builder} object.
   *
   * @return A PrinterRequest builder.
   */
  public static Builder builder() {
    // The builder comes from the generated $AutoValue_PrinterRequest class.
    return new $AutoValue_PrinterRequest.Builder();
  }

  /**
   * Parcel reads are forwarded to AutoValue_PrinterRequest.CREATOR, so the wire format lives in
   * that generated class.
   */
  public static final Creator<PrinterRequest> CREATOR
      = new Creator<PrinterRequest>() {
    @Override
    public PrinterRequest createFromParcel(Parcel in) {
      return AutoValue_PrinterRequest.CREATOR.createFromParcel(in);
    }

    @Override
    public PrinterRequest[] newArray(int size) {
      return AutoValue_PrinterRequest.CREATOR.newArray(size);
    }
  };
}
