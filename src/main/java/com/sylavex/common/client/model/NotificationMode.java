package com.sylavex.common.client.model;

/**
 * How a ticket is sent; notificationContact must suit the mode chosen.
 */
public enum NotificationMode {
    EMAIL,
    SMS
}
