package com.alnolix.sdk.device.buzzer;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.device.buzzer.data.BuzzerInputData;

/**
 * Buzzer api interface
 */
public interface IBuzzer extends IIngenicoApi {

    /**
     * Activate buzzer.
     *
     * @param inputData Buzzer data
     * @throws IngenicoException if error
     */
    void beep(BuzzerInputData inputData) throws IngenicoException;

}
