// Stand-in for a CCV payment terminal that speaks OPI (the card terminal is a device): a local
// TCP peer for FlowManager. Frames are a 4-byte big-endian length and UTF-8 XML.
// Card service requests arrive on the card port: the terminal prints the customer ticket through
// a device request on the POS's device port, then answers with the card service response.
// Service requests (transmission, status, activation, ...) arrive on the service port.
// Some of these ports are fixed by the POS code, so one terminal at a time runs on this machine:
// a new one waits until the one before is closed (a lock file in the temporary folder).
package GALTADEX.OPI.terminal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpiTerminal implements AutoCloseable {

    private static final String NS = "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\"";

    private final FileChannel lockFile;
    private final FileLock lock;
    private final ServerSocket cardServer;
    private final ServerSocket serviceServer;
    /** Amounts of the payments (negative: refunds) approved since the last transmission. */
    private final List<String> batch = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private int stan = 0;
    private volatile boolean running = true;

    /**
     * @param cardPort          port of the card service channel (the POS's configured port; 0: any free port)
     * @param servicePort       port of the service channel
     * @param cardDevicePort    port where the POS listens for device requests during card flows
     * @param serviceDevicePort port where the POS listens for device requests during service flows
     */
    public OpiTerminal(int cardPort, int servicePort, int cardDevicePort, int serviceDevicePort) throws IOException {
        lockFile = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "opi-terminal.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lock = lockFile.lock();
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            cardServer = new ServerSocket(cardPort, 5, local);
            serviceServer = new ServerSocket(servicePort, 5, local);
        } catch (IOException e) {
            lock.release();
            lockFile.close();
            throw e;
        }
        start(cardServer, cardDevicePort);
        start(serviceServer, serviceDevicePort);
    }

    public int getCardPort() {
        return cardServer.getLocalPort();
    }

    /** The root element names and request types received so far, e.g. "CardServiceRequest/CardPayment". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void start(ServerSocket server, int devicePort) {
        Thread t = new Thread(() -> {
            while (running) {
                try (Socket s = server.accept()) {
                    serve(s, devicePort);
                } catch (Exception e) {
                    // connection ended
                }
            }
        }, "opi-terminal-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, int devicePort) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            Element request = parse(readFrame(in));
            String type = request.getAttribute("RequestType");
            synchronized (this) {
                received.add(request.getNodeName() + "/" + type);
            }
            String answer = request.getNodeName().equals("CardServiceRequest")
                    ? cardService(request, s.getInetAddress(), devicePort)
                    : service(request, s.getInetAddress(), devicePort);
            writeFrame(out, answer);
        }
    }

    private String cardService(Element request, InetAddress pos, int devicePort) throws Exception {
        String type = request.getAttribute("RequestType");
        Element total = child(request, "TotalAmount");
        String currency = total == null ? "" : total.getAttribute("Currency");
        String amount = total == null ? "0.00" : total.getTextContent().trim();
        String result = "Success";
        String approval = "";
        if (type.equals("CardPayment") || type.equals("PaymentRefund")) {
            if (Double.parseDouble(amount) <= 0) {
                result = "Failure";
            } else {
                approval = String.format("%06d", ++stan);
                synchronized (this) {
                    batch.add(type.equals("PaymentRefund") ? "-" + amount : amount);
                }
                String ticket = "<TextLine>" + (type.equals("CardPayment") ? "DEBIT" : "CREDIT") + "</TextLine>"
                        + "<TextLine>" + amount + " " + currency + "</TextLine>"
                        + "<TextLine>AUTO " + approval + "</TextLine>";
                if (!printOnPos(pos, devicePort, request.getAttribute("WorkstationID"), ticket)) result = "Failure";
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<CardServiceResponse WorkstationID=\"" + request.getAttribute("WorkstationID")
                + "\" RequestID=\"" + request.getAttribute("RequestID") + "\" RequestType=\"" + type + "\" OverallResult=\"" + result
                + "\" " + NS + ">\r\n  <Terminal TerminalID=\"12345678\" STAN=\"" + stan + "\"/>\r\n  <Tender LanguageCode=\"fr\">\r\n"
                + "    <TotalAmount Currency=\"" + currency + "\">" + amount + "</TotalAmount>\r\n"
                + "    <Authorisation ApprovalCode=\"" + approval + "\" TrxReferenceNumber=\"" + stan + "\"/>\r\n  </Tender>\r\n</CardServiceResponse>\r\n";
    }

    private String service(Element request, InetAddress pos, int devicePort) throws Exception {
        String type = request.getAttribute("RequestType");
        String result = "Success";
        String terminal = "";
        if (type.equals("TransmitTrx")) {
            double sum = 0;
            synchronized (this) {
                for (String a : batch) sum += Double.parseDouble(a);
                batch.clear();
            }
            if (!printOnPos(pos, devicePort, request.getAttribute("WorkstationID"),
                    "<TextLine>TOTAL " + String.format(java.util.Locale.ROOT, "%.2f", sum) + "</TextLine>")) result = "Failure";
        } else if (type.equals("GetStatus")) {
            terminal = "  <Terminal TerminalStatus=\"Idle\" TerminalSubStatus=\"Ok\"/>\r\n";
        } else if (!type.equals("StartMenu") && !type.equals("AbortRequest")) {
            result = "ValidationError";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + request.getAttribute("WorkstationID")
                + "\" RequestID=\"" + request.getAttribute("RequestID") + "\" RequestType=\"" + type + "\" OverallResult=\"" + result
                + "\" " + NS + ">\r\n" + terminal + "</ServiceResponse>\r\n";
    }

    /** Sends a printer device request to the POS and tells whether it answered Success. */
    private boolean printOnPos(InetAddress pos, int devicePort, String workstation, String lines) throws Exception {
        try (Socket device = new Socket(pos, devicePort)) {
            writeFrame(new DataOutputStream(device.getOutputStream()), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DeviceRequest WorkstationID=\""
                    + workstation + "\" RequestID=\"" + (1000 + stan) + "\" RequestType=\"Output\" " + NS + ">\r\n"
                    + "  <Output OutDeviceTarget=\"Printer\">" + lines + "</Output>\r\n</DeviceRequest>\r\n");
            Element response = parse(readFrame(new DataInputStream(device.getInputStream())));
            return "Success".equals(response.getAttribute("OverallResult"));
        }
    }

    private static String readFrame(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static void writeFrame(DataOutputStream out, String xml) throws IOException {
        byte[] data = xml.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    @Override
    public void close() throws IOException {
        running = false;
        cardServer.close();
        serviceServer.close();
        lock.release();
        lockFile.close();
    }
}
