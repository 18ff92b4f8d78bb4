/*
 * Carries a map from long tag keys to byte arrays, which may be null, across a Parcel.
 * writeToParcel writes the entry count and then, for each entry, the key, a presence flag and the
 * bytes when present; CREATOR reads the same layout back into a new HashMap. The Builder starts
 * from an empty map that setTags replaces.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CustomProcessingData implements Parcelable {
    /**
     * Holds the map passed in without copying it, and getTags returns that same map, so later
     * changes made through either reference show through this object.
     */
    private final Map<Long, byte[]> tags;

    private CustomProcessingData(Map<Long, byte[]> tags){
        this.tags = tags;
    }

    public Map<Long, byte[]> getTags(){
        return tags;
    }

    public static final Parcelable.Creator<CustomProcessingData> CREATOR = new Parcelable.Creator<CustomProcessingData>() {
        @Override
        public CustomProcessingData createFromParcel(Parcel source) {
            // The leading count decides how many entries follow; a map with one key 5 mapped to
            // null is read as count 1, key 5, flag 0, with no array after it.
            int size = source.readInt();
            HashMap<Long, byte[]> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                long key = source.readLong();
                byte[] value = null;
                // Flag 1 means an array follows; any other value leaves the entry mapped to null.
                boolean readVal = source.readInt() == 1;
                if (readVal) {
                    value = source.createByteArray();
                }
                map.put(key, value);
            }
            return new CustomProcessingData(map);
        }

        @Override
        public CustomProcessingData[] newArray(int size) {
            return new CustomProcessingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entries are written in the map's iteration order, which need not be fixed, but reading
        // does not depend on it because each entry carries its own key.
        dest.writeInt(tags.size());
        for (Map.Entry<Long, byte[]> entry : tags.entrySet()) {
            dest.writeLong(entry.getKey());
            if (entry.getValue() == null) {
                dest.writeInt(0);
            } else{
                dest.writeInt(1);
                dest.writeByteArray(entry.getValue());
            }
        }
    }

    public static class Builder{

        /**
         * Starts empty so that build without setTags yields an object with no tags rather than a
         * null map.
         */
        private Map<Long, byte[]> tags = new HashMap<Long, byte[]>();

        public Builder setTags(Map<Long, byte[]> tags) {
            this.tags = tags;
            return this;
        }

        public CustomProcessingData build() {
            return new CustomProcessingData(this.tags);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

}
