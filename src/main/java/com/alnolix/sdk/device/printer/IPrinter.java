package com.alnolix.sdk.device.printer;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.device.printer.data.PrinterConfigResult;
import com.alnolix.sdk.device.printer.data.PrinterRequest;
import com.alnolix.sdk.device.printer.data.PrinterStateResult;

/**
 * Api to manage device printer.
 */
public interface IPrinter {

    /**
     * Print image.
     *
     * @param byteImage
     * @param paperWidth
     * @param paperHeight
     *
     * @return Result data
     * @throws IngenicoException
     */
    PrinterRequest print(byte[] byteImage, Integer paperWidth, Integer paperHeight) throws IngenicoException;

    /**
     * Gets printer configuration.
     *
     * @return Result data
     * @throws IngenicoException
     */
    PrinterConfigResult getConfig() throws IngenicoException;

    /**
     * Gets printer state.
     *
     * @return Result data
     * @throws IngenicoException
     */
    PrinterStateResult getState() throws IngenicoException;

    /**
     * Used to register a listener to receive asynchronous printer feedback
     *
     * @param listener The user defined listener
     */
    void registerPrinterEventListener(IPrinterEventListener listener);

    /**
     * Used to unregister a listener to receive asynchronous printer feedback
     *
     * @param listener The user defined listener
     */
    void unregisterPrinterEventListener(IPrinterEventListener listener) ;

}
