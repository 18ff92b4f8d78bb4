package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Defines survey settings to be used for survey in customer screen.
 */
@AutoValue
public abstract class SurveySettings implements Parcelable {

    /**
     * Unparceling is delegated to AutoValue_SurveySettings.CREATOR, which has to read fields in
     * the same order its writeToParcel wrote them.
     */
    public static final Creator<SurveySettings> CREATOR = new Creator<SurveySettings>() {
        @Override
        public SurveySettings createFromParcel(Parcel in) {
            return AutoValue_SurveySettings.CREATOR.createFromParcel(in);
        }

        @Override
        public SurveySettings[] newArray(int size) {
            return AutoValue_SurveySettings.CREATOR.newArray(size);
        }
    };

    /**
     * Survey format from {@link SurveyFormat}
     */
    public abstract SurveyFormat getSurveyFormat();

    /**
     * The maximum rating of the survey
     */
    public abstract Integer getRatingMaxValue();

    /**
     * @return Builder to build this class
     */
    public static Builder builder() {
        return new $AutoValue_SurveySettings.Builder();
    }

    /**
     * Shortcut to build this class
     * @param surveyFormat survey display format
     * @param ratingMaxValue the maximum survey rating
     * @return SurveySettings object
     */
    public static SurveySettings create(SurveyFormat surveyFormat, Integer ratingMaxValue) {
        // Sets both properties in one call. Nothing here relates ratingMaxValue to surveyFormat,
        // and no range is checked.
        return builder()
                .setSurveyFormat(surveyFormat)
                .setRatingMaxValue(ratingMaxValue)
                .build();
    }


    /**
     * The setters are abstract and implemented by AutoValue. build() wraps the package-private
     * autoBuild().
     */
    @AutoValue.Builder
    public static abstract class Builder {

        /**
         * Set survey display format
         * @param format display format of survey
         * @return Builder
         */
        public abstract Builder setSurveyFormat(SurveyFormat format);

        /**
         * Set maximum RATING value
         * @param ratingMaxValue the maximum survey rating
         * @return Builder
         */
        public abstract Builder setRatingMaxValue(Integer ratingMaxValue);

        /**
         * @return SurveySettings object
         */
        public SurveySettings build() {
            return autoBuild();
        }

        /* Prevent AutoValue generated class from public API */
        abstract SurveySettings autoBuild();
    }

}
