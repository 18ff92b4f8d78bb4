/*
 * Builds the tag list for a payment terminal transaction request and turns it into a frame. The
 * constructor adds the tags from the inherited getVersion, getConcertID and getNumCaisse, then
 * this class's tags with their defaults, to the list that getTagsList returns. Each field and its
 * list entry point to the same Tag object. Each setter swaps the old object for the new one in
 * that list by identity before updating the field, so the getters and getFrameRequest see the same
 * tags. getFrameRequest hands the whole list to Tag.toFrame.
 */
package com.torterio;

import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Transaction request
 */
public class TransactionRequest extends ECRRequest {
    // amount
    private Tag amount = new Tag(ECR_DEFINE.ECR_TAG.CB, "CB", "100");

    /**
     * Like amount and currency, this tag is built with a name and a default string, so it sits in
     * the list with that value until its setter replaces it.
     */
    private Tag appSelectionName = new Tag(ECR_DEFINE.ECR_TAG.CC, "CC", "000");

    private Tag actionType = new Tag(ECR_DEFINE.ECR_TAG.CD, "CD", "0");

    // Currency
    private Tag currency = new Tag(ECR_DEFINE.ECR_TAG.CE, "CE", "978");
    // read mode
    private Tag readMode = new Tag(ECR_DEFINE.ECR_TAG.CI, "CI", "0");
    // Response Delay
    private Tag responseDelay = new Tag(ECR_DEFINE.ECR_TAG.BA, "BA", "0");
    // autoType
    private Tag autoType = new Tag(ECR_DEFINE.ECR_TAG.BB, "BB", "0");
    // partial payment
    private Tag partialPayment = new Tag(ECR_DEFINE.ECR_TAG.BF, "BF", "0");
    // private field
    private Tag privateField = new Tag(ECR_DEFINE.ECR_TAG.CF);
    // Merchant contract number
    private Tag merchantContractNumber = new Tag(ECR_DEFINE.ECR_TAG.CG);
    // Reference number
    private Tag refNumber = new Tag(ECR_DEFINE.ECR_TAG.CH);
    // Phone number
    private Tag phoneNumber = new Tag(ECR_DEFINE.ECR_TAG.BH);
    // mail
    private Tag mail = new Tag(ECR_DEFINE.ECR_TAG.BI);

    private Tag ticketManagement = new Tag(ECR_DEFINE.ECR_TAG.CK, "CK", "000");

    public TransactionRequest() {
        // The superclass must be constructed first because the first three list entries come from
        // its getters.
        super(REQUEST_TYPE.TRANSACTION);
        // The tags are captured by reference when this list is built. A setter that assigns a new
        // Tag later puts it in the old tag's place in the list, so the frame sends the tag the
        // getter returns.
        this.getTagsList().addAll(Arrays.asList(getVersion(), getConcertID(), getNumCaisse(), amount,
                appSelectionName,
                actionType,
                currency,
                readMode,
                responseDelay,
                autoType,
                partialPayment,
                privateField,
                merchantContractNumber,
                refNumber,
                phoneNumber,
                mail,
                ticketManagement));
    }

    public Tag getAmount() {
        return amount;
    }

    /**
     * The order of these two lines matters: replaceTag searches the list for the object still held
     * in the field. Assigning the field first would make it search for the new tag, find nothing,
     * and leave the old tag in the frame. The same holds for every setter below.
     */
    public void setAmount(Tag amount) {
        replaceTag(this.amount, amount);
        this.amount = amount;
    }

    public Tag getAppSelectionName() {
        return appSelectionName;
    }

    public void setAppSelectionName(Tag appSelectionName) {
        replaceTag(this.appSelectionName, appSelectionName);
        this.appSelectionName = appSelectionName;
    }

    public Tag getActionType() {
        return actionType;
    }

    public void setActionType(Tag actionType) {
        replaceTag(this.actionType, actionType);
        this.actionType = actionType;
    }

    public Tag getCurrency() {
        return currency;
    }

    public void setCurrency(Tag currency) {
        replaceTag(this.currency, currency);
        this.currency = currency;
    }

    public Tag getReadMode() {
        return readMode;
    }

    public void setReadMode(Tag readMode) {
        replaceTag(this.readMode, readMode);
        this.readMode = readMode;
    }

    public Tag getResponseDelay() {
        return responseDelay;
    }

    public void setResponseDelay(Tag responseDelay) {
        replaceTag(this.responseDelay, responseDelay);
        this.responseDelay = responseDelay;
    }

    public Tag getAutoType() {
        return autoType;
    }

    public void setAutoType(Tag autoType) {
        replaceTag(this.autoType, autoType);
        this.autoType = autoType;
    }

    public Tag getPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(Tag partialPayment) {
        replaceTag(this.partialPayment, partialPayment);
        this.partialPayment = partialPayment;
    }

    public Tag getPrivateField() {
        return privateField;
    }

    public void setPrivateField(Tag privateField) {
        replaceTag(this.privateField, privateField);
        this.privateField = privateField;
    }

    public Tag getMerchantContractNumber() {
        return merchantContractNumber;
    }

    public void setMerchantContractNumber(Tag merchantContractNumber) {
        replaceTag(this.merchantContractNumber, merchantContractNumber);
        this.merchantContractNumber = merchantContractNumber;
    }

    public Tag getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(Tag refNumber) {
        replaceTag(this.refNumber, refNumber);
        this.refNumber = refNumber;
    }

    public Tag getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(Tag phoneNumber) {
        replaceTag(this.phoneNumber, phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    public Tag getMail() {
        return mail;
    }

    public void setMail(Tag mail) {
        replaceTag(this.mail, mail);
        this.mail = mail;
    }

    public Tag getTicketManagement() {
        return ticketManagement;
    }

    public void setTicketManagement(Tag ticketManagement) {
        replaceTag(this.ticketManagement, ticketManagement);
        this.ticketManagement = ticketManagement;
    }

    /**
     * Walks the list and overwrites the first entry that is the very same object as oldTag. If no
     * entry matches, the list is left unchanged.
     */
    private void replaceTag(Tag oldTag, Tag newTag) {
        List<Tag> tags = getTagsList();
        for (int i = 0; i < tags.size(); i++) {
            // The comparison is by reference, so a different Tag with equal contents is not
            // treated as a match.
            if (tags.get(i) == oldTag) {
                tags.set(i, newTag);
                return;
            }
        }
    }

    @Override
    public String getFrameRequest() {
        // Throws NullPointerException with this message before Tag.toFrame is reached if the list
        // is null.
        Objects.requireNonNull(getTagsList(), "Tag list is null");
        return Tag.toFrame(getTagsList());
    }
}
