/*
 * Writes a SurveyResult as the status name followed by the rating, and CREATOR reads the same
 * fields back in that order.
 */
package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SurveyResult extends $AutoValue_SurveyResult {

    public static final Parcelable.Creator<AutoValue_SurveyResult> CREATOR = new Parcelable.Creator<AutoValue_SurveyResult>() {
        @Override
        public AutoValue_SurveyResult createFromParcel(Parcel in) {
            // The rating uses a presence marker where 0 means a value follows and 1 means null. A
            // rating of 5 is written as 0 then 5, and a missing rating as a single 1.
            return new AutoValue_SurveyResult(
                    Enum.valueOf(SurveyStatus.class, in.readString()),
                    in.readInt() == 0 ? Integer.valueOf(in.readInt()) : null);
        }

        @Override
        public AutoValue_SurveyResult[] newArray(int size) {
            return new AutoValue_SurveyResult[size];
        }
    };

    AutoValue_SurveyResult(
            SurveyStatus status,
            Integer ratingValue) {
        super(status, ratingValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStatus().name());
        // This marker is the reverse of the 1-means-present marker used for arguments in
        // SurveyInterface, so the two must not be mixed up.
        if (getRatingValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(getRatingValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
