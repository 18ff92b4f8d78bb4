package com.sylavex;

/**
 * Who the client speaks for on the server: login, password, tokens, and the terminal the server assigned.
 */
public final class Credentials {
    private final String username;
    private final String password;
    private final String permanentToken;
    /**
     * token, terminalId and merchantLabel can change after construction; the login, password and
     * permanent token are fixed.
     */
    private String token;
    private String terminalId;
    private String merchantLabel;

    public Credentials(String username, String password, String permanentToken, String token, String terminalId, String merchantLabel) {
        this.username = username;
        this.password = password;
        this.permanentToken = permanentToken;
        this.token = token;
        this.terminalId = terminalId;
        this.merchantLabel = merchantLabel;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPermanentToken() {
        return permanentToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces the session token only; the permanent token stays as built.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
