package com.solralio.commerce.api;

import com.solralio.commerce.Status;

/**
 * Response of a {@link AppendReceiptRequest} receives the status of the operation
 */

public abstract class AppendReceiptResponse extends CommerceApi {

    /**
     * Resolves to "CP_APP_RECEIVES_APPEND_RECEIPT", the reply name for AppendReceiptRequest.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "RECEIVES_APPEND_RECEIPT";

    /**
     * Gets the status of the append receipt request.
     *
     * @return Status for success or failure of the request
     */
    public abstract Status getStatus();
}
