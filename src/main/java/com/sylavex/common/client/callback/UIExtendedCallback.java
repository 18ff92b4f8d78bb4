package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.GetDataResponse;
import com.sylavex.common.client.model.SylavexResponse;

/**
 * The ends of the extended requests (transaction and reconciliation lookups, notifications).
 */
public interface UIExtendedCallback extends UICallback {

    /**
     * A single transaction also comes back as a list, since GetDataResponse holds only lists.
     */
    void getTransactionEnded(GetDataResponse response);

    void getTransactionListEnded(GetDataResponse response);

    void getReconciliationEnded(GetDataResponse response);

    void getReconciliationListEnded(GetDataResponse response);

    /**
     * A notification ends with status and result codes only.
     */
    void sendNotificationEnded(SylavexResponse response);
}
