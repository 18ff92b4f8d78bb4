package com.alnolix.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.IngenicoException;

/**
 * Error code 0 means success; any other value makes getContentOrException throw.
 */
public class ServiceResult<T> implements Parcelable {

	private final int errorCode;
	private final String errorMessage;
	private final T content;

	/**
	 * Create instance containing the response as a success with no content.
	 */
	public ServiceResult() {
		this.errorCode = 0;
		this.errorMessage = "";
		this.content = null;
	}

	/**
	 * Create instance containing the response as a success with the content as
	 * content.
	 *
	 * @param content of the response, could be null if T is Void
	 */
	public ServiceResult(T content) {
		this.errorCode = 0;
		this.errorMessage = "";
		this.content = content;
	}

	/**
	 * Create instance containing the response as a failure.
	 *
	 * @param errorCode    specifying the failure
	 * @param errorMessage of the response
	 */
	public ServiceResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.content = null;
	}

	/**
	 * Create instance containing the response as a failure and a content.
	 *
	 * @param errorCode     specifying the failure
	 * @param subErrorCode containing the subErrorCode of the response
	 */
	public ServiceResult(int errorCode, T subErrorCode) {
		// Rejects a non-Integer, including null, so the content slot here always holds a boxed
		// integer.
		if (!(subErrorCode instanceof Integer)) {
			throw new IllegalArgumentException("subErrorCode must be an integer");
		}
		this.errorCode = errorCode;
		// The message is null here, unlike the success constructors' empty string; defaultError
		// then reports the prefix and code.
		this.errorMessage = null;
		this.content = subErrorCode;
	}

	/**
	 * Reads fields in the order writeToParcel writes them; changing one order without the other
	 * breaks unparcelling.
	 */
	private ServiceResult(Parcel in) {
		errorCode = in.readInt();
		errorMessage = in.readString();
		//noinspection unchecked
		content = (T) in.readValue(getClass().getClassLoader());
	}

	/**
	 *
	 * Extracts the response as an object. If {@link #getErrorCode()} returns success will return the response.
	 *
	 * @return response content object or null.
	 * @throws IngenicoException if {@link #getErrorCode()} is not success
	 */
	public T getContentOrException() throws IngenicoException {

		// A failure keeps any content hidden, including a sub error code; use getContent to read
		// it.
		if (errorCode != 0) {
			throw ExceptionsGenerator.getExceptionForServiceResult(this);
		}
		return content;
	}

	/**
	 * Extract error code from the response.
	 *
	 * @return the errorCode or 0 if success
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Extract error message from the response.
	 *
	 * @return the errorMessage or a empty string if success
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Extract the content of the response.
	 *
	 * @return the content depending of the sub error code or null
	 */
	public T getContent() {
		return content;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errorCode);
		dest.writeString(errorMessage);
		dest.writeValue(content);
	}

	public static final Creator<ServiceResult> CREATOR = new Creator<ServiceResult>() {
		@Override
		public ServiceResult createFromParcel(Parcel in) {
			return new ServiceResult(in);
		}

		@Override
		public ServiceResult[] newArray(int size) {
			return new ServiceResult[size];
		}
	};
}
