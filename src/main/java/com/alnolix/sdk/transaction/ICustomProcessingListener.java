package com.alnolix.sdk.transaction;

import com.alnolix.sdk.transaction.data.CustomProcessingData;

/**
 * Application-facing callback. The int it returns is wrapped in a ServiceResult before it is sent
 * back to the service.
 */
public interface ICustomProcessingListener {
    /**
     * Called during a transaction when a custom processing result is expected.
     * @param customProcessingData data describing the input needed
     * @return a code answering the custom processing request
     */
    int onCustomProcessing(CustomProcessingData customProcessingData);
}
