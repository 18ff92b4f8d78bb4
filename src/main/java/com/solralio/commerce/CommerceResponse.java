package com.solralio.commerce;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * This class represents a response that is given by the caller, as a result of
 * a {@link CommerceEvent}. When the listener for a certain event has been called
 * and it's done with the processing of the event, it can provide a
 * response to be sent back to the Payment Platform. The Response
 * object needs to have the same type as the Event object participating in the transaction.
 *
 * @see CommerceListener CommerceListener
 */
public class CommerceResponse extends BaseParcel implements Parcelable {
	/** The session id. */
	private String mSessionId;
	
	/** The type. */
	private String mType;

	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return mType;
	}

	/**
	 * Instantiates a new commerce response.
	 *
	 * @param sessionId
	 *            the session id
	 * @param type
	 *            the type
	 */
	protected CommerceResponse(String sessionId, String type) {
		// No checks: a null session ID or type is stored as given.
		this.mSessionId = sessionId;
		this.mType = type;
	}

	/**
	 * Instantiates a new commerce response.
	 *
	 * @param in
	 *            the in
	 */
	public CommerceResponse(Parcel in, int recommendedParcelVersion) {
		super(in, recommendedParcelVersion);
		// Reads type then session ID, the order writeToParcel writes them after the base fields;
		// the two must change together.
		if (in != null) {
			mType = in.readString();
			mSessionId = in.readString();
		}
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.solralio.utilities.BaseParcel#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, so a reader parses them before this class's fields.
		super.writeToParcel(dest, flags);
		dest.writeString(mType);
		dest.writeString(mSessionId);
	}

	/**  The Constant CREATOR. */
	public static final Parcelable.Creator<CommerceResponse> CREATOR = new BaseParcel.ParcelCreator<CommerceResponse>() {
		/* (non-Javadoc)
		 * @see com.solralio.utilities.BaseParcel.ParcelCreator#createFromParcel(android.os.Parcel)
		 */
		public CommerceResponse createFromParcel(Parcel in) {
			BaseParcel baseParcel = super.createFromParcel(in);
			// Reuses the base creator's object when it is a CommerceResponse; otherwise reads a
			// plain response from the same parcel.
			if(baseParcel != null && CommerceResponse.class.isInstance(baseParcel)) {
				return (CommerceResponse)baseParcel;
			}
			else {
				return new CommerceResponse(in, getRecommendedParcelVersion());
			}
		}

		/* (non-Javadoc)
		 * @see com.solralio.utilities.BaseParcel.ParcelCreator#newArray(int)
		 */
		public CommerceResponse[] newArray(int size) {
			return new CommerceResponse[size];
		}
	};
}
