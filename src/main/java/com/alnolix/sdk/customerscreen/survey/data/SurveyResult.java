package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Defines survey result to be provided by customer.
 */
@AutoValue
public abstract class SurveyResult implements Parcelable {
    /**
     * Delegates to AutoValue_SurveyResult.CREATOR, so parcels written by that class can be read
     * back through SurveyResult.CREATOR.
     */
    public static final Creator<SurveyResult> CREATOR = new Creator<SurveyResult>() {
        @Override
        public SurveyResult createFromParcel(Parcel in) {
            return AutoValue_SurveyResult.CREATOR.createFromParcel(in);
        }

        @Override
        public SurveyResult[] newArray(int size) {
            return AutoValue_SurveyResult.CREATOR.newArray(size);
        }
    };

    /**
     * Survey status from {@link SurveyStatus}
     */
    public abstract SurveyStatus getStatus();

    /**
     * Rating value that customer has chosen
     */
    @Nullable
    public abstract Integer getRatingValue();

    /**
     * Checks if customer answered the survey
     * @return {@code true} if survey is answered, {@code false} otherwise
     */
    public boolean isSurveyAnswered() {
        // Each isSurvey* check matches exactly one status, so at most one of the four returns
        // true. Error statuses such as SURVEY_RES_BUSY or SURVEY_RES_SYSTEM_ERROR make all four
        // return false.
        return getStatus() == SurveyStatus.SURVEY_RES_OK;
    }

    /**
     * Checks if merchant aborted the survey
     * @return {@code true} if survey is aborted, {@code false} otherwise
     */
    public boolean isSurveyAborted() {
        // The merchant abort is SURVEY_RES_CANCEL_BY_MERCHANT. It is kept apart from the customer
        // cancel checked in isSurveyCancelled.
        return getStatus() == SurveyStatus.SURVEY_RES_CANCEL_BY_MERCHANT;
    }

    /**
     * Checks if customer cancelled the survey
     * @return {@code true} if survey is cancelled, {@code false} otherwise
     */
    public boolean isSurveyCancelled() {
        return getStatus() == SurveyStatus.SURVEY_RES_CANCEL_BY_CUSTOMER;
    }

    /**
     * Checks if customer skipped the survey
     * @return {@code true} if survey is skipped, {@code false} otherwise
     */
    public boolean isSurveySkipped() {
        // A skip is not an answer: isSurveyAnswered returns false for SURVEY_RES_SKIP.
        return getStatus() == SurveyStatus.SURVEY_RES_SKIP;
    }

    /**
     * @return Builder to build this class
     */
    public static Builder builder() {
        return new $AutoValue_SurveyResult.Builder();
    }

    /**
     * Shortcut to build this class
     * @param status survey result status
     * @param ratingValue chosen rating value
     * @return SurveyResult object
     */
    public static SurveyResult create(SurveyStatus status, Integer ratingValue) {
        // Sets both properties in one call. getRatingValue is read separately from the status, so
        // callers check the status before using the rating.
        return builder()
                .setStatus(status)
                .setRatingValue(ratingValue)
                .build();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        /**
         * Set the survey result status
         * @param status survey result status
         * @return Builder
         */
        public abstract Builder setStatus(SurveyStatus status);

        /**
         * Set the chosen rating value provided by customer
         * @param ratingValue chosen rating value provided by customer
         * @return Builder
         */
        public abstract Builder setRatingValue(Integer ratingValue);

        /**
         * @return SurveyResult object
         */
        public SurveyResult build() {
            return autoBuild();
        }

        /* Prevent AutoValue generated class from public API */
        abstract SurveyResult autoBuild();
    }
}
