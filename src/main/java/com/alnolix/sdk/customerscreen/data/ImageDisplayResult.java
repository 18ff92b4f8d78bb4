package com.alnolix.sdk.customerscreen.data;

import android.os.Parcelable;

/**
 * The result of the display of a frame. Always check the {@link #isAccepted()} is accepted.
 */
public abstract class ImageDisplayResult implements Parcelable {


    /**
     * Get the display status of the image.
     * @return ImageDisplayStatus
     */
    public abstract ImageDisplayStatus getStatus();

    /**
     * The only acceptable {@link ImageDisplayStatus} for this to work is {@link ImageDisplayStatus#STATUS_OK}
     *
     * @return true if the frame can be displayed
     */
    public boolean isAccepted() {
        // Any status other than STATUS_OK, including the not-connected, not-opened and not-ready
        // ones, means the frame is not accepted.
        return getStatus() == ImageDisplayStatus.STATUS_OK;
    }

    /**
     * Get a builder to show an {@link ImageDisplayResult} with a given {@link ImageDisplayStatus}.
     * @return A builder
     */
    public static Builder builder() {
        // setStatus must be called before build, or build throws IllegalStateException.
        return new $AutoValue_ImageDisplayResult.Builder();
    }

    public interface Builder {

        /**
         * Mandatory field for generating any {@link ImageDisplayResult}
         * @param status the type of status
         * @return this builder
         */
        Builder setStatus(ImageDisplayStatus status);

        /**
         * Build an {@link ImageDisplayResult} with a given {@link ImageDisplayStatus}
         * @return the image (does not check if accepted)
         */
        ImageDisplayResult build();
    }
}
