/*
 * Cash drawer API with two calls, open and getCashDrawerInfo, both reporting failures as
 * IngenicoException.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;

public interface ICashDrawer extends IIngenicoApi {
    void open() throws IngenicoException;

    CashDrawerInfoResult getCashDrawerInfo() throws IngenicoException;
}
