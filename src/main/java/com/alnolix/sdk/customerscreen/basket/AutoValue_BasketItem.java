/*
 * Adds Android parcel support to a basket item by writing name, quantity, price and then the
 * optional reference, which createFromParcel reads back in the same order.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_BasketItem extends $AutoValue_BasketItem {

  AutoValue_BasketItem(String itemName, int quantity, String formattedTotalItemPrice, String reference) {
    super(itemName, quantity, formattedTotalItemPrice, reference);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getItemName());
    dest.writeInt(getQuantity());
    dest.writeString(getFormattedTotalItemPrice());
    // A marker int precedes the reference: 1 means null and nothing follows, while 0 means a
    // string follows. So "ABC" is written as 0 then "ABC", and a null reference as just 1.
    if (getReference() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getReference());
    }
  }

  public static final Parcelable.Creator<AutoValue_BasketItem> CREATOR
      = new Parcelable.Creator<AutoValue_BasketItem>() {
    @Override
    public AutoValue_BasketItem createFromParcel(Parcel parcel) {
      return new AutoValue_BasketItem(
          parcel.readString(),
          parcel.readInt(),
          parcel.readString(),
          parcel.readInt() == 0 ? parcel.readString() : null
      );
    }

    @Override
    public AutoValue_BasketItem[] newArray(int size) {
      return new AutoValue_BasketItem[size];
    }
  };
}
