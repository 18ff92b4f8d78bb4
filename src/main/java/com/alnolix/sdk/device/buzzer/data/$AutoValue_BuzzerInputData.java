/*
 * Immutable value holder behind BuzzerInputData: the constructor rejects any null duration,
 * frequency or volume, and equality, hash and text form all follow those three values. Its Builder
 * collects the values one by one, rejecting nulls in each setter, and autoBuild checks that all
 * three were set before creating the parcelable subclass AutoValue_BuzzerInputData.
 */
package com.alnolix.sdk.device.buzzer.data;

@SuppressWarnings( {"unchecked", "rawtypes"} )
abstract class $AutoValue_BuzzerInputData extends BuzzerInputData {

    private final Integer duration;
    private final Integer frequency;
    private final Integer volume;

    // Throws NullPointerException naming the first null field, checked in the order duration,
    // frequency, volume.
    $AutoValue_BuzzerInputData(
            Integer duration,
            Integer frequency,
            Integer volume) {
        if (duration == null) {
            throw new NullPointerException("Null duration");
        }
        this.duration = duration;
        if (frequency == null) {
            throw new NullPointerException("Null frequency");
        }
        this.frequency = frequency;
        if (volume == null) {
            throw new NullPointerException("Null volume");
        }
        this.volume = volume;
    }

    @Override
    public Integer getDuration() {
        return duration;
    }

    @Override
    public Integer getFrequency() {
        return frequency;
    }

    @Override
    public Integer getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "BuzzerInputData{"
                + "duration=" + duration + ", "
                + "frequency=" + frequency + ", "
                + "volume=" + volume
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any BuzzerInputData compares by its getters, not only this class, so equal values held
        // by another subclass count as equal.
        if (o instanceof BuzzerInputData) {
            BuzzerInputData that = (BuzzerInputData) o;
            return (this.duration.equals(that.getDuration()))
                    && (this.frequency.equals(that.getFrequency()))
                    && (this.volume.equals(that.getVolume()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes each field by multiplying by 1000003 and then XORing its hash, so field order
        // affects the result; objects that are equal by equals get equal hashes because both use
        // the same three values.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= duration.hashCode();
        h$ *= 1000003;
        h$ ^= frequency.hashCode();
        h$ *= 1000003;
        h$ ^= volume.hashCode();
        return h$;
    }

    static final class Builder extends BuzzerInputData.Builder {
        /**
         * Null until its setter is called, which autoBuild treats as missing.
         */
        private Integer duration;
        private Integer frequency;
        private Integer volume;
        @Override
        public BuzzerInputData.Builder setDuration(Integer duration) {
            if (duration == null) {
                throw new NullPointerException("Null duration");
            }
            this.duration = duration;
            return this;
        }
        @Override
        public BuzzerInputData.Builder setFrequency(Integer frequency) {
            if (frequency == null) {
                throw new NullPointerException("Null frequency");
            }
            this.frequency = frequency;
            return this;
        }
        @Override
        public BuzzerInputData.Builder setVolume(Integer volume) {
            if (volume == null) {
                throw new NullPointerException("Null volume");
            }
            this.volume = volume;
            return this;
        }
        @Override
        BuzzerInputData autoBuild() {
            // Gathers every unset property so a single exception lists them all; setting only
            // duration, for example, gives "Missing required properties: frequency volume".
            String missing = "";
            if (this.duration == null) {
                missing += " duration";
            }
            if (this.frequency == null) {
                missing += " frequency";
            }
            if (this.volume == null) {
                missing += " volume";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_BuzzerInputData(
                    this.duration,
                    this.frequency,
                    this.volume);
        }
    }

}
