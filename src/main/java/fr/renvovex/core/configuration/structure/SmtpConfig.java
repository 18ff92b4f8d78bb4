/*
 * Holds SMTP mail settings as a mutable bean with empty-string defaults, port 25, SSL and
 * authentication off, and an empty scheduled list. Only the password setter transforms its input:
 * a non-empty password without a newline is split with Shamir.generateShares and stored as the
 * share set ShamirUtils.getMinimumRequired returns, while empty text or text containing a newline
 * is stored as given.
 */
package fr.renvovex.core.configuration.structure;

import fr.renvovex.core.security.crypto.Shamir;
import fr.renvovex.core.security.crypto.ShamirUtils;

import java.util.ArrayList;

public class SmtpConfig {

    private String server = "";
    private String login = "";
    private String password = "";
    private String mode = "";
    private String recipients = "";
    /**
     * Port 25 applies until setPort is called, which accepts any int.
     */
    private int port = 25;
    private boolean sslActivated = false;
    private boolean authRequired = false;
    private ArrayList scheduledList = new ArrayList();

    public String getServer() {
	return server;
    }

    public void setServer(String server) {
	this.server = server;
    }

    public String getLogin() {
	return login;
    }

    public void setLogin(String login) {
	this.login = login;
    }

    public String getPassword() {
	return password;
    }

    public void setPassword(String password) {

	// A null password throws NullPointerException here, before either branch runs.
	if (password.contains("\n") || password.isEmpty()) {
	    this.password = password;
	} else {
	    ArrayList<String> shares = Shamir.generateShares(password, 4, 12);
	    this.password = ShamirUtils.getMinimumRequired(shares);
	}
    }

    public String getMode() {
	return mode;
    }

    public void setMode(String mode) {
	this.mode = mode;
    }

    public String getRecipients() {
	return recipients;
    }

    public void setRecipients(String recipients) {
	this.recipients = recipients;
    }

    public int getPort() {
	return port;
    }

    public void setPort(int port) {
	this.port = port;
    }

    public boolean isSslActivated() {
	return sslActivated;
    }

    public void setSslActivated(boolean sslActivated) {
	this.sslActivated = sslActivated;
    }

    public boolean isAuthRequired() {
	return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
	this.authRequired = authRequired;
    }

    public ArrayList getScheduledList() {
	return scheduledList;
    }

    public void setScheduledList(ArrayList scheduledList) {
	// Null is ignored, so getScheduledList never returns null.
	if (scheduledList != null) {
	    this.scheduledList = scheduledList;
	}
    }
}
