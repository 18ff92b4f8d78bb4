/*
 * Describes the host application as four strings: its label, its version name and two entries from
 * the manifest's application metadata, sent as a parcel.
 */
package com.solralio.commerce.payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class SaleSoftware implements Parcelable {
    public String ManufacturerID;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;
    public static final Parcelable.Creator<SaleSoftware> CREATOR = new Parcelable.Creator<SaleSoftware>() {
        public SaleSoftware createFromParcel(Parcel in) {
            return new SaleSoftware(in);
        }

        public SaleSoftware[] newArray(int size) {
            return new SaleSoftware[size];
        }
    };

    /**
     * Reads the label from the application's label resource, the version from the package info and
     * the two metadata entries under MANUFACTURER_ID and MANUFACTURER_KEY. If the package is not
     * found, the stack trace is printed and the fields not yet set stay null.
     */
    public SaleSoftware(Context applicationContext) {
        this.ApplicationName = applicationContext.getString(applicationContext.getApplicationInfo().labelRes);

        try {
            this.SoftwareVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData is not filled in.
            ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), 128);
            if (ai != null && ai.metaData != null) {
                this.ManufacturerID = (String)ai.metaData.get("MANUFACTURER_ID");
                this.CertificationCode = (String)ai.metaData.get("MANUFACTURER_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other shifts every field.
     */
    protected SaleSoftware(Parcel in) {
        this.ManufacturerID = in.readString();
        this.ApplicationName = in.readString();
        this.SoftwareVersion = in.readString();
        this.CertificationCode = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ManufacturerID);
        dest.writeString(this.ApplicationName);
        dest.writeString(this.SoftwareVersion);
        dest.writeString(this.CertificationCode);
    }
}
