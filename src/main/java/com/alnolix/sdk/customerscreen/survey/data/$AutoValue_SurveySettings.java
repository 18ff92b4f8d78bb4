/*
 * Holds a required SurveyFormat and an optional Integer maximum rating as an immutable value. The
 * constructor and builder reject a null format but allow the maximum to be absent. equals and
 * hashCode treat a null maximum as a value of its own.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveySettings extends SurveySettings {

    private final SurveyFormat surveyFormat;
    private final Integer ratingMaxValue;

    $AutoValue_SurveySettings(
            SurveyFormat surveyFormat,
            Integer ratingMaxValue) {
        if (surveyFormat == null) {
            throw new NullPointerException("Null surveyFormat");
        }
        this.surveyFormat = surveyFormat;
        // ratingMaxValue is stored as given with no range check, so zero or negative values pass
        // through.
        this.ratingMaxValue = ratingMaxValue;
    }

    @Override
    public SurveyFormat getSurveyFormat() {
        return surveyFormat;
    }

    @Override
    public Integer getRatingMaxValue() {
        return ratingMaxValue;
    }

    @Override
    public String toString() {
        return "SurveySettings{"
                + "surveyFormat=" + surveyFormat + ", "
                + "ratingMaxValue=" + ratingMaxValue
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveySettings) {
            SurveySettings that = (SurveySettings) o;
            // Format is compared first; a null maximum matches only another null maximum.
            return (this.surveyFormat.equals(that.getSurveyFormat()))
                    && ((this.ratingMaxValue == null) ? (that.getRatingMaxValue() == null) : this.ratingMaxValue.equals(that.getRatingMaxValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.surveyFormat.hashCode();
        h *= 1000003;
        // A null maximum adds 0 after the last multiply: for format F with no maximum the hash is
        // (1000003 ^ F.hashCode()) * 1000003.
        h ^= (ratingMaxValue == null) ? 0 : this.ratingMaxValue.hashCode();
        return h;
    }


    static final class Builder extends SurveySettings.Builder {

        private SurveyFormat surveyFormat;
        private Integer ratingMaxValue;

        @Override
        public SurveySettings.Builder setSurveyFormat(SurveyFormat surveyFormat) {
            if (surveyFormat == null) {
                throw new NullPointerException("Null surveyFormat");
            }
            this.surveyFormat = surveyFormat;
            return this;
        }

        @Override
        public SurveySettings.Builder setRatingMaxValue(Integer ratingMaxValue) {
            // Accepts null, which the parcel form writes as the marker 1 with no value.
            this.ratingMaxValue = ratingMaxValue;
            return this;
        }

        @Override
        SurveySettings autoBuild() {
            String missing = "";
            // Only the format is required; a builder that never got setSurveyFormat throws
            // "Missing required properties: surveyFormat".
            if (this.surveyFormat == null) {
                missing += " surveyFormat";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveySettings(
                    this.surveyFormat,
                    this.ratingMaxValue);
        }

    }

}
