/*
 * Holds a required SurveyStatus and an optional Integer rating as an immutable value. Equality and
 * hashing treat a null rating as a value of its own, and the Builder requires only the status.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyResult extends SurveyResult {

    private final SurveyStatus status;
    private final Integer ratingValue;

    $AutoValue_SurveyResult(
            SurveyStatus status,
            Integer ratingValue) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
        // ratingValue is not checked, so a result may carry a status without a rating.
        this.ratingValue = ratingValue;
    }

    @Override
    public SurveyStatus getStatus() {
        return status;
    }

    @Override
    public Integer getRatingValue() {
        return ratingValue;
    }

    @Override
    public String toString() {
        return "SurveyResult{"
                + "status=" + status + ", "
                + "ratingValue=" + ratingValue
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveyResult) {
            SurveyResult that = (SurveyResult) o;
            // Two results with null ratings are equal when their statuses match; a null rating and
            // a non-null rating never match.
            return (this.status.equals(that.getStatus()))
                    && ((this.ratingValue == null) ? (that.getRatingValue() == null) : this.ratingValue.equals(that.getRatingValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        h *= 1000003;
        // A null rating contributes 0, so a result without one hashes to (1000003 ^
        // status.hashCode()) * 1000003.
        h ^= (ratingValue == null) ? 0 : this.ratingValue.hashCode();
        return h;
    }


    static final class Builder extends SurveyResult.Builder {

        private SurveyStatus status;
        private Integer ratingValue;

        @Override
        public SurveyResult.Builder setStatus(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }

        @Override
        public SurveyResult.Builder setRatingValue(Integer ratingValue) {
            // Accepts null, which clears a rating set earlier on the same builder.
            this.ratingValue = ratingValue;
            return this;
        }

        @Override
        SurveyResult autoBuild() {
            String missing = "";
            // Only status is required; ratingValue may stay null.
            if (this.status == null) {
                missing += " status";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyResult(
                    this.status,
                    this.ratingValue);
        }

    }

}
