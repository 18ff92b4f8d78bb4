package com.alnolix.sdk.transaction;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.transaction.data.AcquirerResponseData;
import com.alnolix.sdk.transaction.data.Currency;
import com.alnolix.sdk.transaction.data.Merchant;
import com.alnolix.sdk.transaction.data.PaymentMean;
import com.alnolix.sdk.transaction.data.RecoveryInputData;
import com.alnolix.sdk.transaction.data.ReprintInputData;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;
import com.alnolix.sdk.transaction.data.TransactionResult;
import com.alnolix.sdk.transaction.data.TransactionType;

import java.util.List;

/**
 * This is the Ingenico Transaction service interface.
 */
public interface ITransaction extends IIngenicoApi {
    /**
     * Registers a listeners to know when a transaction has ended.
     * Transaction is done as soon as onTransactionDone() is called
     *
     * @param transactionDoneListener to call on to deliver transaction results
     */
    void registerTransactionDoneListener(ITransactionDoneListener transactionDoneListener);

    /**
     * Unregisters a transaction listener.
     *
     * @param transactionDoneListener registered listener
     */
    void unregisterTransactionDoneListener(ITransactionDoneListener transactionDoneListener);

    /**
     * Gets the available currencies in the device store
     *
     * @return a list of supported currencies
     * @throws IngenicoException
     */
    List<Currency> getAvailableCurrencies() throws IngenicoException;

    /**
     * Gets available transaction types.
     *
     * @return transaction type codes
     */
    @Deprecated
    List<Integer> getAvailableTransactionTypes() throws IngenicoException;

    /**
     * Gets available transaction types.
     *
     * @return list of available transaction types {@link TransactionType}
     */
    List<TransactionType> getAvailableTransactionTypeList() throws IngenicoException;

    /**
     * Gets the available payment means for the device
     *
     * @return payment means as a list of {@link Integer} codes.
     * @exception IngenicoException internal exception, thrown when something went wrong
     * and might require the application to take it into account
     */
    List<Integer> getAvailablePaymentMeans() throws IngenicoException;

    /**
     * Gets the available payment means for the device
     *
     * @return list of available payment means {@link PaymentMean}
     */
    List<PaymentMean> getAvailablePaymentMeansList() throws IngenicoException;

    /**
     * Gets the merchants available for the device
     *
     * @return a list of merchants.
     * @exception IngenicoException internal exception, thrown when something went wrong
     * and might require the application to take it into account

     */
    List<Merchant> getMerchantsList() throws IngenicoException;

    /**
     * Gets the acquirers available for the device
     *
     * @return a list of acquirers.
     * @exception IngenicoException internal exception, thrown when something went wrong
     * and might require the application to take it into account

     */
    List<AcquirerResponseData> getAcquirersList() throws IngenicoException;

    /**
     * Prints a ticket which contains some information about a previous
     * executed transaction.
     *
     * @param ingenico_reprintInputData data describing ticket to be reprinted
     * @return the result of the reprint
     * @throws IngenicoException
     */
    TransactionResult reprint(ReprintInputData ingenico_reprintInputData) throws IngenicoException;

    /**
     * Aborts the current ongoing transaction.
     *
     * @return true if the ongoing transaction has been aborted successfully, false otherwise
     * @throws IngenicoException exception might happen during the aborting process
     */
    boolean abortOngoingTransaction() throws IngenicoException;

    /**
     * Starts a transaction
     *
     * @param ingenico_transactionInputData data describing the transaction to perform
     * @return the request status, telling whether the transaction was accepted
     * @throws IngenicoException
     */
    TransactionRequest start(TransactionInputData ingenico_transactionInputData) throws IngenicoException;

    /**
     * Gets back the status of an ongoing transaction if any.
     *
     * @param ingenico_recoveryInputData contains data needed for recovery
     * @return the recovered transaction result
     * @throws IngenicoException
     */
    TransactionResult recover(RecoveryInputData ingenico_recoveryInputData) throws IngenicoException;

    /**
     * Sets visual impairment mode ON or OFF.
     *
     * @param enable true, to enable, false to disable
     * @throws IngenicoException
     */
    void setVisualImpairmentMode(Boolean enable) throws IngenicoException;

    /**
     * Gets information if visual impairment mode is actually enabled or disabled.
     * see {@link Transaction#setVisualImpairmentMode(Boolean)}
     *
     * @return visual impairment mode status. 'True' if it is enabled, 'false' otherwise.
     * @throws IngenicoException
     */
    Boolean getVisualImpairmentMode() throws IngenicoException;

    /**
     * Sets custom processing listener that will be called from the library when a custom processing result is needed during a transaction.
     *
     * @param ICustomProcessingListener processor
     */
    void setCustomProcessingListener(ICustomProcessingListener ICustomProcessingListener);
}
