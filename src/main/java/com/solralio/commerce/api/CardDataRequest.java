package com.solralio.commerce.api;

import com.solralio.commerce.entities.CardInformation;

public abstract class CardDataRequest extends CommerceApi {
    /**
     * Resolves to "CP_APP_REQUESTS_CARD_DATA"; the card data comes back under
     * CardDataResponse.NAME.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "REQUESTS_CARD_DATA";

    /**
     * The array representation of ordered card presentation methods requested.
     * @param presentationMethods The array representation of the ordered preference list
     */
    public abstract void setPresentationMethods(CardInformation.PresentationMethod[] presentationMethods);

}
