/*
 * Holds the survey message and its settings as an immutable value. The constructor rejects null
 * for either field, and equals and hashCode compare both fields. The nested Builder collects the
 * fields one by one, then autoBuild checks that both were set and creates the parcelable subclass.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyInputData extends SurveyInputData {

    private final String message;
    private final SurveySettings surveySettings;

    $AutoValue_SurveyInputData(
            String message,
            SurveySettings surveySettings) {
        // Null checks run in field order, so when both are null the exception names message.
        if (message == null) {
            throw new NullPointerException("Null message");
        }
        this.message = message;
        if (surveySettings == null) {
            throw new NullPointerException("Null surveySettings");
        }
        this.surveySettings = surveySettings;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public SurveySettings getSurveySettings() {
        return surveySettings;
    }

    @Override
    public String toString() {
        return "SurveyInputData{"
                + "message=" + message + ", "
                + "surveySettings=" + surveySettings
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any SurveyInputData and compares through its getters, so instances of different
        // subclasses with equal fields are equal.
        if (o instanceof SurveyInputData) {
            SurveyInputData that = (SurveyInputData) o;
            return (this.message.equals(that.getMessage()))
                    && (this.surveySettings.equals(that.getSurveySettings()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field's hash in turn: h = ((1 * 1000003) ^
        // message.hashCode()) * 1000003 ^ surveySettings.hashCode(), with int overflow wrapping.
        int h = 1;
        h *= 1000003;
        h ^= this.message.hashCode();
        h *= 1000003;
        h ^= this.surveySettings.hashCode();
        return h;
    }


    static final class Builder extends SurveyInputData.Builder {

        private String message;
        private SurveySettings surveySettings;

        @Override
        public SurveyInputData.Builder setMessage(String message) {
            // Setters reject null at once, so a field stays null only if its setter is never
            // called, which autoBuild then reports.
            if (message == null) {
                throw new NullPointerException("Null message");
            }
            this.message = message;
            return this;
        }

        @Override
        public SurveyInputData.Builder setSurveySettings(SurveySettings surveySettings) {
            if (surveySettings == null) {
                throw new NullPointerException("Null surveySettings");
            }
            this.surveySettings = surveySettings;
            return this;
        }

        @Override
        SurveyInputData autoBuild() {
            // Each unset property appends its name, so with nothing set the error reads "Missing
            // required properties: message surveySettings".
            String missing = "";
            if (this.message == null) {
                missing += " message";
            }
            if (this.surveySettings == null) {
                missing += " surveySettings";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyInputData(
                    this.message,
                    this.surveySettings);
        }

    }

}
