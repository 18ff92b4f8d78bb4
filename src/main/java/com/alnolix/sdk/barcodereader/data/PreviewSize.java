package com.alnolix.sdk.barcodereader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * A camera preview size, in pixels.
 */
@AutoValue
public abstract class PreviewSize implements Parcelable {

    /**
     * Android looks up CREATOR on the declared Parcelable type, so it is defined here and hands
     * both calls to AutoValue_PreviewSize.CREATOR.
     */
    public static final Parcelable.Creator<PreviewSize> CREATOR = new Parcelable.Creator<PreviewSize>() {
        @Override
        public PreviewSize createFromParcel(Parcel in) {
            return AutoValue_PreviewSize.CREATOR.createFromParcel(in);
        }

        @Override
        public PreviewSize[] newArray(int size) {
            return AutoValue_PreviewSize.CREATOR.newArray(size);
        }
    };

    public abstract Integer getWidth();

    public abstract Integer getHeight();

    public static Builder builder() {
        return new $AutoValue_PreviewSize.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setWidth(Integer width);

        public abstract Builder setHeight(Integer height);

        /**
         * Package-private, so callers outside the package can only finish a builder through
         * build(), which returns whatever autoBuild() produces.
         */
        abstract PreviewSize autoBuild();

        public PreviewSize build() {
            return autoBuild();
        }
    }
}
