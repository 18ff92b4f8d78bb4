package com.alnolix.sdk.transaction.data;

/**
 * Transaction statuses.
 */
@SuppressWarnings("unused")
public enum TransactionStatus {

    // MPI API statuses

    // Level 1 statuses - generic and common errors

    /**
     * Transaction operation / handling is successful.
     */
    TXN_STATUS_OK(0x0100),
    /**
     * Given parameter is invalid (NULL pointer for instance).
     */
    TXN_STATUS_INVALID_OBJECT(0x0101),
    /**
     * Unable to allocate memory.
     */
    TXN_STATUS_MEMORY(0x0102),
    /**
     * L1 interface has not been set.
     */
    TXN_STATUS_L1_INTERFACE_NOT_LOADED(0x0103),
    /**
     * Merchant not allowed because the component version is not accepted.
     */
    TXN_STATUS_NOT_AUTHORIZED(0x0105),
    /**
     * Operation requested is not allowed.
     */
    TXN_STATUS_NOT_ALLOWED(0x0106),
    /**
     * Input parameter is invalid.
     */
    TXN_STATUS_INVALID_INPUT_DATA(0x0107),
    /**
     * Mandatory data input missing.
     */
    TXN_STATUS_MISSING_DATA(0x0108),
    /**
     * RNG cannot generate a random number.
     */
    TXN_STATUS_RNG_ERROR(0x0109),
    /**
     * Technology not valid or AID not activated.
     */
    TXN_STATUS_NO_PARAMETERS(0x010A),
    /**
     * A required resource is not available currently.
     */
    TXN_STATUS_NOT_AVAILABLE(0x010B),
    /**
     * No eligible technology (or AID) is found for payment.
     */
    TXN_STATUS_NO_ELIGIBLE_CRITERIA(0x010C),
    /**
     * Magstripe fallback has been requested.
     */
    TXN_STATUS_EP_PPR_NOT_EXECUTED(0x010D),
    //! List of applications found in card has been matched with terminal AID list.
    TXN_STATUS_PPSE_MATCHED(0x010E),
    //! Card does not contain any PPSE, use terminal AID list.
    TXN_STATUS_NO_MATCHING_METHOD(0x010F),
    //! Card is blocked.
    TXN_STATUS_CARD_BLOCKED(0x0110),
    //! PPSE application blocked.
    TXN_STATUS_PPSE_APPLICATION_BLOCKED(0x0111),
    //! Unexpected SW received in PPSE.
    TXN_STATUS_PPSE_UNEXPECTED_SW(0x0112),
    //! Communication error with card.
    TXN_STATUS_COMMUNICATION_ERROR(0x0113),
    //! The transaction handling has been aborted.
    TXN_STATUS_ABORTED(0x0114),
    //! No transaction is in progress.
    TXN_STATUS_NOT_IN_PROGRESS(0x0115),
    //! Function has not been implemented yet.
    TXN_STATUS_FUNCTION_NOT_IMPLEMENTED(0x0116),
    //! Component has not been loaded.
    TXN_STATUS_COMPONENT_NOT_LOADED(0x0117),
    //! Transaction cannot go further.
    TXN_STATUS_KO(0x0118),
    //! Mutex error on calling resource.
    TXN_STATUS_MUTEX_ERROR(0x0119),
    //! L1 has not been opened by controller.
    TXN_STATUS_L1_NOT_OPENED(0x011A),
    //! PPSE not found in card.
    TXN_STATUS_PPSE_NOT_FOUND(0x011B),
    //! Unexpected error during card data extraction.
    TXN_STATUS_CARD_DATA_ERROR(0x011C),
    //! Required card data is missing.
    TXN_STATUS_CARD_DATA_MISSING(0x011D),
    //! If a card data is forbidden but present, the transaction has to be canceled (Security, PCI requirement).
    TXN_STATUS_CARD_DATA_REDUNDANT(0x011E),
    //! Semaphore error on calling resource.
    TXN_STATUS_SEMAPHORE_ERROR(0x011F),
    //! Already existing technology interface link or unrecognized boot field format.
    TXN_STATUS_LIB_INTERFACE_ERROR(0x0120),
    //! Service is not available.
    TXN_STATUS_SERVICE_NOT_AVAILABLE(0x0121),
    //! Some essential data are missing (e.g. parameters for authentication)
    TXN_STATUS_NOT_LOADED(0x0122),
    //! LOA has been matched - cless contactless call required
    TXN_STATUS_LOA_MATCHED(0x0123),
    //! APDU call not loaded before calling LOA match
    TXN_STATUS_APDU_BEFORE_MATCHED(0x0124),
    //! APDU call not loaded after calling LOA match
    TXN_STATUS_APDU_AFTER_MATCHED(0x0125),
    // Specific if cless application not included
    TXN_STATUS_CLASE_NOT_LOADED(0x0126),
    // Specific if ep application not included
    TXN_STATUS_EP_NOT_LOADED(0x0127),
    // Specific if loa application not included
    TXN_STATUS_LOA_NOT_LOADED(0x0128),
    // Specific if APDU call not loaded
    TXN_STATUS_APDU_NOT_LOADED(0x0129),
    // Specific if no contactless application is available
    TXN_STATUS_NO_CLESS_APPLICATION(0x012A),
    // Specific if the application returned an unexpected value
    TXN_STATUS_APP_UNEXPECTED_RETURN(0x012B),
    // Specific if payment context is invalid
    TXN_STATUS_APP_INVALID_DATA(0x12C),
    // Specific if payment context is incomplete
    TXN_STATUS_APP_MISSING_DATA(0x012D),
    // Specific if payment context is invalid for this transaction
    TXN_STATUS_TXN_NOT_ALLOWED(0x012E),
    //! Replay of bad card data + af + N bytes where N is the last received bad response length
    TXN_STATUS_BAD_CARD_RESPONSE_FOLLOWING_RESELECTION(0x012F),
    //! Card unexpectedly returned an error
    TXN_STATUS_CARD_ERROR(0x0130),
    //! Payment failed, with given cause
    TXN_STATUS_UNEXPECTED_SW(0x0131),
    //! Unable to update/access the appliction database
    TXN_STATUS_DATABASE_ERROR(0x0132),
    //! Payment not allowed on mobile
    TXN_STATUS_MOBILE(0x0133),
    // Specific if payment application was previously blocked
    TXN_STATUS_APPLICATION_BLOCKED(0x0134),
    // Specific if card refused payment for (possibly internal) reasons
    TXN_STATUS_CONDITIONS_OF_USE_NOT_SATISFIED(0x0135),
    // Unknown card (possibly virtual) id cannot be used for payment
    TXN_STATUS_CARD_UNKNOWN(0x0136),
    // Transaction is not restartable because you are already connected to L1
    TXN_STATUS_ALREADY_CONNECTED(0x0137),
    // Virtual card does not correspond to the current UI
    TXN_STATUS_CARD_REMOVED(0x0138),
    // Component is supposed to be connected ; source ErrorCode = LibCode::LIB_CLESS
    TXN_STATUS_NOT_CONNECTED(0x0139),
    // Contactless command returned 6700 ; source ErrorCode = LibCode::LIB_CLESS
    TXN_STATUS_CARD_MUTE(0x013a),
    //! Certificate is expired
    TXN_STATUS_EXPIRED_CERTIFICATE(0x013C),
    //! Cannot reselect the final application AID
    TXN_STATUS_FINAL_SELECT_NOT_DONE(0x013B),
    //! Too much time elapsed before MPI::Mutex::release = transaction is cancelled
    //! Not OK because MPI API shall be used with a timeout big enough
    TXN_STATUS_MUTEX_TIMEOUT(0x013D),
    //! Card was already inserted but wants to be reinserted or swiped
    TXN_STATUS_CARD_ALREADY_INSERTED(0x013F),
    //! Card was inserted but was expecting a contactless presentment and reject this insertion
    TXN_STATUS_TECHNO_NOT_SUPPORTED(0x013E),
    //! Recovery id doesn't match with started transaction
    TXN_STATUS_RECOVERY_ID_NOT_FOUND(0x0141),
    //! Restartable transaction - card was tapped and wants to be inserted - contactless must be closed
    TXN_STATUS_TXN_USE_CONTACT_INTERFACE(0x0160),
    //! Restartable transaction - card was swiped and wants to be inserted+pin - contactless must be closed
    TXN_STATUS_TXN_USE_CHIP_ONLY(0x0161),
    //! Restartable transaction - card was inserted and wants to be swiped
    TXN_STATUS_TXN_USE_SWIPE_ONLY(0x0162),
    //! Restartable transaction restart type A (during build request phase): same payment slot
    TXN_STATUS_TXN_RESTART_A(0x0163),
    //! Restartable transaction restart type B - card status bad - notify customer, rebuild new context, Transaction is still usable
    TXN_STATUS_TXN_RESTART_B_COMM_ERROR(0x0165),
    //! Restartable transaction restart type B - tell customer to try again
    TXN_STATUS_TXN_RESTART_B_TRY_AGAIN(0x0166),
    //! Restartable transaction restart type B - other
    TXN_STATUS_TXN_RESTART_B_OTHER(0x0168),
    //! Restartable transaction restart type B - tell customer not to double tap
    TXN_STATUS_TXN_RESTART_B_DOUBLE_TAP(0x0169),
    //! Restartable transaction restart type B - tell customer to try again with same interface
    TXN_STATUS_TXN_RESTART_B_SAME_METHOD(0x016A),
    //! Restartable transaction restart type C (during card reading phase): same payment slot, same interface (L2 can be RAZ)
    TXN_STATUS_TXN_RESTART_C(0x016B),
    //! Restartable transaction restart type D (after card reading phase): same payment slot, same interface (card must be removed)
    TXN_STATUS_TXN_RESTART_D(0x016C),
    //! Transaction approved
    TXN_STATUS_TXN_APPROVED(0x016D),
    //! Transaction declined
    TXN_STATUS_TXN_DECLINED(0x016E),
    //! Transaction aborted
    TXN_STATUS_TXN_ABORTED(0x016F),
    //! Transaction terminated
    TXN_STATUS_TXN_TERMINATED(0x0170),
    //! Transaction card not supported
    TXN_STATUS_TXN_CARD_NOT_SUPPORTED(0x0171),
    //! Transaction no card
    TXN_STATUS_TXN_NO_CARD(0x0172),
    //! Online request
    TXN_STATUS_TXN_ONLINE_REQUEST(0x0173),
    //! Restartable transaction restart type E - please insert or swipe card - contactless must be closed
    TXN_STATUS_TXN_RESTART_SWIPE(0x0174),
    //! Resturatble transaction restart type F - please insert card
    TXN_STATUS_TXN_RESTART_CHIP(0x0175),
    //! Retstartable transaction restart type D (during build request phase): same payment slot, same interface (L2 can be RAZ)
    TXN_STATUS_TXN_RESTART_C_SAME_METHOD(0x0176),
    //! Retstartable transaction restart type E (after card reading phase): same payment slot, same interface (card must be removed)
    TXN_STATUS_TXN_FALLBACK_ON_SWIPE(0x0177),
    //! Transaction suspended by merchant
    TXN_STATUS_TXN_SUSPENDED(0x0178),

    // Old Transaction Cloud Interface status
    //! Object version is not set in Objects management.
    TXN_STATUS_INVALID_COMPONENT_VERSION(0xFFFD),
    //! Unclassified, internal error.
    TXN_STATUS_INTERNAL_ERROR(0xFFFE),
    //! Default value if not set..
    TXN_STATUS_UNKNOWN(0xFFFF);

    /**
     * Numeric status code. Every constant must keep a distinct value, because getEnum returns the
     * first match in declaration order and would hide any later duplicate. 0x12C is written
     * without the leading zero but equals 0x012C.
     */
    private int value;

    TransactionStatus(int value) {
        this.value = value;
    }

    /**
     * Inverse of getEnum for every declared constant, since all values are distinct. For example,
     * TXN_STATUS_KO gives 0x0118 and getEnum(0x0118) gives TXN_STATUS_KO back.
     */
    public int getValue() {
        return value;
    }

    /**
     * Linear search, so declaration order need not follow numeric order; 0x013C, for instance, is
     * declared before 0x013B. Codes with no constant, such as 0x0104, 0x0140, 0x0164 or 0x0167,
     * all map to TXN_STATUS_UNKNOWN. A caller cannot tell that result apart from a real 0xFFFF
     * code.
     */
    public static TransactionStatus getEnum(int value) {
        // values() returns a fresh array on each call, so every lookup allocates one and scans up
        // to the whole constant list.
        for (TransactionStatus transactionStatus : TransactionStatus.values()) {
            if (transactionStatus.getValue() == value) {
                return transactionStatus;
            }
        }
        // Fallback for any unmapped code. The method never returns null, so callers need no null
        // check.
        return TXN_STATUS_UNKNOWN;
    }

}
