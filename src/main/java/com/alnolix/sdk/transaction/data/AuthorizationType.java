/*
 * Lists the two ways a transaction can be authorized: online or offline.
 */
package com.alnolix.sdk.transaction.data;

public enum AuthorizationType {
    Online,
    Offline
}
