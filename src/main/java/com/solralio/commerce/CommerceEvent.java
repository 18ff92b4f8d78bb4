package com.solralio.commerce;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * This class is the wrapper for all Payment Related Events and associates it
 * with the current session ID. An instance of this class describes the event
 * that has been triggered by the Payment Platform.
 *
 */
public class CommerceEvent extends Status {
	public static final String SESSION_STARTED = "SESSION_STARTED";
	public static final String SESSION_ENDED = "SESSION_ENDED";
	public static final String SESSION_CLOSED = "SESSION_CLOSED";
	public static final String SESSION_RESUMED = "SESSION_RESUMED";
	@Deprecated
	public static final String SESSION_START_FAILED = "SESSION_START_FAILED";
	@Deprecated
	public static final String SESSION_RESUME_FAILED = "SESSION_RESUME_FAILED";
	@Deprecated
	public static final String SESSION_END_FAILED = "SESSION_END_FAILED";
	public static final String SESSION_ERROR = "SESSION_ERROR";
	private static final String TAG = "CommerceEvent";

	@Override
	public String getType() {
		return super.getType();
	}

	/**
	 * Generate an Empty response so that the caller can add data to it.
	 *
	 * @return Response object
	 */
	public Response generateResponse() {
		// The response copies this event's session ID and type, since a response must carry the
		// same type as its event.
		return new Response(getSessionId(), getType());
	}

	/**
	 * Package-private empty constructor; fields stay unset until the package-private setters are
	 * called.
	 */
	CommerceEvent() {
	}

	protected CommerceEvent(String sessionId, int status, String type, String message) {
		super(sessionId, status, type, message);
	}

	public CommerceEvent(Parcel in, int recommendedParcelVersion) {
		super(in, recommendedParcelVersion);
	}

	public static final Parcelable.Creator<CommerceEvent> CREATOR = new BaseParcel.ParcelCreator<CommerceEvent>() {
		public CommerceEvent createFromParcel(Parcel in) {
			// Use the base creator's result when it is already a CommerceEvent; otherwise build a
			// plain event from the same parcel.
			Status status = (Status) super.createFromParcel(in);
			if(status != null && CommerceEvent.class.isInstance(status)) {
				return (CommerceEvent)status;
			}
			else {
				return new CommerceEvent(in, getRecommendedParcelVersion());
			}
		}

		public CommerceEvent[] newArray(int size) {
			return new CommerceEvent[size];
		}
	};

	/**
	 * Response tied to one event; build it through generateResponse so session and type match.
	 */
	public static class Response extends CommerceResponse {
		protected Response(String sessionId, String type) {
			super(sessionId, type);
		}

		public Response(Parcel in, int recommendedParcelVersion) {
			super(in, recommendedParcelVersion);
		}

		public static final Parcelable.Creator<Response> CREATOR = new BaseParcel.ParcelCreator<Response>();
	}
}
