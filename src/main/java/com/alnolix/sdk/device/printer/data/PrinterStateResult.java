package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Contains the result of the printer state.
 */
@AutoValue
public abstract class PrinterStateResult implements Parcelable {

    /*
     * Builder to produce a PrinterStateResult
     */
    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Set the status of the result.
         *
         * @param status : A status to define the printer status.
         * @return : Itself.
         */
        public abstract Builder setStatus(final PrinterStatus status);

        /**
         * If there is no paper ready to use or if the printer is opened.
         *
         * @param noPaperState : true if the printer has no paper ready to use or if the printer is opened.
         * @return : Itself.
         */
        public abstract Builder setNoPaperState(final Boolean noPaperState);

        /**
         * Set the status of the printing.
         *
         * @param printingState : The status of the printing.
         * @return : Itself.
         */
        public abstract Builder setPrintingState(final Boolean printingState);

        /**
         * Build the new PrinterStateResult occurrence.
         *
         * @return The new PrinterStateResult instance.
         */
        public abstract PrinterStateResult build();
    }

    /**
     * Return true if the {@link PrinterStatus} is "OK" : {@link
     * PrinterStatus#PRINTER_STATUS_OK}.
     *
     * @return True if result is OK to be used.
     */
    public boolean isAccepted() {
        // Acceptance ignores noPaperState and printingState. For example, status OK with
        // noPaperState true still returns true.
        return getStatus() == PrinterStatus.PRINTER_STATUS_OK;
    }

    /**
     * Return the printer status.
     *
     * @return The result status of the printer.
     */
    public abstract PrinterStatus getStatus();

    /**
     * Return true if there is no paper ready to use or if the printer is opened.
     *
     * @return The result status of the paper.
     */
    public abstract Boolean getNoPaperState();

    /**
     * Return the printing state.
     *
     * @return The status of the printing.
     */
    public abstract Boolean getPrintingState();

    /**
     * Return a {Builder} object.
     *
     * @return A PrinterStateResult builder.
     */
    public static Builder builder() {
        // The builder comes from the generated $AutoValue_PrinterStateResult class.
        return new $AutoValue_PrinterStateResult.Builder();
    }

    /**
     * Reads are forwarded to AutoValue_PrinterStateResult.CREATOR. Both Boolean fields may come
     * back null there.
     */
    public static final PrinterStateResult.Creator<PrinterStateResult> CREATOR
            = new PrinterStateResult.Creator<PrinterStateResult>() {
        @Override
        public PrinterStateResult createFromParcel(Parcel in) {
            // The wire layout is the status name followed by two null-flagged Booleans, matching
            // writeToParcel.
            return AutoValue_PrinterStateResult.CREATOR.createFromParcel(in);
        }

        @Override
        public PrinterStateResult[] newArray(int size) {
            return AutoValue_PrinterStateResult.CREATOR.newArray(size);
        }
    };
}
