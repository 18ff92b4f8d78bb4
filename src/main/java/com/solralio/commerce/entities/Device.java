package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Represents a device
 */
public class Device extends BaseParcel implements Parcelable {

	/**
	 * Parcelable creator
	 */
	public static final Parcelable.Creator<Device> CREATOR = new ParcelCreator<Device>() {

		// Uses the base creator's instance when it yields a Device, otherwise reads the two fields
		// with the recommended version.
		public Device createFromParcel(Parcel source) {
			BaseParcel parcel = super.createFromParcel(source);
			if (parcel != null && Device.class.isInstance(parcel))
				return (Device) parcel;
			else
				return new Device(source, getRecommendedParcelVersion());
		}

		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	/**
	 * Unique identification of a device 
	 */
	private String mDeviceId;

	/**
	 * User friendly device name
	 */
	private String mDeviceName;

	void setDeviceId(String id) {
		mDeviceId = id;
	}

	void setDeviceName(String name) {
		mDeviceName = name;
	}

	/**
	 * Gets the device ID.
	 * 
	 * @return Unique identification of the device.
	 */
	public String getDeviceId() {
		return mDeviceId;
	}
	
	/**
	 * Gets the device name.
	 * 
	 * @return User friendly device name.
	 */
	public String getDeviceName() {
		return mDeviceName;
	}

	//default constructor
	Device() {
	}

	/**
	 * Construct a new entity from parcel and version
	 * 
	 * @param in Parcel to read entity data from
	 * @param parcelVer Parcel version used to write the parcel
	 */
	public Device(Parcel in, int parcelVer) {
		// Reads the ID then the name, the same order writeToParcel writes them.
		super(in, parcelVer);
		mDeviceId = in.readString();
		mDeviceName = in.readString();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mDeviceId);
		out.writeString(mDeviceName);
	}
}
