// Stand-in for the PayBridge box (a device: the card terminal bridge that PayBridgeManager reaches
// over HTTPS at the configured address and port). It serves, with a self-signed certificate:
//   POST /payment {"amount": cents, "document": ...}: approves a positive amount, answering
//        {"code": 0, "response": {"payments": [{"amount": "<cents>", "customer_ticket", "merchant_ticket"}]}},
//        and refuses any other with {"code": -1, "message": ...};
//   POST /nfc: the number of the card held on the reader ({"code": 0, "response": number}), or
//        {"code": -2} when none is;
//   POST /print {"data": hex}: prints the bytes ({"code": 0}), or {"code": -3} for data that is not hex.
package com.velrelin.paybridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public class PayBridgeStandIn implements AutoCloseable {

    private final HttpsServer server;
    private final List<byte[]> printed = new ArrayList<>();
    private volatile String cardOnReader = null;
    private int ticket = 0;

    /** @param port the port to listen on, 0 for any free one */
    public PayBridgeStandIn(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/payment", exchange -> handle(exchange));
        server.createContext("/nfc", exchange -> handle(exchange));
        server.createContext("/print", exchange -> handle(exchange));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Places a card on the reader (null: takes it away). */
    public void holdCard(String number) {
        cardOnReader = number;
    }

    public synchronized List<byte[]> printed() {
        return new ArrayList<>(printed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = body(exchange);
            answer(exchange, path.equals("/payment") ? payment(request) : path.equals("/nfc") ? nfc() : print(request));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized JSONObject payment(JSONObject request) throws JSONException {
        long amount = request.optLong("amount", 0);
        if (amount <= 0) {
            return new JSONObject().put("code", -1).put("message", "Montant refusé");
        }
        ticket++;
        JSONObject payment = new JSONObject().put("amount", String.valueOf(amount))
                .put("customer_ticket", "CARTE BANCAIRE\nTicket " + ticket + "\n" + amount / 100 + "," + String.format("%02d", amount % 100) + " EUR")
                .put("merchant_ticket", "Ticket commerçant " + ticket);
        return new JSONObject().put("code", 0).put("response", new JSONObject().put("payments", new JSONArray().put(payment)));
    }

    private JSONObject nfc() throws JSONException {
        String card = cardOnReader;
        return card == null ? new JSONObject().put("code", -2) : new JSONObject().put("code", 0).put("response", card);
    }

    private synchronized JSONObject print(JSONObject request) throws JSONException {
        String hex = request.optString("data", "");
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return new JSONObject().put("code", -3);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        printed.add(bytes);
        return new JSONObject().put("code", 0);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = out.toString("UTF-8");
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("deprecation")
    private static SSLContext selfSigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=paybridge");
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(name);
        certificate.setSubjectDN(name);
        certificate.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificate.setPublicKey(pair.getPublic());
        certificate.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate cert = certificate.generate(pair.getPrivate());
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setKeyEntry("paybridge", pair.getPrivate(), new char[0], new X509Certificate[]{cert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
