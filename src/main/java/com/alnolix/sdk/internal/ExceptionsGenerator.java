/*
 * Turns a failed service result into the IngenicoException that callers throw, as
 * ServiceResult.getContentOrException does on a nonzero code. Registered ExceptionProvider hooks
 * get the first chance, in registration order. If all of them return null, the error code picks
 * one of three switches by range: codes at or below ERR_DEVICE_COMMUNICATION, the API management
 * codes, and everything else. Each switch maps known codes to fixed messages and sends unknown
 * ones to defaultError, which keeps the caller's message or builds one from the code.
 */
package com.alnolix.sdk.internal;

import android.text.TextUtils;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.exceptions.ApiManagementException;
import com.alnolix.sdk.exceptions.CommunicationException;
import com.alnolix.sdk.exceptions.PaymentAppNotInitializedException;

import java.util.ArrayList;
import java.util.List;

import static com.alnolix.sdk.internal.ErrorCodes.*;

/**
 * Utility class containing utility methods to convert error codes to exceptions.
 */
final class ExceptionsGenerator {

	/**
	 * No separator follows the colon, so code 5 with no message yields "Unknown error:5".
	 */
	static final String UNKNOWN_PREFIX = "Unknown error:";

	/**
	 * This list is static and shared for the whole process. Only addExceptionProvider writes to it
	 * and nothing removes entries, so a provider registered twice is consulted twice.
	 */
	private final static List<ExceptionProvider> exceptionProviderList = new ArrayList<ExceptionProvider>();

	private ExceptionsGenerator() {
		// Prevent instantiation
	}

	/**
	 * Each provider is appended to the end, so earlier registrations keep priority in
	 * getExceptionForServiceResult.
	 */
	static void addExceptionProvider(ExceptionProvider exceptionProvider) {
		exceptionProviderList.add(exceptionProvider);
	}

	/**
	 * The first non-null provider answer wins. If there are no providers, or all of them decline,
	 * only the code and message are used, and any content in the result is ignored.
	 */
	static IngenicoException getExceptionForServiceResult(ServiceResult serviceResult) {
		//Try all exception providers to get an exception
		for (ExceptionProvider exceptionProvider : exceptionProviderList) {
			final IngenicoException exception = exceptionProvider.getException(serviceResult);
			if (exception != null) {
				return exception;
			}
		}
		return getExceptionForErrorCode(serviceResult.getErrorCode(), serviceResult.getErrorMessage());
	}

	static IngenicoException getExceptionForErrorCode(final int errorCode, final String errorMessage) {
		// This test must come first because every code at or below ERR_DEVICE_COMMUNICATION
		// (-9100000) is also at or below ERR_UNKNOWN_API_SERVER (-9000000). Checking the API range
		// first would send ERR_SERVICE_UNAVAILABLE (-9100100) to the API switch, which would fall
		// to defaultError instead of returning "Service unavailable".
		if (errorCode <= ERR_DEVICE_COMMUNICATION) {
			return getCustomError(errorCode, errorMessage);
		}

		// There are two API bands: -1000144 to -1000141 inclusive, and -9099999 to -9000000 for
		// codes that passed the first test. For example, ERR_TOKEN_CONFLICT (-9001000) lands here,
		// while ERR_WAIT_RESULT (-1000140) lies just above the first band and goes to
		// getDefaultErrors.
		if ((errorCode <= ERR_ACCESS_API_REFUSED && errorCode >= ERR_BAD_SIGNATURE_TOKEN) || errorCode <= ERR_UNKNOWN_API_SERVER) {
			return getApiManagementError(errorCode, errorMessage);
		}
		return getDefaultErrors(errorCode, errorMessage);
	}

	/**
	 * Known codes get fixed text and the incoming errorMessage is dropped. Only unmatched codes,
	 * such as a positive value, reach defaultError and keep that message.
	 */
	private static IngenicoException getDefaultErrors(int errorCode, String errorMessage) {
		switch (errorCode) {
			case ERR_TIME_OUT:
				return new IngenicoException("Timeout detected");
			case ERR_FAST_EXIT:
				return new IngenicoException("All other callback searched will be ignored");
			case ERR_NOT_FOUND:
				return new IngenicoException("The element searched was not found");
			case ERR_UNKNOWN_MESSAGE:
				return new IngenicoException("The message or method is unknown");
			case ERR_LINK_BUSY:
				return new IngenicoException("The link is busy processing a call");
			case ERR_NOT_RESERVED:
				return new IngenicoException("The service is not reserved");
			case ERR_RESERVED:
				return new IngenicoException("The service is reserved");
			case ERR_CUSTOM_CONFIG:
				return new IngenicoException("The custom config cannot be read or parsed");
			case ERR_NOT_RESERVABLE:
				return new IngenicoException("The service is not reservable");
			case ERR_FACTORY_CONFIG:
				return new IngenicoException("The factory config cannot be read or parsed");
			case ERR_SUSPEND:
				return new IngenicoException("The terminal goes in suspend mode");
			case ERR_CONFIG_PROTECTED:
				return new IngenicoException("The configuration is protected and can't be changed by this means");
			case ERR_CONFIG_FAILED:
				return new IngenicoException("The action on the current configuration failed for any reason");
			// ERR_BAD_NAME and ERR_PARSING_DESCRIPTOR share one message by falling through.
			case ERR_BAD_NAME:
			case ERR_PARSING_DESCRIPTOR:
				return new IngenicoException("The name contains illegal characters or is not correct");
			case ERR_CONFIG_UNUSED:
				return new IngenicoException("The service not yet use its configuration");
			case ERR_CREDENTIALS:
				return new IngenicoException("Credential needed");
			case ERR_GRANT_REJECTED:
				return new IngenicoException("Grant on reserved service was rejected");
			case ERR_OPERATION_FAILED:
				return new IngenicoException("The operation did not execute for various reasons");
			case ERR_FAILED:
				return new IngenicoException("Unrecoverable occured");
			case ERR_ACCESS_DENIED:
				return new IngenicoException("The access is denied");
			case ERR_LINK_BROKEN:
				return new IngenicoException("The link was brutally broken");
			case ERR_LINK_FAILED:
				return new IngenicoException("The message exchanges on the link failed");
			case ERR_IMBRICATED_DISPATH:
				return new IngenicoException("Imbricated dispatch detected");
			case ERR_CLOSE_FAILED:
				return new IngenicoException("The file cannot be closed");
			case ERR_WRITE_FAILED:
				return new IngenicoException("Write failed");
			case ERR_READ_FAILED:
				return new IngenicoException("Read failed");
			case ERR_OPEN_FAILED:
				return new IngenicoException("The file cannot be opened");
			case ERR_PARSE_FAILED:
				return new IngenicoException("The file cannot be parsed");
			case ERR_DECODING_FAILED:
				return new IngenicoException("The response cannot be decoded");
			case ERR_ENCODING_FAILED:
				return new IngenicoException("The request cannot be encoded");
			case ERR_RESPONSE_TIME_OUT:
				return new IngenicoException("The response timed out");
			case ERR_REQUEST_TIME_OUT:
				return new IngenicoException("The request timed out");
			case ERR_FULL_BUFFER:
				return new IngenicoException("The reception buffer is full");
			case ERR_BAD_ALIAS:
				return new IngenicoException("The alias contains illegal characters or is not correct");
			case ERR_WAIT_RESULT:
				return new IngenicoException("The result is not yet available");
			case ERR_NOT_AVAILABLE:
				return new IngenicoException("The service class is known by the service directory but it not yet available");
			case ERR_BAD_SERVICE_CLASS:
				return new IngenicoException("The service class is empty");
			case ERR_WORKING_CONFIG:
				return new IngenicoException("The working config cannot be read; write or parsed");
			case ERR_LIVE_CONFIG:
				return new IngenicoException("The live config cannot be read; parsed or removed");
			case ERR_OPERATION_ALREADY_IN_PROGRESS:
				return new IngenicoException("Operation already in progress");
			case ERR_RESOURCE_BUSY:
				return new IngenicoException("Resource busy");
			case ERR_ENXIO:
				return new IngenicoException("No such device or address");
			default:
				return defaultError(errorCode, errorMessage);
		}
	}

	/**
	 * Unlisted codes between -9099999 and -9000000, for example -9050000, also arrive here and
	 * fall to defaultError.
	 */
	private static IngenicoException getApiManagementError(int errorCode, String errorMessage) {
		switch (errorCode) {
			case ERR_UNKNOWN_API_SERVER:
				return new ApiManagementException("Unknown error from API server");
			case ERR_SERVER_TOKEN_UNREACHABLE:
				return new ApiManagementException("Token API server unreachable");
			case ERR_TOKEN_CONFLICT:
				return new ApiManagementException("Token conflict");
			case ERR_DEVICE_NOT_REGISTERED:
				return new ApiManagementException("Device not registered");
			case ERR_WRONG_API_KEY:
				return new ApiManagementException("Wrong API key");
			case ERR_ACCESS_API_EXPIRED:
				return new ApiManagementException("API access expired");
			case ERR_ACCESS_API_REFUSED:
				return new ApiManagementException("API access refused");
			// Both token-format codes share one message.
			case ERR_FORMAT_TOKEN:
			case ERR_BAD_SIGNATURE_TOKEN:
				return new ApiManagementException("Wrong token retrieved from server");
			default:
				return defaultError(errorCode, errorMessage);
		}
	}

	/**
	 * Only codes at or below -9100000 arrive here. The two subclassed exceptions carry the
	 * caller's message, which may be null or empty, while the other two cases use fixed text.
	 */
	private static IngenicoException getCustomError(int errorCode, String errorMessage) {
		switch (errorCode) {
			case ERR_REQUEST_NOT_IMPLEMENTED:
				return new IngenicoException("Remote terminal doesn't implement the client version of the feature");
			case ERR_SERVICE_UNAVAILABLE:
				return new IngenicoException("Service unavailable");
			case ERR_DEVICE_COMMUNICATION:
				return new CommunicationException(errorMessage);
			case ERR_PAYMENT_APP_NOT_INITIALIZED:
				return new PaymentAppNotInitializedException(errorMessage);
			default:
				return defaultError(errorCode, errorMessage);
		}
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a null message, as set by ServiceResult's
	 * sub-error constructor, also produces the prefixed code.
	 */
	private static IngenicoException defaultError(int errorCode, String errorMessage) {
		final String message;
		if (!TextUtils.isEmpty(errorMessage)) {
			message = errorMessage;
		} else {
			message = UNKNOWN_PREFIX + errorCode;
		}
		return new IngenicoException(message);
	}
}
