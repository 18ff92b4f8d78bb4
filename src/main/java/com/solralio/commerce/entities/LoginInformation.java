/*
 * A deprecated holder for login and shift data, with public fields that callers set directly. It
 * is parcelled field by field in declaration order: the SaleSoftware object as a nested
 * parcelable, then the service id, user id, password and shift number.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.payment.SaleSoftware;

/**
 * Deprecated entity
 */
@Deprecated
public class LoginInformation implements Parcelable {
    public SaleSoftware SaleSoftware;
    public int ServiceID;
    public String UserID;
    public String Password;
    public int ShiftNumber;

    /**
     * Defaults are null for the object and strings and 0 for the ints.
     */
    public LoginInformation() {
        SaleSoftware = null;
        ServiceID = 0;
        UserID = null;
        Password = null;
        ShiftNumber = 0;
    }

    protected LoginInformation(Parcel in) {
        // Uses SaleSoftware's class loader to rebuild the nested object. The read order must stay
        // the same as in writeToParcel.
        SaleSoftware = in.readParcelable(com.solralio.commerce.payment.SaleSoftware.class.getClassLoader());
        ServiceID = in.readInt();
        UserID = in.readString();
        Password = in.readString();
        ShiftNumber = in.readInt();
    }

    public static final Creator<LoginInformation> CREATOR = new Creator<LoginInformation>() {
        @Override
        public LoginInformation createFromParcel(Parcel in) {
            return new LoginInformation(in);
        }

        @Override
        public LoginInformation[] newArray(int size) {
            return new LoginInformation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(SaleSoftware, flags);
        dest.writeInt(ServiceID);
        dest.writeString(UserID);
        dest.writeString(Password);
        dest.writeInt(ShiftNumber);
    }
}
