// Stand-in for a Glory cash recycler (its SOAP web service), a device that can't be had here: a small
// SOAP endpoint on this machine that keeps sessions, the exclusive occupation, an inventory in cents
// and the cash a customer inserts, and answers the requests the Glory driver sends.
package devices.glory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class GloryCashRecyclerStandIn {

    public static final String PATH = "/axis2/services/BrueBoxService";
    private static final String NS = "http://www.glory.co.jp/bruebox.xsd";
    /** Result codes of the device */
    static final int OK = 0, CANCEL = 1, OCCUPIED_BY_OTHER = 3, NOT_OCCUPIED = 5, CHANGE_SHORTAGE = 10, OCCUPIED_BY_ITSELF = 17;

    private final HttpServer server;
    private final Map<String, String> sessions = new HashMap<>();
    private String occupiedBy;
    private int nextSession = 1;
    /** Cash held by the recycler: face value in cents to pieces */
    private final TreeMap<Integer, Integer> inventory = new TreeMap<>();
    /** Cash inserted by the customer for the change or refill in progress */
    private final TreeMap<Integer, Integer> inserted = new TreeMap<>();
    private boolean cancelled;
    private boolean waitingForCash;
    /** Where the driver listens for the device's events, once it has registered */
    private Socket events;

    public GloryCashRecyclerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "glory-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** host:port to write in the driver's settings */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        closeEvents();
    }

    public synchronized void load(int faceValueCents, int pieces) {
        inventory.merge(faceValueCents, pieces, Integer::sum);
    }

    public synchronized int pieces(int faceValueCents) {
        return inventory.getOrDefault(faceValueCents, 0);
    }

    /** The customer (or the operator refilling) puts cash in the entrance */
    public synchronized void insert(int faceValueCents, int pieces) {
        inserted.merge(faceValueCents, pieces, Integer::sum);
        notifyAll();
    }

    /** True while a change waits for the customer's cash */
    public synchronized boolean isWaitingForCash() {
        return waitingForCash;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            Element request = body(in.readAllBytes());
            reply = envelope(answer(request));
        } catch (Exception e) {
            reply = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + e.getMessage() + "</faultstring></soapenv:Fault>");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Element request) throws InterruptedException {
        String name = local(request);
        String session = text(request, "SessionID");
        switch (name) {
            case "OpenRequest":
                synchronized (this) {
                    String id = "S" + nextSession++;
                    sessions.put(id, text(request, "User"));
                    return response("OpenResponse", OK, "<n:SessionID>" + id + "</n:SessionID>");
                }
            case "OccupyRequest":
                return response("OccupyResponse", occupy(session), "");
            case "ReleaseRequest":
                return response("ReleaseResponse", release(session), "");
            case "StatusRequest":
                return response("StatusResponse", OK, status());
            case "ChangeRequest":
                return change(session, Integer.parseInt(text(request, "Amount")));
            case "ChangeCancelRequest":
                synchronized (this) {
                    cancelled = true;
                    notifyAll();
                }
                return response("ChangeCancelResponse", OK, "");
            case "StartReplenishmentFromEntranceRequest":
                synchronized (this) {
                    if (!holds(session)) return response("StartReplenishmentFromEntranceResponse", NOT_OCCUPIED, "");
                    inserted.clear();
                    return response("StartReplenishmentFromEntranceResponse", OK, "");
                }
            case "EndReplenishmentFromEntranceRequest":
                synchronized (this) {
                    if (!holds(session)) return response("EndReplenishmentFromEntranceResponse", NOT_OCCUPIED, "");
                    String refilled = cash(1, inserted);
                    inserted.forEach((fv, n) -> inventory.merge(fv, n, Integer::sum));
                    inserted.clear();
                    sendInventory();
                    return response("EndReplenishmentFromEntranceResponse", OK, refilled);
                }
            case "CollectRequest":
                return collect(session, request);
            case "RegisterEventRequest":
                synchronized (this) {
                    int result = sessions.containsKey(session) ? OK : NOT_OCCUPIED;
                    if (result == OK) {
                        closeEvents();
                        try {
                            events = new Socket(text(request, "Url"), Integer.parseInt(text(request, "Port")));
                        } catch (IOException | NumberFormatException e) {
                            result = 99;
                        }
                    }
                    sendInventory();
                    return response("RegisterEventResponse", result, "");
                }
            case "UnRegisterEventRequest":
                synchronized (this) {
                    closeEvents();
                    return response("UnRegisterEventResponse", OK, "");
                }
            case "InventoryRequest":
                synchronized (this) {
                    return response("InventoryResponse", OK, cash(4, inventory));
                }
            default:
                // the other operations (events, time, covers, doors, denominations) only need the
                // session to be known
                String base = name.endsWith("Request") ? name.substring(0, name.length() - "Request".length()) : name;
                synchronized (this) {
                    return response(base + "Response", session.isEmpty() || sessions.containsKey(session) ? OK : NOT_OCCUPIED, "");
                }
        }
    }

    /** The inventory event: the pieces held per denomination, as the driver reads them */
    private void sendInventory() {
        if (events == null || events.isClosed()) return;
        StringBuilder xml = new StringBuilder("<InventoryResponse><Cash type=\"4\">");
        inventory.forEach((fv, n) -> xml.append("<Denomination cc=\"EUR\" fv=\"").append(fv).append("\" devid=\"").append(fv >= 500 ? 1 : 2)
                .append("\"><Piece>").append(n).append("</Piece><Status>").append(n == 0 ? 0 : 2).append("</Status></Denomination>"));
        xml.append("</Cash></InventoryResponse>");
        try {
            OutputStream out = events.getOutputStream();
            out.write(xml.toString().getBytes(StandardCharsets.US_ASCII));
            out.write(0);
            out.flush();
        } catch (IOException e) {
            closeEvents();
        }
    }

    private synchronized void closeEvents() {
        try {
            if (events != null) events.close();
        } catch (IOException ignored) {
            // already gone
        }
        events = null;
    }

    private synchronized int occupy(String session) {
        String user = sessions.get(session);
        if (occupiedBy == null) {
            occupiedBy = user;
            return OK;
        }
        return occupiedBy.equals(user) ? OCCUPIED_BY_ITSELF : OCCUPIED_BY_OTHER;
    }

    private synchronized int release(String session) {
        if (occupiedBy == null) return NOT_OCCUPIED;
        if (!occupiedBy.equals(sessions.get(session))) return OCCUPIED_BY_OTHER;
        occupiedBy = null;
        return OK;
    }

    private boolean holds(String session) {
        return occupiedBy != null && occupiedBy.equals(sessions.get(session));
    }

    private synchronized String status() {
        int state = waitingForCash ? 2000 : 1000;
        return "<n:Status><n:Code>" + state + "</n:Code><n:DevStatus n:devid=\"1\" n:val=\"0\" n:st=\"" + state
                + "\"/><n:DevStatus n:devid=\"2\" n:val=\"0\" n:st=\"" + state + "\"/></n:Status>";
    }

    /**
     * A positive amount waits for the customer's cash and gives the change back; a negative amount
     * dispenses that amount.
     */
    private synchronized String change(String session, int amount) throws InterruptedException {
        if (!holds(session)) return response("ChangeResponse", NOT_OCCUPIED, "");
        TreeMap<Integer, Integer> deposit = new TreeMap<>();
        int due = amount;
        if (amount > 0) {
            inserted.clear();
            cancelled = false;
            waitingForCash = true;
            while (!cancelled && total(inserted) < amount) {
                wait();
            }
            waitingForCash = false;
            deposit.putAll(inserted);
            inserted.clear();
            if (cancelled) {
                return response("ChangeResponse", CANCEL, "<n:Amount>" + amount + "</n:Amount>" + cash(1, deposit) + cash(2, deposit));
            }
            deposit.forEach((fv, n) -> inventory.merge(fv, n, Integer::sum));
            due = total(deposit) - amount;
        } else {
            due = -amount;
        }
        TreeMap<Integer, Integer> out = take(due);
        if (out == null) {
            // the change can't be made: the customer's cash is given back
            deposit.forEach((fv, n) -> inventory.merge(fv, -n, Integer::sum));
            return response("ChangeResponse", CHANGE_SHORTAGE, "<n:Amount>" + amount + "</n:Amount>" + cash(1, deposit) + cash(2, deposit));
        }
        sendInventory();
        return response("ChangeResponse", OK, "<n:Amount>" + amount + "</n:Amount>" + cash(1, deposit) + cash(2, out));
    }

    /** Keeps the pieces asked for of each listed denomination and takes out the rest */
    private synchronized String collect(String session, Element request) {
        if (!holds(session)) return response("CollectResponse", NOT_OCCUPIED, "");
        TreeMap<Integer, Integer> collected = new TreeMap<>();
        for (Element cash : children(request, "Cash")) {
            for (Element denomination : children(cash, "Denomination")) {
                int fv = Integer.parseInt(attribute(denomination, "fv"));
                int keep = Integer.parseInt(text(denomination, "Piece"));
                int out = Math.max(0, pieces(fv) - keep);
                if (out > 0) {
                    collected.put(fv, out);
                    inventory.merge(fv, -out, Integer::sum);
                }
            }
        }
        sendInventory();
        return response("CollectResponse", OK, cash(2, collected));
    }

    /** Greedy pick of the amount from the inventory, or null when it can't be made exactly */
    private TreeMap<Integer, Integer> take(int amount) {
        TreeMap<Integer, Integer> out = new TreeMap<>();
        int rest = amount;
        for (int fv : inventory.descendingKeySet()) {
            int n = Math.min(rest / fv, inventory.get(fv));
            if (n > 0) {
                out.put(fv, n);
                rest -= n * fv;
            }
        }
        if (rest != 0) return null;
        out.forEach((fv, n) -> inventory.merge(fv, -n, Integer::sum));
        return out;
    }

    private static int total(Map<Integer, Integer> cash) {
        int total = 0;
        for (Map.Entry<Integer, Integer> e : cash.entrySet()) total += e.getKey() * e.getValue();
        return total;
    }

    private static String cash(int type, Map<Integer, Integer> cash) {
        StringBuilder xml = new StringBuilder("<n:Cash n:type=\"" + type + "\">");
        cash.forEach((fv, n) -> xml.append("<n:Denomination n:cc=\"EUR\" n:fv=\"").append(fv).append("\" n:devid=\"")
                .append(fv >= 500 ? 1 : 2).append("\"><n:Piece>").append(n).append("</n:Piece><n:Status>0</n:Status></n:Denomination>"));
        return xml.append("</n:Cash>").toString();
    }

    private static String response(String name, int result, String content) {
        return "<n:" + name + " xmlns:n=\"" + NS + "\" n:result=\"" + result + "\">" + content + "</n:" + name + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static Element body(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Element body = children(document.getDocumentElement(), "Body").get(0);
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IOException("empty body");
    }

    private static List<Element> children(Element element, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(local(n))) result.add((Element) n);
        }
        return result;
    }

    private static String text(Element element, String name) {
        List<Element> found = children(element, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static String attribute(Element element, String name) {
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attr = element.getAttributes().item(i);
            if (name.equals(local(attr))) return attr.getNodeValue();
        }
        return "";
    }

    private static String local(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
