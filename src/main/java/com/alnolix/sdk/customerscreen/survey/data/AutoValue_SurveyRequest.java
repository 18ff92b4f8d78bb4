/*
 * Sends a SurveyRequest across processes as the name of its status enum and rebuilds it with
 * Enum.valueOf on the receiving side.
 */
package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SurveyRequest extends $AutoValue_SurveyRequest {

    public static final Parcelable.Creator<AutoValue_SurveyRequest> CREATOR = new Parcelable.Creator<AutoValue_SurveyRequest>() {
        @Override
        public AutoValue_SurveyRequest createFromParcel(Parcel in) {
            // Enum.valueOf throws IllegalArgumentException if the receiver's SurveyStatus has no
            // constant with the sent name, so both sides need the same constants.
            return new AutoValue_SurveyRequest(
                    Enum.valueOf(SurveyStatus.class, in.readString()));
        }

        @Override
        public AutoValue_SurveyRequest[] newArray(int size) {
            return new AutoValue_SurveyRequest[size];
        }
    };

    AutoValue_SurveyRequest(
            SurveyStatus status) {
        super(status);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStatus().name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
