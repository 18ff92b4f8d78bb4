package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Contains the result of the printer process.
 */
@AutoValue
public abstract class PrinterResult implements Parcelable {

    /*
     * Builder to produce a PrinterResult
     */
    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Set the status of the result.
         *
         * @param status : The value for the result status of sending a print request. See
         *               {@link PrinterStatus}.
         * @return : Itself.
         */
        public abstract Builder setStatus(final PrinterStatus status);

        /**
         * Set the state of the printing
         *
         * @param printingState : The value for the eventual printing result of a printing job.
         * @return : Itself.
         */
        public abstract Builder setPrintingState(final Boolean printingState);

        /**
         * Build the new PrinterResult occurrence.
         *
         * @return The new PrinterResult instance.
         */
        public abstract PrinterResult build();
    }

    /**
     * Return true if the {@link PrinterStatus} is "OK" : {@link
     * PrinterStatus#PRINTER_STATUS_OK}.
     *
     * @return True if result is OK to be used.
     */
    public boolean isAccepted() {
        // Only PRINTER_STATUS_OK is accepted. printingState is not consulted here, so an OK result
        // whose printing state is false still reports accepted.
        return getStatus() == PrinterStatus.PRINTER_STATUS_OK;
    }

    /**
     * Return the status.
     *
     * @return The result status of sending a print request
     */
    public abstract PrinterStatus getStatus();


    /**
     * Return the printing state.
     *
     * @return The result status of the printing
     */
    public abstract Boolean getPrintingState();

    /**
     * Retrieve an instance of PrinterResult containing a status field.
     *
     * @return An instance of PrinterResult
     */
    public static PrinterResult create(final PrinterStatus status) {
        // The printing state is set to false here, as no printing result is known yet.
        return builder().setStatus(status).setPrintingState(false).build();
    }

    /**
     * Return a {@link PrinterResult.Builder} object.
     *
     * @return A PrinterResult builder.
     */
    public static Builder builder() {
        // The builder comes from the generated $AutoValue_PrinterResult class.
        return new $AutoValue_PrinterResult.Builder();
    }

    /**
     * Unparcelling is forwarded to AutoValue_PrinterResult.CREATOR, where the field order is
     * defined.
     */
    public static final Creator<PrinterResult> CREATOR
            = new Creator<PrinterResult>() {
        @Override
        public PrinterResult createFromParcel(Parcel in) {
            return AutoValue_PrinterResult.CREATOR.createFromParcel(in);
        }

        @Override
        public PrinterResult[] newArray(int size) {
            return AutoValue_PrinterResult.CREATOR.newArray(size);
        }
    };
}
