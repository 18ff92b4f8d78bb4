package com.solralio.commerce.api;

import com.solralio.commerce.Status;

/**
 * Response of a {@link SendDataToPosRequest} receives the status of the operation
 */

public abstract class SendDataToPosResponse extends CommerceApi {

    /**
     * Resolves to "CP_APP_RECEIVES_SEND_DATA_TO_POS", the reply name for SendDataToPosRequest.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "RECEIVES_SEND_DATA_TO_POS";

    /**
     * @return status for success or failure of the request
     */
    public abstract Status getStatus();
}
