package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/** Response from service during processing via Direct Payment.
 */
public class DirectResponse implements Parcelable {
	/**
	 * Stays false until setException receives a non-null exception.
	 */
	private boolean mHasException = false;
	private String mExceptionMessage;
	private String mExceptionType;
	private String mExceptionStackTrace;
	private String mResponse;

	/**
	 * Empty instance for subclasses, which fill it through setResponse and setException.
	 */
	protected DirectResponse ( ) {
	}
	private DirectResponse(final Parcel source) {
		// The boolean travels as an int; any value other than 1 reads as false.
		this.mHasException = source.readInt() == 1;
		this.mExceptionMessage = source.readString();
		this.mExceptionType = source.readString();
		this.mExceptionStackTrace = source.readString();
		this.mResponse = source.readString();
	}

	/** Checks if there was any exception.
	 * @return true if an exception was set
     */
	public boolean hasException () {
		return this.mHasException;
	}

	/** Gets exception message.
	 *
	 * @return message send via exception
	 *         null if no exception was sent
     */
	public String getExceptionMessage () {
		return this.mExceptionMessage;
	}

	/** Gets exception type name.
	 *
	 * Exception type contains a full class name of the exception.
	 *
	 * @return exception type name or null if no exception
     */
	public String getExceptionType () {
		return this.mExceptionType;
	}

	/** Gets an exception stack trace.
	 *
	 * @return stack trace obtained from {@link android.util.Log#getStackTraceString(Throwable)} method
	 *         or null if no exception exists
     */
	public String getExceptionStackTrace () {
		return this.mExceptionStackTrace;
	}

	/** Gets response from payment service.
	 *
	 * @return response from service or null when there is no acceptable response
     */
	public String getResponse () {
		return this.mResponse;
	}

    /**
     * @param response Response from service
     */
	protected void setResponse (final String response) {
        this.mResponse = response;
    }

    /** Sets exception into response.
     *
     * Calling this method will fill the response object with the following attributes:
     * <ul>
     * <li>exception stack trace</li>
     * <li>exception message</li>
     * <li>exception type (exception class name)</li>
     * <li><em>hasException</em> is also set to <em>true</em></li>
     * </ul>
     * A null exception leaves the response unchanged.
     *
     * @param e to be sent wih response
     */
    public void setException (final Exception e) {
		// A non-null exception overwrites any earlier exception fields. The response text is never
		// touched.
		if (e != null) {
			this.mHasException = true;
			this.mExceptionMessage = e.getMessage();
			this.mExceptionStackTrace = Log.getStackTraceString(e);
			this.mExceptionType = e.getClass().getName();
		}
	}

	public static final Creator<DirectResponse> CREATOR = new Creator<DirectResponse>() {
		@Override
		public DirectResponse createFromParcel(final Parcel source) {
			return new DirectResponse(source);
		}

		@Override
		public DirectResponse[] newArray(final int size) {
			return new DirectResponse[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Must keep the same order as the Parcel constructor: flag, message, type, stack trace,
		// response.
		dest.writeInt(this.mHasException ? 1 : 0);
		dest.writeString(this.mExceptionMessage);
		dest.writeString(this.mExceptionType);
		dest.writeString(this.mExceptionStackTrace);
		dest.writeString(this.mResponse);
	}
}
