package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Defines survey request to be shown on customer screen.
 */
@AutoValue
public abstract class SurveyRequest implements Parcelable {
    /**
     * Parcelable needs a public static CREATOR on this type. It delegates to
     * AutoValue_SurveyRequest so callers can unparcel through SurveyRequest without naming the
     * implementation.
     */
    public static final Creator<SurveyRequest> CREATOR = new Creator<SurveyRequest>() {
        @Override
        public SurveyRequest createFromParcel(Parcel in) {
            return AutoValue_SurveyRequest.CREATOR.createFromParcel(in);
        }

        @Override
        public SurveyRequest[] newArray(int size) {
            return AutoValue_SurveyRequest.CREATOR.newArray(size);
        }
    };

    public abstract SurveyStatus getStatus();

    /**
     * Checks is survey request accepted and displayed on customer screen.
     * @return {@code true} if survey is displayed, {@code false} otherwise
     */
    public boolean isSurveyAccepted() {
        // Only SURVEY_RES_OK counts as accepted. Every other status returns false, including
        // cancel, skip, error codes and SURVEY_RES_UNKNOWN.
        return getStatus() == SurveyStatus.SURVEY_RES_OK;
    }

    /**
     * @return Builder to build this class
     */
    public static Builder builder() {
        return new $AutoValue_SurveyRequest.Builder();
    }

    /**
     * Shortcut to build this class
     * @param status the status of survey request
     * @return SurveyRequest object
     */
    public static SurveyRequest create(SurveyStatus status) {
        // Equivalent to builder().setStatus(status).build(). Status is the only property.
        return builder()
                .setStatus(status)
                .build();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        /**
         * Set the status of survey request
         * @param status the status of survey request
         * @return Builder
         */
        public abstract Builder setStatus(SurveyStatus status);

        /**
         * @return SurveyRequest object
         */
        public SurveyRequest build() {
            return autoBuild();
        }

        /* Prevent AutoValue generated class from public API */
        abstract SurveyRequest autoBuild();
    }
}
