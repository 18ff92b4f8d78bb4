// Stand-in for the payment PIN pad wired to the PAX terminal's serial port (a device). It speaks the NSP link
// of the app: acknowledges each PosRequest, shows Display texts, and for a transaction asks the point of sale to
// show a message, has the Nepting server authorize the amount through the point of sale's proxy (SrvRequest
// CallWS), then answers with the result and the tickets the server made.
package com.pax.neptunelite.api;

import com.pax.dal.IComm;
import com.sylavex.Crc16;
import com.sylavex.Message2;
import com.sylavex.MessageSource;
import com.sylavex.NspProtocol;
import com.sylavex.TlvEntry;
import com.sylavex.TlvList;
import com.sylavex.UartMessageSource;
import com.sylavex.XpdeXml;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class PinpadStandIn implements Runnable {
    /** Text last shown on the PIN pad's screen. */
    public static volatile String display = "";

    private final MessageSource source;
    private final NspProtocol link;

    private PinpadStandIn(IComm side) {
        source = new UartMessageSource(side);
        link = new NspProtocol(source);
    }

    static void attach(IComm side) {
        Thread thread = new Thread(new PinpadStandIn(side), "pinpad-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            Message2 request = receive(60000);
            if (request != null && "PosRequest".equals(request.getValue("MESSAGE_NAME"))) handle(request);
        }
    }

    private void handle(Message2 request) {
        String type = request.getValue("MESSAGE_TYPE");
        Message2 status = message("PosStatus", type, request.getValue("MESSAGE_ID"));
        status.setValue("GLOBAL_STATUS", "1");
        send(status);
        Message2 response = message("PosResponse", type, request.getValue("MESSAGE_ID"));
        if ("Display".equals(type)) {
            response.setValue("GLOBAL_STATUS", "1");
        } else if (request.getValue("AMOUNT") != null && request.getValue("WEB_SERVICE_URL") != null) {
            authorize(request, response);
        } else {
            response.setValue("GLOBAL_STATUS", "4");
        }
        send(response); // acknowledged later by a PosStatus, which run() passes over
        if ("Display".equals(type)) display = request.getValue("TEXT");
    }

    private void authorize(Message2 request, Message2 response) {
        Message2 show = message("EftRequest", "Message", "1");
        show.setValue("TEXT", "PRESENTEZ CARTE");
        send(show);

        XPDERequest xpde = new XPDERequest();
        xpde.messageHeader = new MessageHeader();
        xpde.messageHeader.messageType = request.getValue("MESSAGE_TYPE");
        xpde.messageHeader.subMessageType = "Authorization";
        xpde.messageHeader.merchantIdentifier = request.getValue("MERCHANT_CODE");
        TransactionData data = new TransactionData();
        data.transactionAmount = new AmountData();
        data.transactionAmount.amount = new BigDecimal(request.getValue("AMOUNT"));
        data.transactionAmount.currencyFraction = new BigDecimal(request.getValue("CURRENCY_FRACTION"));
        data.transactionAmount.currencyAlpha = request.getValue("CURRENCY_ALPHA");
        data.customer = new Customer();
        data.customer.meanOfPaymentList = new ArrayList<>();
        // No card is read, so every payment goes out as a chip CB card, while a real PIN pad reads
        // the card presented.
        MeanOfPayment card = new MeanOfPayment();
        card.type = "CB";
        card.entryMode = "ENTRY_MODE_ICC";
        data.customer.meanOfPaymentList.add(card);
        data.user = new User();
        data.user.uid = request.getValue("MERCHANT_CODE");
        data.user.token = request.getValue("TOKEN");
        xpde.requestBody = new RequestBody();
        xpde.requestBody.transactionDataList = new ArrayList<>();
        xpde.requestBody.transactionDataList.add(data);

        try {
            Message2 call = message("SrvRequest", "CallWS", "2");
            call.setValue("WEB_SERVICE_URL", request.getValue("WEB_SERVICE_URL"));
            call.setValue("TIMEOUT", "30000");
            call.setValue("DATA", new String(XpdeXml.write(xpde).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            send(call);
            Message2 reply = receive(35000);
            if (reply == null || !"1".equals(reply.getValue("GLOBAL_STATUS"))) {
                response.setValue("GLOBAL_STATUS", "4");
                return;
            }
            String xml = new String(reply.getValue("DATA").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            XPDEResponse answer = XpdeXml.read(XPDEResponse.class, xml);
            String result = answer.responseBody.globalStatus.result;
            response.setValue("GLOBAL_STATUS", "Success".equals(result) ? "1" : "Refused".equals(result) ? "2" : "4");
            if (answer.responseBody.globalStatus.extendedResultList != null && !answer.responseBody.globalStatus.extendedResultList.isEmpty()) {
                response.setValue("EXTENDED_RESULT", answer.responseBody.globalStatus.extendedResultList.get(0).toString());
            }
            if ("Success".equals(result)) response.setValue("POS_FINAL_AMOUNT", request.getValue("AMOUNT"));
            if (answer.responseBody.transactionDataList != null) {
                for (TlvEntry tag : new TlvList(answer.responseBody.transactionDataList.get(0).appTags)) {
                    if (tag.tag == 0xDFE317) response.setValue("HOLDER_TICKET", new String(Crc16.decode(new String(tag.value))));
                    if (tag.tag == 0xDFE318) response.setValue("MERCHANT_TICKET", new String(Crc16.decode(new String(tag.value))));
                }
            }
        } catch (Exception e) {
            response.setValue("GLOBAL_STATUS", "4");
        }
    }

    private static Message2 message(String name, String type, String id) {
        Message2 m = new Message2();
        m.setValue("MESSAGE_NAME", name);
        m.setValue("MESSAGE_TYPE", type);
        m.setValue("MESSAGE_ID", id);
        return m;
    }

    private void send(Message2 message) {
        link.send2(message.content.getBytes(StandardCharsets.ISO_8859_1));
    }

    private Message2 receive(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (!source.isDataAvailable(50)) continue;
            byte[] raw = link.recv2(1500);
            if (raw == null) continue;
            Message2 m = new Message2();
            m.content = new String(raw, StandardCharsets.ISO_8859_1);
            return m;
        }
        return null;
    }
}
