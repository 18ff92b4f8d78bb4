/*
 * Adds Parcel support to SurveyInputData. writeToParcel writes the message string and then the
 * nested SurveySettings parcelable, and CREATOR reads them back in that same order through the
 * checking constructor.
 */
package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SurveyInputData extends $AutoValue_SurveyInputData {

    public static final Parcelable.Creator<AutoValue_SurveyInputData> CREATOR = new Parcelable.Creator<AutoValue_SurveyInputData>() {
        @Override
        public AutoValue_SurveyInputData createFromParcel(Parcel in) {
            // Reads in write order. If the message or settings come back null, the superclass
            // constructor throws NullPointerException.
            return new AutoValue_SurveyInputData(
                    in.readString(),
                    in.<SurveySettings>readParcelable(SurveyInputData.class.getClassLoader()));
        }

        @Override
        public AutoValue_SurveyInputData[] newArray(int size) {
            return new AutoValue_SurveyInputData[size];
        }
    };

    AutoValue_SurveyInputData(
            String message,
            SurveySettings surveySettings) {
        super(message, surveySettings);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
        dest.writeParcelable(getSurveySettings(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
