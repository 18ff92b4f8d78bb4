package com.alnolix.sdk.customerscreen.basket;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * AutoValue implementation that can used to display the list of items
 * in the basket on the customer screen.
 */
public abstract class BasketItem implements Parcelable, Serializable {

    public abstract String getItemName();

    public abstract int getQuantity();

    public abstract String getFormattedTotalItemPrice();

    public abstract String getReference();

    public static Builder builder() {
        return new $AutoValue_BasketItem.Builder();
    }

    public static abstract class Builder {

        public abstract Builder setItemName(String itemName);

        public abstract Builder setQuantity(int quantity);

        public abstract Builder setFormattedTotalItemPrice(String formattedTotalItemPrice);

        public abstract Builder setReference(String reference);

        public abstract BasketItem build();

    }

}
