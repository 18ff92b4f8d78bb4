package com.solralio.commerce.api;

public abstract class AppendReceiptRequest extends CommerceApi {

    /**
     * Resolves to "CP_APP_REQUESTS_APPEND_RECEIPT"; the reply is sent under
     * AppendReceiptResponse.NAME.
     */
    public static final String NAME = MESSAGE_NAME_PREFIX + "REQUESTS_APPEND_RECEIPT";
    /**
     * These two constants are the values accepted by setType and returned by getType.
     */
    public static final String TYPE_MERCHANT_RECEIPT_FOOTER = "MERCHANT_RECEIPT_FOOTER";
    public static final String TYPE_CARD_HOLDER_RECEIPT_FOOTER = "CARDHOLDER_RECEIPT_FOOTER";

    public AppendReceiptRequest(String type, String content) {
    }

    /**
     * Sets the Receipt Footer Type
     *
     * @param type the {@link AppendReceiptRequest#TYPE_CARD_HOLDER_RECEIPT_FOOTER} or {@link AppendReceiptRequest#TYPE_MERCHANT_RECEIPT_FOOTER }
     */
    public abstract void setType(String type);

    /**
     * Gets the receipt type
     *
     * @return the {@link AppendReceiptRequest#TYPE_CARD_HOLDER_RECEIPT_FOOTER} or {@link AppendReceiptRequest#TYPE_MERCHANT_RECEIPT_FOOTER }
     */
    public abstract String getType();

    /**
     * Set the receipt content (footer of the receipt).
     *
     * @param content content that is to be appended to receipt footer
     */
    public abstract void setContent(String content);

    /**
     * Gets the receipt content (footer of the receipt)
     *
     * @return the content for the Receipt footer
     */
    public abstract String getContent();
}
