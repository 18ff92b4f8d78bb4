package com.solralio.commerce;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Base class reporting information about the state of the current session. This class is used
 * when information needs to be sent to the Payment Platform.
 *
 * @see CommerceEvent CommerceEvent
 */
public class Status extends BaseParcel implements Parcelable {
	/** The Constant STATUS_SUCCESS. */
	public static final String STATUS_SUCCESS = "SUCCESS";
	
	/** The Constant STATUS_ERROR. */
	public static final String STATUS_ERROR = "ERROR";

	private static final String TAG = "Status";
	
	/** The session id. */
	private String mSessionId;
	
	/** The status. */
	private int mStatus;
	
	/** The type. */
	private String mType;
	
	/** The message. */
	private String mMessage;

	/**
	 * Sets the session id.
	 *
	 * @param sessionId
	 *            the new session id
	 */
	void setSessionId(String sessionId) {
		// Rejects null and empty IDs with IllegalArgumentException.
		if (sessionId == null || sessionId.length() == 0)
			throw new IllegalArgumentException("Session ID cannot be set to null or empty.");
		this.mSessionId = sessionId;
	}

	/**
	 * Sets the status.
	 *
	 * @param status
	 *            the new status
	 */
	void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * Sets the type.
	 *
	 * @param type
	 *            the new type
	 */
	void setType(String type) {
		this.mType = type;
	}

	/**
	 * Sets the message.
	 *
	 * @param message
	 *            the new message
	 */
	void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId() {
		return this.mSessionId;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return this.mStatus;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return this.mType;
	}

	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return this.mMessage;
	}

	/**
	 * Instantiates a new status.
	 */
	protected Status() {
	}

	/**
	 * Instantiates a new status.
	 *
	 * @param sessionId
	 *            the session id
	 * @param status
	 *            the status
	 * @param type
	 *            the type
	 * @param message
	 *            the message
	 */
	protected Status(String sessionId, int status, String type, String message) {
		// Unlike setSessionId, this accepts a null or empty session ID.
		this.mSessionId = sessionId;
		this.mStatus = status;
		this.mType = type;
		this.mMessage = message;
	}

	/**
	 * Instantiates a new status.
	 *
	 * @param in
	 *            the in
	 */
	public Status(Parcel in, int recommendedParcelVersion) {
		super(in, recommendedParcelVersion);
		// Read order of type, session ID, status, message must match writeToParcel.
		if (in != null) {
			mType = in.readString();
			mSessionId = in.readString();
			mStatus = in.readInt();
			mMessage = in.readString();
		}
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.solralio.utilities.BaseParcel#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Logs the runtime class, so subclasses such as CommerceEvent show their own name.
		android.util.Log.d(TAG, "Writing " + this.getClass().getName() + " to parcel.");
		// Base class fields are written before this class's four fields.
		super.writeToParcel(dest, flags);
		dest.writeString(mType);
		dest.writeString(mSessionId);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	/**  The Constant CREATOR. */
	public static final Parcelable.Creator<Status> CREATOR = new BaseParcel.ParcelCreator<Status>() {
		/* (non-Javadoc)
		 * @see com.solralio.utilities.BaseParcel.ParcelCreator#createFromParcel(android.os.Parcel)
		 */
		public Status createFromParcel(Parcel in) {
			// Keeps the base creator's object when it is a Status; otherwise reads a plain Status
			// from the same parcel.
			Status baseParcel = super.createFromParcel(in);
			if(baseParcel != null && Status.class.isInstance(baseParcel)) {
				return baseParcel;
			}
			else {
				return new Status(in, getRecommendedParcelVersion());
			}
		}

	};
}
