package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Public face of the value type; instances are always the generated subclass, built through
 * builder or create.
 */
@AutoValue
public abstract class SurveyInputData implements Parcelable {

    /**
     * Delegates to the generated creator so the IPC stub can unparcel through the public type.
     */
    public static final Parcelable.Creator<SurveyInputData> CREATOR = new Parcelable.Creator<SurveyInputData>() {
        @Override
        public SurveyInputData createFromParcel(Parcel source) {
            return AutoValue_SurveyInputData.CREATOR.createFromParcel(source);
        }

        @Override
        public SurveyInputData[] newArray(int size) {
            return AutoValue_SurveyInputData.CREATOR.newArray(size);
        }
    };

    /**
     * Creates a new builder object.
     */
    public static Builder builder() {
        return new $AutoValue_SurveyInputData.Builder();
    }

    /**
     * Creates a class containing data to send to the POS
     *
     * @param message       The message displayed to the customer.
     * @param surveySettings The data required to configure the survey.
     */
    public static SurveyInputData create(String message, SurveySettings surveySettings) {
        // A null argument throws NullPointerException from the setter before build runs.
        return builder()
                .setMessage(message)
                .setSurveySettings(surveySettings)
                .build();
    }

    /**
     * Get the message to display during the survey question
     */
    public abstract String getMessage();

    /**
     * Get the object containing the settings to apply for the survey
     */
    public abstract SurveySettings getSurveySettings();

    /**
     * Builder of the SurveyInputData class.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        /**
         * Set The message to display during the survey question
         */
        public abstract Builder setMessage(String message);

        /**
         * Set the settings for this survey
         */
        public abstract Builder setSurveySettings(SurveySettings surveySettings);

        /**
         * Create a new instance of {@link SurveyInputData}
         */
        public SurveyInputData build() {

            // Validation happens only here; an unset property throws IllegalStateException.
            return autoBuild();
        }

        abstract SurveyInputData autoBuild();
    }
}
