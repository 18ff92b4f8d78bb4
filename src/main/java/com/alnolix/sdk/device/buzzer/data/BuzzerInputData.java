package com.alnolix.sdk.device.buzzer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameter object for Buzzer Api.
 */
public abstract class BuzzerInputData implements Parcelable {

    /**
     * Public creator delegates to the generated class so the binder stubs can read the abstract
     * type.
     */
    public static final Creator<BuzzerInputData> CREATOR = new Creator<BuzzerInputData>() {
        @Override
        public BuzzerInputData createFromParcel(Parcel in) {
            return AutoValue_BuzzerInputData.CREATOR.createFromParcel(in);
        }

        @Override
        public BuzzerInputData[] newArray(int size) {
            return AutoValue_BuzzerInputData.CREATOR.newArray(size);
        }
    };

    /**
     * Duration of the beep.
     *
     * @return Duration
     */
    public abstract Integer getDuration();

    /**
     * Frequency of the beep.
     *
     * @return Frequency
     */
    public abstract Integer getFrequency();

    /**
     * Volume of the beep.
     *
     * @return Volume
     */
    public abstract Integer getVolume();


    /**
     * @return New builder
     */
    public static Builder builder() {
        // Returns a fresh builder each time; setters reject null and build fails unless all three
        // values are set.
        return new $AutoValue_BuzzerInputData.Builder();
    }

    /**
     * Builder for BuzzerInputData
     */
    public static abstract class Builder {

        /**
         * Duration for the beep.
         *
         * @param duration
         * @return Builder
         */
        public abstract Builder setDuration(Integer duration);

        /**
         * Frequency for the beep.
         *
         * @param frequency
         * @return Builder
         */
        public abstract Builder setFrequency(Integer frequency);

        /**
         * Volume of the beep.
         *
         * @param volume
         * @return Builder
         */
        public abstract Builder setVolume(Integer volume);

        abstract BuzzerInputData autoBuild();

        /**
         * @return BuzzerInputData
         */
        public BuzzerInputData build() {
            // Throws IllegalStateException when duration, frequency or volume was never set.
            return autoBuild();
        }
    }

}
