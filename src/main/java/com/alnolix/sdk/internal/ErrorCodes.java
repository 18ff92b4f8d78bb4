package com.alnolix.sdk.internal;

/**
 * Error codes are negative with 0 meaning success; ExceptionsGenerator classifies them by numeric
 * range, so new codes must fall in the band of the family they belong to.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ErrorCodes {
	// General codes sit between -1000000 and -1000144 and go to getDefaultErrors unless in the
	// token band.
	public static final int ERR_TIME_OUT = -1000001;                    /**< Timeout detected */
	public static final int ERR_FAST_EXIT = -1000007;                   /**< All other callback searched will be ignored */
	public static final int ERR_NOT_FOUND = -1000000;                   /**< The element searched was not found */
	public static final int ERR_LINK_BUSY = -1000004;                   /**< The link is busy processing a call */
	public static final int ERR_RESERVED = -1000006;                    /**< The service is reserved */
	public static final int ERR_NOT_RESERVED = -1000005;                /**< The service is not reserved */
	public static final int ERR_UNKNOWN_MESSAGE = -1000003;             /**< The message or method is unknown */
	public static final int ERR_CUSTOM_CONFIG = -1000134;               /**< The custom config cannot be read or parsed */
	public static final int ERR_NOT_RESERVABLE = -1000131;              /**< The service is not reservable */
	public static final int ERR_SUSPEND = -1000132;                     /**< The terminal goes in suspend mode */
	public static final int ERR_CONFIG_PROTECTED = -1000130;            /**< The configuration is protected and can't be changed by this means */
	public static final int ERR_FACTORY_CONFIG = -1000133;              /**< The factory config cannot be read or parsed */
	public static final int ERR_BAD_NAME = -1000114;                    /**< The name contains illegal characters or is not correct */
	// Shares its text with ERR_BAD_NAME, and both map to the same exception message.
	public static final int ERR_PARSING_DESCRIPTOR = -1000113;          /**< The name contains illegal characters or is not correct */
	public static final int ERR_CONFIG_FAILED = -1000129;               /**< The action on the current configuration failed for any reason */
	public static final int ERR_CREDENTIALS = -1000126;                 /**< Credential needed */
	public static final int ERR_GRANT_REJECTED = -1000127;              /**< Grant on reserved service was rejected */
	public static final int ERR_LINK_FAILED = -1000103;                 /**< The message exchanges on the link failed */
	public static final int ERR_LINK_BROKEN = -1000102;                 /**< The link was brutally broken */
	public static final int ERR_ACCESS_DENIED = -1000101;               /**< The access is denied */
	public static final int ERR_FAILED = -1000100;                      /**< Unrecoverable occured */
	public static final int ERR_ENCODING_FAILED = -1000120;             /**< The request cannot be encoded */
	public static final int ERR_DECODING_FAILED = -1000119;             /**< The response cannot be decoded */
	public static final int ERR_RESPONSE_TIME_OUT = -1000118;           /**< The response timed out */
	public static final int ERR_REQUEST_TIME_OUT = -1000117;            /**< The request timed out */
	public static final int ERR_FULL_BUFFER = -1000116;                 /**< The reception buffer is full */
	public static final int ERR_BAD_ALIAS = -1000115;                   /**< The alias contains illegal characters or is not correct */
	// Codes at or below ERR_DEVICE_COMMUNICATION (-9100000), such as this one, are routed to
	// getCustomError, not the default switch.
	public static final int ERR_SERVICE_UNAVAILABLE = -9100100;         /**< Service unavailable */
	public static final int ERR_BAD_SERVICE_CLASS = -1000137;           /**< The service class is empty */
	public static final int ERR_WAIT_RESULT = -1000140;                 /**< The result is not yet available */
	public static final int ERR_NOT_AVAILABLE = -1000138;               /**< The service class is known by the service directory but it not yet available */
	public static final int ERR_OPERATION_FAILED = -1000125;            /**< The operation did not execute for various reasons */
	public static final int ERR_CONFIG_UNUSED = -1000128;               /**< The service not yet use its configuration */
	public static final int ERR_WORKING_CONFIG = -1000136;              /**< The working config cannot be read; write or parsed */
	public static final int ERR_LIVE_CONFIG = -1000135;                 /**< The live config cannot be read; parsed or removed */
	// Codes in the -3000000 band fall through to getDefaultErrors because they are above every
	// range check.
	public static final int ERR_OPERATION_ALREADY_IN_PROGRESS = -3000114; /**< Operation already in progress */
	public static final int ERR_RESOURCE_BUSY = -3000016;               /**< Resource busy */
	public static final int ERR_ENXIO = -3000006;                       /**< No such device or address */
	public static final int ERR_IMBRICATED_DISPATH = -1000124;          /**< Imbricated dispatch detected */
	public static final int ERR_CLOSE_FAILED = -1000123;                /**< The file cannot be closed */
	public static final int ERR_WRITE_FAILED = -1000122;                /**< Write failed */
	public static final int ERR_READ_FAILED = -1000121;                 /**< Read failed */
	public static final int ERR_OPEN_FAILED = -1000110;                 /**< The file cannot be opened */
	public static final int ERR_PARSE_FAILED = -1000111;                /**< The file cannot be parsed */

	// Every code at or below -9000000 but above -9100000 is treated as an API management error;
	// e.g. -9001000 qualifies.
	public static final int ERR_UNKNOWN_API_SERVER = -9000000;          /**< Unknown error from API server */
	public static final int ERR_SERVER_TOKEN_UNREACHABLE = -9000001;    /**< Token API server unreachable */
	public static final int ERR_TOKEN_CONFLICT = -9001000;              /**< Token conflict */
	public static final int ERR_DEVICE_NOT_REGISTERED = -9000003;       /**< Device not registered */
	public static final int ERR_WRONG_API_KEY = -9000002;               /**< Wrong API key */
	// -1000141 to -1000144 form a second API management band; a new code inside that span becomes
	// an ApiManagementException.
	public static final int ERR_ACCESS_API_EXPIRED = -1000142;          /**< API access expired */
	public static final int ERR_ACCESS_API_REFUSED = -1000141;          /**< API access refused */
	public static final int ERR_FORMAT_TOKEN = -1000143;                /**< Wrong token retrieved from server */
	public static final int ERR_BAD_SIGNATURE_TOKEN = -1000144;         /**< Wrong token retrieved from server */

	private ErrorCodes() {

	}

	// Below -9100000, so handled by getCustomError together with the other custom codes.
	public static final int ERR_REQUEST_NOT_IMPLEMENTED = -9200001;			/**< Remote terminal doesn't implement the client version of the feature */
	public static final int ERR_PAYMENT_APP_NOT_INITIALIZED = -9300001;        /**< Payment App not initialized */
	public static final int ERR_DEVICE_COMMUNICATION = -9100000;           /**< Communication with terminal failed */

}
