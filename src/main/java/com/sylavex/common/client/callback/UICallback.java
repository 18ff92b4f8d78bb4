package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionResponse;

/**
 * What the point of sale gives the Nepting client: the UI it shows and the ends of its requests.
 */
public interface UICallback {

    /**
     * Shows a request to the user; for a question or a key entry, waits for the answer.
     * @return the label chosen (a key entry as "label;text"), or the message shown
     */
    String postUIRequest(UIRequest uiRequest);

    /**
     * Each request ends through one of these methods, not through a return value.
     */
    void loginEnded(LoginResponse loginResponse);

    void getTerminalInformationEnded(TerminalInformation terminalInformation);

    void transactionEnded(TransactionResponse transactionResponse);

    /**
     * Only the number of local transactions fetched comes back, not the transactions themselves.
     */
    void fetchLocalTransactionListEnded(int count);
}
