/*
 * Contract for a transaction's lifecycle: callers check whether a request is covered, then report
 * its start, each step, and its normal end or error.
 */
package fr.selranor.api.delegates.transaction;

import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.signal.MessageSignal;

public interface Transaction {
    boolean hasTransactionInProgress();
    boolean isCovered(MessageRequest request);
    void onTransactionBegins(MessageSignal signal);
    void onTransactionStepReceived(MessageSignal signal);
    void onTransactionEnds();
    void onTransactionError();
}
