// Stand-in for the Nepting payment server (nepweb), an outside server: an HTTP server on 127.0.0.1 that answers
// the XPDE requests of the client and of the terminal. It logs in the merchants it knows, authorizes card
// transactions of logged-in merchants (refusing an empty amount) with tickets made from the request, keeps a
// journal of what it accepted and lists it on a GetData request.
package com.sylavex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sylavex.Crc16;
import com.sylavex.TlvList;
import com.sylavex.XpdeXml;
import com.sylavex.common.nepsa.xml.simplexml.xpde.GlobalStatusType;
import com.sylavex.common.nepsa.xml.simplexml.xpde.GetDataResponse;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowSet;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NepwebServerStandIn {
    private final HttpServer http;
    private final Set<String> merchants;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Transactions accepted: merchant, type, amount, currency, authorization number. */
    public final List<String[]> journal = new ArrayList<>();
    private int authorizations;

    private NepwebServerStandIn(String... merchants) throws IOException {
        this.merchants = new HashSet<>(Arrays.asList(merchants));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that knows these merchant codes. */
    public static NepwebServerStandIn start(String... merchants) throws IOException {
        return new NepwebServerStandIn(merchants);
    }

    /** scheme://host:port of the server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            XPDERequest request = XpdeXml.read(XPDERequest.class, body.toString("UTF-8"));
            reply = XpdeXml.write(answer(request)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized XPDEResponse answer(XPDERequest request) {
        String type = request.messageHeader.messageType;
        TransactionData data = request.requestBody.transactionDataList.get(0);
        String merchant = sessions.get(data.user == null || data.user.token == null ? "" : data.user.token);
        if ("Login".equals(type)) {
            if (!merchants.contains(request.messageHeader.merchantIdentifier)) return status("Error", 7);
            String token = UUID.randomUUID().toString();
            sessions.put(token, request.messageHeader.merchantIdentifier);
            XPDEResponse response = status("Success", -1);
            TransactionData out = new TransactionData();
            out.user = new User();
            out.user.uid = request.messageHeader.merchantIdentifier;
            out.user.token = token;
            out.user.propertyList = new ArrayList<>();
            Property terminal = new Property();
            terminal.key = "terminalId";
            terminal.value = String.format("T%07d", sessions.size());
            out.user.propertyList.add(terminal);
            response.responseBody.transactionDataList = new ArrayList<>();
            response.responseBody.transactionDataList.add(out);
            return response;
        }
        if (merchant == null) return status("Error", 12);
        if ("GetData".equals(type)) return journalOf(merchant);
        if (!Arrays.asList("Debit", "Refund", "Cancellation").contains(type) || data.transactionAmount == null) {
            return status("Error", 108);
        }
        BigDecimal amount = data.transactionAmount.amount;
        if (amount == null || amount.signum() <= 0) return status("Refused", 5);
        String authorization = String.format("%06d", ++authorizations);
        String shown = amount.movePointLeft(data.transactionAmount.currencyFraction.intValue()).toPlainString()
                + " " + data.transactionAmount.currencyAlpha;
        journal.add(new String[]{merchant, type, amount.toPlainString(), data.transactionAmount.currencyAlpha, authorization});
        TlvList tags = new TlvList();
        tags.addLong(0xDFE219, 1);
        tags.addAsciiString(0xDFE302, Crc16.encode(authorization.getBytes(StandardCharsets.ISO_8859_1)));
        tags.addAsciiString(0xDFE317, Crc16.encode(ticket("CLIENT", merchant, type, shown, authorization)));
        tags.addAsciiString(0xDFE318, Crc16.encode(ticket("COMMERCANT", merchant, type, shown, authorization)));
        XPDEResponse response = status("Success", -1);
        TransactionData out = new TransactionData();
        out.appTags = tags.toString();
        response.responseBody.transactionDataList = new ArrayList<>();
        response.responseBody.transactionDataList.add(out);
        return response;
    }

    private XPDEResponse journalOf(String merchant) {
        XPDEResponse response = status("Success", -1);
        response.responseBody.getDataResponse = new GetDataResponse();
        response.responseBody.getDataResponse.body = new RowSet();
        response.responseBody.getDataResponse.body.rowList = new ArrayList<>();
        for (String[] t : journal) {
            if (!t[0].equals(merchant)) continue;
            Row row = new Row();
            row.fieldList = new ArrayList<>();
            row.fieldList.add(field("merchantTransactionIdentifier", t[4]));
            row.fieldList.add(field("transactionType", t[1]));
            row.fieldList.add(field("transactionAmount", t[2]));
            row.fieldList.add(field("transactionCurrencyAlpha", t[3]));
            response.responseBody.getDataResponse.body.rowList.add(row);
        }
        return response;
    }

    private static RowField field(String id, String value) {
        RowField field = new RowField();
        field.id = id;
        field.val = value;
        return field;
    }

    private static byte[] ticket(String copy, String merchant, String type, String amount, String authorization) {
        return ("TICKET " + copy + "\nCOMMERCANT " + merchant + "\n" + type.toUpperCase() + "\nMONTANT " + amount
                + "\nAUTORISATION " + authorization + "\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static XPDEResponse status(String result, int extendedResult) {
        XPDEResponse response = new XPDEResponse();
        response.responseBody = new ResponseBody();
        response.responseBody.globalStatus = new GlobalStatusType();
        response.responseBody.globalStatus.result = result;
        response.responseBody.globalStatus.extendedResultList = new ArrayList<>();
        if (extendedResult >= 0) response.responseBody.globalStatus.extendedResultList.add(extendedResult);
        return response;
    }
}
