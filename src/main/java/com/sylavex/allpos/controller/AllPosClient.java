package com.sylavex.allpos.controller;

import android.content.Context;

import com.pax.dal.IComm;
import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.UartParam;
import com.pax.neptunelite.api.NeptuneLiteUser;
import com.sylavex.Credentials;
import com.sylavex.Message2;
import com.sylavex.MessageProxy;
import com.sylavex.NepwebClient;
import com.sylavex.NspProtocol;
import com.sylavex.TransactionContext;
import com.sylavex.UartMessageSource;
import com.sylavex.XpdeRequestFactory;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Nepting client of a point of sale wired to its payment terminal (the PIN pad on the PAX serial port).
 * The login is made with the server directly; a transaction or a message is a PosRequest to the terminal,
 * which calls the server through the proxy (SrvRequest), may ask the point of sale to show something
 * (EftRequest) and ends with a PosResponse. Requests run one at a time on a worker thread.
 */
public class AllPosClient extends NepClientExtended {
    private static final long TRANSACTION_TIMEOUT = 180000;
    private static final String SETTINGS = "115200,8,n,1";

    public final UICallback callback;
    private final Logger log;
    private final boolean secure;
    private final IComm comm;
    private final MessageProxy proxy;
    private final Thread worker;
    private volatile boolean running = true;
    private volatile boolean aborted;
    private int messageId;

    public AllPosClient(UICallback callback, Logger log, Context context, boolean secure) throws Exception {
        this.callback = callback;
        this.uiCallback = callback;
        this.extendedCallback = callback instanceof UIExtendedCallback ? (UIExtendedCallback) callback : null;
        this.context = context;
        this.log = log;
        this.secure = secure;
        UartParam param = new UartParam();
        param.setPort(EUartPort.PINPAD);
        param.setAttr(SETTINGS);
        comm = NeptuneLiteUser.getInstance().getDal(context).getCommManager().getUartComm(param);
        comm.connect();
        proxy = new MessageProxy(new UartMessageSource(comm), secure);
        NspProtocol.allPosClient = this;
        worker = new Thread(this::work, "allpos-client");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public synchronized void login(LoginRequest request) {
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized void startTransaction(TransactionRequest request) {
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized void startUIRequest(UIRequest request) {
        pendingRequests.add(request);
        notify();
    }

    /** Stops waiting for the transaction in progress, which ends as an error. */
    public void abort() {
        aborted = true;
    }

    public void shutdown() {
        synchronized (this) {
            running = false;
            notify();
        }
        proxy.shutdown();
        try {
            comm.disconnect();
        } catch (Exception e) {
            log.warning("shutdown(): " + e);
        }
        if (NspProtocol.allPosClient == this) NspProtocol.allPosClient = null;
    }

    @Override
    public void close() {
        shutdown();
    }

    private void work() {
        while (true) {
            SylavexRequest next;
            synchronized (this) {
                while (running && pendingRequests.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) return;
                next = pendingRequests.remove(0);
            }
            aborted = false;
            try {
                if (next instanceof LoginRequest) processLogin((LoginRequest) next);
                else if (next instanceof TransactionRequest) processTransaction((TransactionRequest) next);
                else if (next instanceof UIRequest) processDisplay((UIRequest) next);
                else if (next instanceof GetDataRequest) processGetRequest((GetDataRequest) next, password(), permanentToken());
                else if (next instanceof NotificationRequest) processNotificationRequest2((NotificationRequest) next, password(), permanentToken());
            } catch (RuntimeException e) {
                log.severe("work(): " + e);
                if (next instanceof TransactionRequest) uiCallback.transactionEnded(buildErrorResponse(108));
            }
        }
    }

    private void processLogin(LoginRequest request) {
        String[] urls = request.getNepwebUrlList();
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].isEmpty()) {
            uiCallback.loginEnded(loginError(7));
            return;
        }
        NepwebClient client = new NepwebClient(urls, request.getLoadBalancingAlgorithm().code, context, secure);
        client.credentials = new Credentials(request.getUsername(), request.getPassword(), request.getToken(), null, null, null);
        uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Authentification serveur Monétique...", MessageCode.SYLAVEX_SERVER_AUTHENTICATION));
        try {
            XPDEResponse response = client.sendRequest(XpdeRequestFactory.buildLoginRequest(client.credentials));
            String status = XpdeRequestFactory.getGlobalStatus(response);
            if (ResultEnumeration.SUCCESS.value.equals(status)) {
                TransactionData data = response.responseBody.transactionDataList.get(0);
                client.credentials.setToken(data.user.token);
                for (Property property : data.user.propertyList) {
                    if ("terminalId".equals(property.key)) client.credentials.setTerminalId(property.value);
                }
                nepWebClient = client;
            }
            uiCallback.loginEnded(new LoginResponse(status, XpdeRequestFactory.getExtendedResultList(response),
                    client.credentials.getToken(), client.credentials.getTerminalId(), null, -1, null, null, -1, null));
        } catch (Exception e) {
            log.severe("login(): " + e);
            uiCallback.loginEnded(loginError(108));
        }
    }

    private void processTransaction(TransactionRequest request) {
        if (nepWebClient == null) {
            uiCallback.transactionEnded(buildErrorResponse(12));
            return;
        }
        TransactionContext txContext = new TransactionContext(request.getTransactionType().code, request.getAmount(),
                request.getCurrency().getFraction(), request.getCurrency().getAlphaCode(),
                request.getCurrency().getNumericalCode(), request.getMerchantTransactionId(),
                request.getRefMerchantTransactionId(), request.requestOptions, request.getPrivateData(), request.getLastDueDate());
        Message2 posRequest = posRequest(XpdeRequestFactory.getMessageType(txContext.messageTypeIndex - 1));
        posRequest.setValue("AMOUNT", Long.toString(txContext.amount));
        posRequest.setValue("CURRENCY_CODE", Integer.toString(txContext.getCurrencyCode()));
        posRequest.setValue("CURRENCY_FRACTION", Integer.toString(txContext.currencyFraction));
        posRequest.setValue("CURRENCY_ALPHA", txContext.currencyAlpha);
        posRequest.setValue("MERCHANT_TRS_ID", txContext.merchantTransactionId);
        posRequest.setValue("MERCHANT_PRIVATE_DATA", txContext.privateData);
        posRequest.setValue("PRINT_MERCHANT_TICKET", request.isPrintAcceptedMerchantTicket() ? "1" : "0");
        Message2 response = exchange(posRequest, TRANSACTION_TIMEOUT);
        if (response == null) {
            uiCallback.transactionEnded(buildErrorResponse(aborted ? 3 : 4));
            return;
        }
        String status = response.getValue("GLOBAL_STATUS");
        txContext.globalStatus = "1".equals(status) ? ResultEnumeration.SUCCESS.value
                : "2".equals(status) ? ResultEnumeration.REFUSED.value : ResultEnumeration.ERROR.value;
        List<Integer> extended = new ArrayList<>();
        if (response.getValue("EXTENDED_RESULT") != null) extended.add(Integer.parseInt(response.getValue("EXTENDED_RESULT")));
        txContext.setExtendedResultList(extended);
        txContext.customerTicket = response.getValue("HOLDER_TICKET");
        txContext.merchantTicket = response.getValue("MERCHANT_TICKET");
        txContext.maskedPan = response.getValue("MASKED_PAN");
        txContext.transactionDateTime = response.getValue("TRANSACTION_DATE_TIME");
        if (response.getValue("POS_FINAL_AMOUNT") != null) txContext.amount = Long.parseLong(response.getValue("POS_FINAL_AMOUNT"));
        uiCallback.transactionEnded(buildTransactionResponse(txContext));
    }

    private void processDisplay(UIRequest request) {
        Message2 display = posRequest("Display");
        display.setValue("TEXT", request.getMessage());
        display.setValue("TIMEOUT", Long.toString(request.getTimeoutMs()));
        exchange(display, request.getTimeoutMs() + 5000);
    }

    private Message2 posRequest(String type) {
        Message2 m = new Message2();
        m.setValue("MESSAGE_NAME", "PosRequest");
        m.setValue("MESSAGE_TYPE", type);
        m.setValue("MESSAGE_ID", Integer.toString(++messageId));
        if (nepWebClient != null) {
            m.setValue("WEB_SERVICE_URL", nepWebClient.getUrl());
            m.setValue("MERCHANT_CODE", nepWebClient.credentials.getUsername());
            m.setValue("TOKEN", nepWebClient.credentials.getToken());
        }
        return m;
    }

    /**
     * Sends a request to the terminal and waits for its PosResponse, showing what the terminal asks meanwhile.
     * @return the response, or null when the terminal did not take the request, on timeout or abort
     */
    private Message2 exchange(Message2 request, long timeoutMs) {
        if (proxy.send3(request) <= 0) return null;
        long end = System.currentTimeMillis() + timeoutMs;
        while (!aborted && System.currentTimeMillis() < end) {
            Message2 in = new Message2();
            if (proxy.receive(in, 200) == 0) continue;
            String name = in.getValue("MESSAGE_NAME");
            if ("PosResponse".equals(name) && request.getValue("MESSAGE_ID").equals(in.getValue("MESSAGE_ID"))) return in;
            if ("EftRequest".equals(name)) answer(in);
        }
        return null;
    }

    /** Shows what the terminal asks; a question's answer goes back in an EftResponse. */
    private void answer(Message2 eftRequest) {
        String text = eftRequest.getValue("TEXT");
        if (!"Question".equals(eftRequest.getValue("MESSAGE_TYPE"))) {
            uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, text, MessageCode.UNKNOWN));
            return;
        }
        List<String> labels = new ArrayList<>();
        for (String label; (label = eftRequest.getValue("LABEL", labels.size())) != null; ) labels.add(label);
        String timeout = eftRequest.getValue("TIMEOUT");
        String answer = uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION, text,
                timeout == null ? 30000 : Long.parseLong(timeout), false, labels.toArray(new String[0]), MessageCode.UNKNOWN));
        Message2 reply = new Message2();
        reply.setValue("MESSAGE_NAME", "EftResponse");
        reply.setValue("MESSAGE_TYPE", "Question");
        reply.setValue("MESSAGE_ID", eftRequest.getValue("MESSAGE_ID"));
        reply.setValue("ANSWER", answer);
        proxy.send3(reply);
    }

    private String password() {
        return nepWebClient == null ? null : nepWebClient.credentials.getPassword();
    }

    private String permanentToken() {
        return nepWebClient == null ? null : nepWebClient.credentials.getPermanentToken();
    }

    private static LoginResponse loginError(int code) {
        List<Integer> extended = new ArrayList<>(1);
        extended.add(code);
        return new LoginResponse(ResultEnumeration.ERROR.value, extended, null, null, null, -1, null, null, -1, null);
    }
}
