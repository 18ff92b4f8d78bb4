package com.solralio.commerce.api;

import com.solralio.commerce.Status;
import com.solralio.commerce.entities.CardInformation;

public abstract class CardDataResponse extends CommerceApi {

    /**
     * Resolves to "CP_APP_RECEIVES_CARD_DATA", the reply name for CardDataRequest.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "RECEIVES_CARD_DATA";

    /**
     * Gets the status of the application.
     * @return Status for success or failure of the request
     */
    public abstract Status getStatus();
    public abstract CardInformation getCardInformation();
}
