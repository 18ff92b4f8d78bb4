package com.solralio.commerce.api;

/**
 * Request from message to send data available for user in the POS application
 * Response is SendDataToPosResponse
 */

public abstract class SendDataToPosRequest extends CommerceApi {

    /**
     * Resolves to "CP_APP_REQUESTS_SEND_DATA_TO_POS"; the status comes back under
     * SendDataToPosResponse.NAME.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "REQUESTS_SEND_DATA_TO_POS";

    /**
     * @param data a string to send back to POS
     */
    public abstract void setData(String data);
}
