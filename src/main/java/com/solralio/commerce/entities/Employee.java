/*
 * Holds an employee's identity and contact strings plus a current-employee flag, and carries them
 * through Android parcels. The parcel layout is the parent's state, then id, name, display name,
 * email, phone, then the flag as one byte. The roles array and the two login and logout dates are
 * not part of that layout, so they are not carried through a parcel.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

import java.util.Date;

/**
 * Parcelable employee details.
 */
public class Employee extends BaseParcel implements Parcelable {
    private String employeeId;
    private String employeeName;
    private String employeeDisplayName;
    private Roles[] employeeRoles;
    private String emailAddress;
    private String phoneNumber;
    private boolean currentEmployee;
    private Date lastLoggedInTime;
    private Date lastLoggedOutTime;


    /**
     * This is the only constructor, and the fields are set only here. Reads must match
     * writeToParcel field for field, in order.
     */
    public Employee(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        employeeId = in.readString();
        employeeName = in.readString();
        employeeDisplayName = in.readString();
        emailAddress = in.readString();
        phoneNumber = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 written below.
        currentEmployee = in.readByte() != 0;

    }

    public static final Creator<Employee> CREATOR = new ParcelCreator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            // Returns the parent creator's result when it is an Employee, and otherwise builds one
            // at the recommended parcel version.
            BaseParcel base = super.createFromParcel(in);
            if (base != null && Employee.class.isInstance(base)) {
                return (Employee) base;
            }
            return new Employee(in, getRecommendedParcelVersion());
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(employeeId);
        dest.writeString(employeeName);
        dest.writeString(employeeDisplayName);
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (this.currentEmployee ? 1 : 0));
    }

    /**
     * Each role carries a short label, for example MERCHANT_CASHIER gives "CASHIER" from getRole.
     */
    public enum Roles {MERCHANT_ADMIN("ADMIN"),MERCHANT_MANAGER("MANAGER"),MERCHANT_CASHIER("CASHIER"),MERCHANT_STAFF("STAFF");
        private final String role;
        Roles(String role) {
            this.role = role;
        }
        public String getRole() {
            return role;
        }
    }
}
