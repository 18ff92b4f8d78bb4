package com.sylavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.GetDataResponse;
import com.sylavex.common.client.model.GlobalStatus;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.Transaction;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.common.client.model.ViewName;
import com.sylavex.server.NepwebServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/** The Nepting client's refusals and look-ups: unknown merchant, refused amount, the server's transaction list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SylavexClientTest {
    /**
     * Callbacks arrive on the client's threads and reach the test through this queue. add throws
     * once ten answers are waiting unread.
     */
    private final BlockingQueue<Object> ends = new ArrayBlockingQueue<>(10);
    private NepwebServerStandIn server;
    private AllPosClient client;

    @Before
    public void start() throws Exception {
        server = NepwebServerStandIn.start("MERCHANT-1");
        client = new AllPosClient(new Callback(), Logger.getAnonymousLogger(), RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void stop() {
        client.shutdown();
        server.stop();
    }

    @Test
    public void unknownMerchantCannotLogIn() throws Exception {
        client.login(new LoginRequest("NOBODY", urls(), LoadBalancingAlgorithm.FIRST_ALIVE, null));
        LoginResponse response = (LoginResponse) next();
        assertEquals(GlobalStatus.ERROR, response.getGlobalStatus());
        // A merchant the server does not know fails with ERROR, not REFUSED. 7 is the extended
        // code the test pins for it.
        assertEquals(Integer.valueOf(7), response.getExtendedResultList().get(0));
    }

    @Test
    public void refusedAmountThenTransactionListFromTheServer() throws Exception {
        client.login(new LoginRequest("MERCHANT-1", urls(), LoadBalancingAlgorithm.FIRST_ALIVE, null));
        LoginResponse login = (LoginResponse) next();
        assertEquals(GlobalStatus.SUCCESS, login.getGlobalStatus());
        // Two decimals, so amounts are in cents: 990 is 9.90. 978 is the numeric code carried with
        // "EUR".
        Currency euro = new Currency("EUR", 2, 978);

        // A zero amount comes back REFUSED. Each transaction passes its own last argument, "1" and
        // then "2".
        client.startTransaction(new TransactionRequest(TransactionType.DEBIT, 0, euro, false, "1"));
        assertEquals(GlobalStatus.REFUSED, ((TransactionResponse) next()).getGlobalStatus());
        client.startTransaction(new TransactionRequest(TransactionType.DEBIT, 990, euro, false, "2"));
        assertEquals(GlobalStatus.SUCCESS, ((TransactionResponse) next()).getGlobalStatus());

        // The list request reuses the login's token, merchant and server address.
        client.getTransactionList(new GetDataRequest(urls(), LoadBalancingAlgorithm.FIRST_ALIVE, "MERCHANT-1", login.getToken(),
                ViewName.Transaction_View, null, null));
        GetDataResponse list = (GetDataResponse) next();
        assertEquals(GlobalStatus.SUCCESS, list.getGlobalStatus());
        // Only the accepted 990 transaction is listed. The refused zero one is not.
        assertEquals(1, list.getTransactionList().size());
        Transaction t = list.getTransactionList().get(0);
        assertEquals(990, t.getAmountInCents());
        assertEquals(978, t.getCurrency().getNumericalCode());
        assertEquals("Debit", t.getType());
    }

    private String[] urls() {
        return new String[]{server.url() + "/nepweb/trx?wsdl"};
    }

    /**
     * Waits up to 20 seconds for the next callback. A null means the client never answered, and
     * the test fails with "no answer".
     */
    private Object next() throws InterruptedException {
        Object end = ends.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", end);
        return end;
    }

    private final class Callback implements UIExtendedCallback {
        /**
         * Every UI request is answered with its own message.
         */
        public String postUIRequest(UIRequest uiRequest) { return uiRequest.getMessage(); }
        public void loginEnded(LoginResponse r) { ends.add(r); }
        /**
         * Terminal information and the local list count are not queued, so next() never returns
         * them.
         */
        public void getTerminalInformationEnded(TerminalInformation t) { }
        public void transactionEnded(TransactionResponse r) { ends.add(r); }
        public void fetchLocalTransactionListEnded(int count) { }
        public void getTransactionEnded(GetDataResponse r) { ends.add(r); }
        public void getTransactionListEnded(GetDataResponse r) { ends.add(r); }
        public void getReconciliationEnded(GetDataResponse r) { ends.add(r); }
        public void getReconciliationListEnded(GetDataResponse r) { ends.add(r); }
        public void sendNotificationEnded(SylavexResponse r) { ends.add(r); }
    }
}
