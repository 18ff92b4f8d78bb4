/*
 * Writes SurveySettings as the format's enum name followed by an optional maximum rating, and
 * CREATOR reads them back in the same order.
 */
package com.alnolix.sdk.customerscreen.survey.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SurveySettings extends $AutoValue_SurveySettings {

    public static final Parcelable.Creator<AutoValue_SurveySettings> CREATOR = new Parcelable.Creator<AutoValue_SurveySettings>() {
        @Override
        public AutoValue_SurveySettings createFromParcel(Parcel in) {
            // The format travels by name, not by getNumValue. A name unknown to the receiver makes
            // Enum.valueOf throw instead of mapping to SURVEY_FORMAT_UNKNOWN.
            return new AutoValue_SurveySettings(
                    Enum.valueOf(SurveyFormat.class, in.readString()),
                    in.readInt() == 0 ? Integer.valueOf(in.readInt()) : null);
        }

        @Override
        public AutoValue_SurveySettings[] newArray(int size) {
            return new AutoValue_SurveySettings[size];
        }
    };

    AutoValue_SurveySettings(
            SurveyFormat surveyFormat,
            Integer ratingMaxValue) {
        super(surveyFormat, ratingMaxValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getSurveyFormat().name());
        // Marker 0 is followed by the maximum, for example 0 then 5 for a maximum of 5; marker 1
        // alone means null.
        if (getRatingMaxValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(getRatingMaxValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
