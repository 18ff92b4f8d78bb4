package com.sylavex.common.client.model;

import java.util.List;

/**
 * Outcome of a transaction or reconciliation look-up.
 */
public class GetDataResponse extends SylavexResponse {
    /**
     * Both lists start null and are filled only through the setters, so readers must allow null.
     */
    private List<Transaction> transactionList;
    private List<Reconciliation> reconciliationList;

    /**
     * Only status and codes are required, so an error response can carry no list.
     */
    public GetDataResponse(String globalStatus, List<Integer> extendedResultList) {
        super(globalStatus, extendedResultList);
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    public List<Reconciliation> getReconciliationList() {
        return reconciliationList;
    }

    public void setReconciliationList(List<Reconciliation> reconciliationList) {
        this.reconciliationList = reconciliationList;
    }
}
