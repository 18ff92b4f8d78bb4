package com.sylavex.common.client.model;

/**
 * Sends a ticket by e-mail or SMS; the content is "transaction;id" or "reconciliation;id".
 */
public class NotificationRequest extends SylavexRequest {
    /**
     * Same server and credential fields as GetDataRequest.
     */
    private final String[] nepWebUrlList;
    private final LoadBalancingAlgorithm loadBalancingAlgorithm;
    private final String username;
    private final String permanentToken;
    private final NotificationMode notificationMode;
    /**
     * For example "transaction;42"; the format is not checked here.
     */
    private final String notificationContent;
    /**
     * An e-mail address for EMAIL, a phone number for SMS, stored unchecked.
     */
    private final String notificationContact;

    /**
     * Nothing is validated, so null or ill-formed values are stored as given.
     */
    public NotificationRequest(String[] nepWebUrlList, LoadBalancingAlgorithm loadBalancingAlgorithm, String username,
                               String permanentToken, NotificationMode notificationMode, String notificationContent,
                               String notificationContact) {
        this.nepWebUrlList = nepWebUrlList;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.username = username;
        this.permanentToken = permanentToken;
        this.notificationMode = notificationMode;
        this.notificationContent = notificationContent;
        this.notificationContact = notificationContact;
    }

    public String[] getNepWebUrlList() {
        return nepWebUrlList;
    }

    public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
        return loadBalancingAlgorithm;
    }

    public String getUsername() {
        return username;
    }

    public String getPermanentToken() {
        return permanentToken;
    }

    public NotificationMode getNotificationMode() {
        return notificationMode;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public String getNotificationContact() {
        return notificationContact;
    }
}
