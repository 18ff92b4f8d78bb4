/*
 * Wraps one required SurveyStatus as an immutable value, with equality and hashing on that status.
 * Its Builder refuses null, and autoBuild throws if the status was never set.
 */
package com.alnolix.sdk.customerscreen.survey.data;

abstract class $AutoValue_SurveyRequest extends SurveyRequest {

    private final SurveyStatus status;

    $AutoValue_SurveyRequest(
            SurveyStatus status) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
    }

    @Override
    public SurveyStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SurveyRequest{"
                + "status=" + status
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SurveyRequest) {
            SurveyRequest that = (SurveyRequest) o;
            return (this.status.equals(that.getStatus()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one field, the hash is 1000003 ^ status.hashCode(). Enum hashCode is
        // identity-based, so this value can differ between runs and should not be stored.
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        return h;
    }


    static final class Builder extends SurveyRequest.Builder {

        private SurveyStatus status;

        @Override
        public SurveyRequest.Builder setStatus(SurveyStatus status) {
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            this.status = status;
            return this;
        }

        @Override
        SurveyRequest autoBuild() {
            String missing = "";
            // With no status set, build fails with "Missing required properties: status".
            if (this.status == null) {
                missing += " status";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SurveyRequest(
                    this.status);
        }

    }

}
