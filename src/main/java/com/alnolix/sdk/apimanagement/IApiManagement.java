package com.alnolix.sdk.apimanagement;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;

/**
 * Deprecated
 */
@Deprecated
public interface IApiManagement extends IIngenicoApi {

    /**
     * Subscribe for API.
     *
     * @param subscription String subscription key.
     * @return long id of subscription.
     * @throws IngenicoException
     */
    @Deprecated
    long subscribe(String subscription) throws IngenicoException;

    /**
     * Subscribe for API.
     *
     * @param subscription String subscription key.
     * @param meta         String metadata.
     * @return long id of subscription.
     * @throws IngenicoException
     */
    @Deprecated
    long subscribe(String subscription, String meta) throws IngenicoException;

    /**
     * Subscribe for API.
     *
     * @param subscription String subscription key.
     * @param registerSApp boolean, set to true if application with this package name will cast
     *                     version to SAPP package name.
     * @return long id of subscription.
     * @throws IngenicoException
     */
    @Deprecated
    long subscribe(String subscription, boolean registerSApp) throws IngenicoException;

    /**
     * Subscribe for API.
     *
     * @param subscription String subscription key.
     * @param meta         String metadata.
     * @param registerSApp boolean, set to true if application with this package name will cast
     *                     version to SAPP package name.
     * @return long id of subscription.
     * @throws IngenicoException
     */
    @Deprecated
    long subscribe(String subscription, String meta, boolean registerSApp)
            throws IngenicoException;

    /**
     * Get ApiManagement usage token
     *
     * @return {@link ApiManagementToken} instance
     * @throws IngenicoException
     * @see ApiManagementToken
     */
    @Deprecated
    ApiManagementToken getUsageToken() throws IngenicoException;

}
