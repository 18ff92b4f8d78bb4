package com.sylavex.common.client.model;

import java.util.List;

/**
 * Outcome of a login: the session the server opened for the merchant.
 */
public class LoginResponse extends SylavexResponse {
    private final String token;
    private final String terminalId;
    private final String merchantLabel;
    private final int passwordValidity;
    private final String storeId;
    private final String userId;
    /**
     * An int here, while Context holds posNumber as text.
     */
    private final int posNumber;
    /**
     * Kept apart from token; the look-up and notification requests take a permanent token.
     */
    private final String permanentToken;

    /**
     * Status and codes go to SylavexResponse; everything else is stored as given.
     */
    public LoginResponse(String globalStatus, List<Integer> extendedResultList, String token, String terminalId,
                         String merchantLabel, int passwordValidity, String storeId, String userId, int posNumber,
                         String permanentToken) {
        super(globalStatus, extendedResultList);
        this.token = token;
        this.terminalId = terminalId;
        this.merchantLabel = merchantLabel;
        this.passwordValidity = passwordValidity;
        this.storeId = storeId;
        this.userId = userId;
        this.posNumber = posNumber;
        this.permanentToken = permanentToken;
    }

    public String getToken() {
        return token;
    }

    public String getTerminalId() {
        return terminalId;
    }
}
