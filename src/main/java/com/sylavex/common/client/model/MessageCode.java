package com.sylavex.common.client.model;

/**
 * Why a UI request is shown, so that the point of sale may show it its own way.
 */
public enum MessageCode {
    /**
     * Values are compared by identity, so renaming one changes what callers match.
     */
    UNKNOWN,
    RESERVATION_REFERENCE,
    HARDWARE_REPORT_CALL,
    SYLAVEX_SERVER_AUTHENTICATION,
    LOADING_DATA,
    SENDING_NOTIFICATION,
    TERMINAL_FILE_LOADING,
    TERMINAL_FILE_LOADED
}
