/*
 * Declares the parcelable basket content value and its builder. The public creator delegates to
 * the concrete class's creator, so parcels written by that class are read back as BasketContent.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoValue implementation to hold the content of the basket that can be displayed on the customer screen.
 */
public abstract class BasketContent implements Parcelable {

    public static final Creator<BasketContent> CREATOR = new Creator<BasketContent>() {
        @Override
        public BasketContent createFromParcel(Parcel source) {
            return AutoValue_BasketContent.CREATOR.createFromParcel(source);
        }

        @Override
        public BasketContent[] newArray(int size) {
            return AutoValue_BasketContent.CREATOR.newArray(size);
        }
    };

    /**
     * Presets an empty item list and an empty price string, so build succeeds even when the caller
     * sets nothing else.
     */
    public static Builder builder() {
        return new $AutoValue_BasketContent.Builder()
                .setItems(new ArrayList<BasketItem>())
                .setFormattedBasketPrice("");
    }

    public abstract String getFormattedBasketPrice();

    public abstract List<BasketItem> getItems();

    abstract Builder toBuilder();

    public static abstract class Builder {

        public abstract Builder setFormattedBasketPrice(String formattedBasketPrice);

        public abstract Builder setItems(List<BasketItem> items);

        abstract List<BasketItem> getItems();

        /**
         * Copies the current list before appending and stores the copy, so a list passed to
         * setItems or shared through toBuilder is never changed; throws IllegalStateException if
         * no list is set.
         */
        public Builder addItem(BasketItem item) {
            List<BasketItem> items = new ArrayList<>(getItems());
            items.add(item);
            setItems(items);
            return this;
        }

        public abstract BasketContent build();

    }

}
