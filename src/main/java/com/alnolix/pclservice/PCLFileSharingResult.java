package com.alnolix.pclservice;

/**
 * Enumeration corresponding to all possible returned error code with the bbs sharing service
 */
public enum PCLFileSharingResult {
    PCLFileSharingResultOk(0), /*!< No error */
    PCLFileSharingResultErrno(-1), /*!< System error */
    PCLFileSharingResultInternalResourceError(-10000), /*!< PPS not fully initialised, terminal misconfigured */
    PCLFileSharingResultInvalidParameterError(-10001), /*!< Invalid Parameter */
    PCLFileSharingResultInvalidHandlerError(-10002), /*!< Invalide handler: bad stream management */
    PCLFileSharingResultInvalidRightsError(-10003), /*!< Rights problem on files */
    PCLFileSharingResultAbortedError(-10004), /*!< Sharing aborted by the service */
    PCLFileSharingResultCommunicationError(-10005), /*!< Communication error, application disconnected */
    PCLFileSharingResultTimeoutError(-10006), /*!< Heartbeat can not be send or answered in time */
    PCLFileSharingResultProtocolError(-10007), /*!< Protocol segments errors */
    PCLFileSharingResultInterruptedError(-10008), /*!< Execution interrupted, cancel asked */
    PCLFileSharingResultCompressionError(-10009), /*!< The uncompression of the package list failed */
    PCLFileSharingResultInvalidPackageError(-10010), /*!< The content of the package received is not valid */
    PCLFileSharingResultIdentificationError(-10011), /*!< Package is for an other device */
    PCLFileSharingResultInjectionError(-10012), /*!< Package can not be treated */
    PCLFileSharingResultNothingToInstallError(-10013), /*!< Nothing remaining to be installed or to treat */
    PCLFileSharingResultInstallationError(-10014), /*!< Error during the installation of the package */
    PCLFileSharingResultInvalidPackageListError(-10015), /*!< Package list is invalid */
    PCLFileSharingResultInvalidCallError(-10016), /*!< Call to the service not done at the good moment. Must load configurator first */
    PCLFileSharingResultConnectionError(-10017), /*!< Can not connect to remote resource */
    PCLFileSharingResultPostponedJob(-10018), /*!< The job is postponed and waits execution by configurator */
    PCLFileSharingResultServerError(-10019),  /*!< The server was unable to process the request */
    PCLFileSharingResultTerminalDisconnected(-20000), /*!< For now it has not been able to query the Bluetooth module to know if there is a remote device connected */
    PCLFileSharingResultUnknown(-30000); /*!< An unknown error occurred */

    private final int value;
    /**
     * Only used by PCLFileSharingResultErrno; enum constants are single instances, so the value
     * set by the latest get() call is the one every holder sees.
     */
    private int errno = 0;

    PCLFileSharingResult(int value) {
        this.value = value;
    }

    /**
     * Gets the raw value of the enum
     *
     * @return for all exception values it return its value but in case of an errno it return the associated errno
     */

    public int getValue() {
        // For the errno constant the stored system error number is returned instead of -1.
        if (this.value == -1) {
            return this.errno;
        }
        return this.value;
    }

    private PCLFileSharingResult setErrno(int errno) {
        this.errno = errno;
        return this;
    }

    static PCLFileSharingResult get(int value) {
        // Values strictly between 0 and -10000 are errno codes; e.g. get(-13) returns
        // PCLFileSharingResultErrno with getValue() giving -13.
        if ((value < PCLFileSharingResultOk.value) && (value > PCLFileSharingResultInternalResourceError.value)) {
            return PCLFileSharingResultErrno.setErrno(value);
        }
        // Matching uses getValue(), and Ok comes first, so get(0) always returns
        // PCLFileSharingResultOk.
        for (PCLFileSharingResult returnCode : PCLFileSharingResult.values()) {
            if (returnCode.getValue() == value) {
                return returnCode;
            }
        }
        // Any other value, e.g. -10020 or a positive number, maps to Unknown.
        return PCLFileSharingResultUnknown;
    }

}
