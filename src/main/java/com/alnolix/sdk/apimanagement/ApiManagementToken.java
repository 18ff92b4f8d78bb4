package com.alnolix.sdk.apimanagement;

/**
 * A usage token of the API management service. The service no longer hands any out:
 * getUsageToken is deprecated and always throws.
 */
public class ApiManagementToken {
}
