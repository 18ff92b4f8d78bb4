/*
 * Adds Android parcel support to the basket content value by writing the price string and then the
 * item list, and rebuilds an instance by reading them back in the same order.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_BasketContent extends $AutoValue_BasketContent {

  AutoValue_BasketContent(String formattedBasketPrice, List<BasketItem> items) {
    super(formattedBasketPrice, items);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getFormattedBasketPrice());
    dest.writeList(getItems());
  }

  public static final Parcelable.Creator<AutoValue_BasketContent> CREATOR
      = new Parcelable.Creator<AutoValue_BasketContent>() {
    @Override
    public AutoValue_BasketContent createFromParcel(Parcel parcel) {
      return new AutoValue_BasketContent(
          parcel.readString(),
          parcel.readArrayList(BasketContent.class.getClassLoader())
      );
    }

    @Override
    public AutoValue_BasketContent[] newArray(int size) {
      return new AutoValue_BasketContent[size];
    }
  };
}
