/*
 * Runs a TCP listener on port 9999, bound to the address from Tools.getIpAddreessLocal, on its own
 * thread, and splits the incoming byte stream into messages ended by a zero byte. Each complete
 * message is logged, then parsed as XML, and the first known start tag picks an event class that
 * gets the parser and the service callback. A CounterTimeServerSocket runs on a second thread
 * started once a client connects: every successful read calls setAlive on it, and when it reports
 * a disconnection through isDeconnected the service callback is told. stop ends the read loop,
 * stops the counter thread and closes the listening socket.
 */
package com.solvovex.glory.tcpserver;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import com.solvovex.glory.Tools;
import com.solvovex.glory.event.EventStatusResponse;
import com.solvovex.glory.event.GloryCashierEvent;
import com.solvovex.glory.event.IncompleteTransaction;
import com.solvovex.glory.event.InventoryResponse;
import com.solvovex.glory.event.StatusChangeEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TcpServer  implements CounterTimeServerSocket.InterfaceIsDeconnected  {
    private String TAG = TcpServer.class.getSimpleName();

    private ServiceCallback serviceCallback;
    private SpeakServer        speakServer;
    private Thread             thread;
    private final int port = 9999;
    /**
     * Shared by the outer class and SpeakServer: SpeakServer wraps it in a thread and marks it
     * alive on each read, and it reports back through isDeconnected.
     */
    private CounterTimeServerSocket counterTimeServerSocket;

    public TcpServer(ServiceCallback serviceCallback) {
        try {
            this.serviceCallback = serviceCallback;
            // Must be created before SpeakServer, because the SpeakServer constructor wraps this
            // object in a thread and would otherwise get null.
            counterTimeServerSocket=new CounterTimeServerSocket(25000, this);
            speakServer=new SpeakServer(InetAddress.getByName(Tools.getIpAddreessLocal()));
            thread=new Thread(speakServer);
            thread.start();
        } catch (UnknownHostException ue) {
            ue.printStackTrace();
            // With no server, getResponse returns null and stop does nothing.
            speakServer=null;
        }
    }

    public String getResponse() {
        if(null!=speakServer) {
            return speakServer.response.toString();
        } else {
            return null;
        }
    }
    public class LocalBinder extends Binder {
        public TcpServer getInstance() {
            // Return this instance so clients can call public methods
            return TcpServer.this;
        }
    }

    public void stop() {
        Log.e(TAG, "Service stoped");
        if(null!=speakServer){
            speakServer.stopServer();
        }
    }

    @Override
    public void isDeconnected() {
        // Passes the counter's disconnection report straight on to the service callback.
        serviceCallback.isDeconnected();
    }

    private IBinder binder = new TcpServer.LocalBinder();

    /**
     * Accepts one client on the listening socket and reads from it until the stream ends, a read
     * fails or stopServer clears bRun.
     */
    public class SpeakServer implements Runnable {
        private ServerSocket serverSocket;
        private boolean bRun = true;
        private BufferedReader in;
        private StringBuilder response = new StringBuilder();
        private Thread threadCounterTimeServerSocket ;

        public SpeakServer(InetAddress inetAddress) {
            String s = inetAddress.getHostAddress();
            threadCounterTimeServerSocket = new Thread(counterTimeServerSocket);
            try {
                // A backlog of 0 asks for the default queue length. If this throws, serverSocket
                // stays null and run ends at accept through its NullPointerException handler.
                serverSocket=new ServerSocket(port, 0, inetAddress);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void stopServer() {
            // The read loop checks this only after a read returns, so a blocked read is not cut
            // short by this flag alone.
            bRun=false;
            if(null!=serverSocket) {
                Log.e(TAG, "Socket Closed");
                try {
                    counterTimeServerSocket.setStopped();
                    threadCounterTimeServerSocket.interrupt();
                    threadCounterTimeServerSocket = null;
                    // Closing the listening socket makes a pending accept throw, which ends run; a
                    // client socket that was already accepted is a separate socket and is not
                    // closed here.
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            try {
                // Read data from stream
                Socket client;
                Log.e(TAG, "ACCEPT SOCKET");
                // Only one client is ever accepted: when it disconnects, run returns and no new
                // connection is taken.
                client=serverSocket.accept();
                Log.e(TAG, "IL A ACCEPTE");
                // Started only after a client is connected, so the counter never runs while accept
                // is waiting.
                threadCounterTimeServerSocket.start();
                Log.e(TAG, "counterTimeServerSocket is running");
                InputStream is=client.getInputStream();
                byte byteArr[]=null;
                String messageFromGlory = "";
                do {
                    int startPart = 0;
                    // A new buffer the size of the socket's receive buffer is made for each read,
                    // so bytes from an earlier read are never reused.
                    byteArr=new byte[client.getReceiveBufferSize()];
                    int size;
                    try {
                        size=is.read(byteArr, 0, client.getReceiveBufferSize());
                    } catch (Exception ec) {
                        ec.printStackTrace();
                        break;
                    }
                    // read returns -1 at end of stream; both that and 0 end the session.
                    if(size <= 0) {
                        Log.e(TAG,"size is 0");
                        break;
                    }
                    // Any data at all counts as a sign of life, even a fragment with no
                    // terminator.
                    counterTimeServerSocket.setAlive();
                    // Splits the buffer at each zero byte. E.g. with "AB" carried from the last
                    // read and bytes "CD\0EF" (size 5): at index 2 the zero sends "ABCD",
                    // startPart becomes 3, and at index 4 "EF" (length 4-3+1 = 2) is carried into
                    // the next read. A zero in the last byte is caught by the first branch, so
                    // nothing is carried; two zeros in a row send an empty string.
                    for (int index = 0; index < size; index++) {
                        if (byteArr[index] == 0) {
                            int endPart = index; //position of char #0
                            // Bytes are decoded as US-ASCII, so any byte above 127 becomes a
                            // replacement character.
                            String finalPart = new String(byteArr, startPart, endPart - startPart, Charset.forName("US-ASCII"));
                            messageFromGlory = messageFromGlory +  finalPart;
                            Log.e(TAG, messageFromGlory);
                            Tools.writeLogCoinAcceptor(messageFromGlory, true);
                            // Each complete message is parsed right away on this reader thread, so
                            // the event handlers run here and not on the UI thread.
                            CheckRecvComand(messageFromGlory, 0);
                            messageFromGlory = "";
                            startPart = index + 1; //skip char #0
                        } else if (index == size - 1) {
                            int endPart = index; //position of last char
                            String finalPart = new String(byteArr, startPart, endPart - startPart + 1, Charset.forName("US-ASCII"));
                            // keep the incomplete message until its terminating char #0 arrives
                            messageFromGlory = messageFromGlory +  finalPart;
                        }
                    }
                } while (bRun);
                is.close();
                client.close();
            } catch (IOException | NullPointerException e) {
                Log.e(TAG, TAG + " is dead");
                e.printStackTrace();
            }
        }


        /**
         * Walks the pull events until the first start tag with a known name, hands the parser to
         * that event's class and returns, so at most one event is sent per message. Text with no
         * known tag is dropped, and malformed XML is only printed.
         */
        private void CheckRecvComand(String text,long TimeOut) {

            try {
               XmlPullParser parser = Xml.newPullParser();
                // Namespaces are off, so getName returns the tag name as written, prefix included.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
                parser.setInput(new StringReader(text));

                int eventType= parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("StatusChangeEvent")) {
                               // Unlike the other events, this handler gets the parser already
                               // moved to the next tag, the first child element; nextTag throws,
                               // and the message is dropped, if text other than whitespace comes
                               // first.
                               parser.nextTag();
                               new StatusChangeEvent(parser , serviceCallback);
                               return;
                            }
                            if(parser.getName().equals("GlyCashierEvent")) {
                                new GloryCashierEvent(parser , serviceCallback);
                                return;
                            }
                            if(parser.getName().equals("InventoryResponse")) {
                                new InventoryResponse(parser , serviceCallback).getEvent();
                                return;
                            }
                            if(parser.getName().equals("IncompleteTransaction")) {
                                new IncompleteTransaction(parser , serviceCallback);
                                return;
                            }
                            if(parser.getName().equals("StatusResponse")) {
                                new EventStatusResponse(parser , serviceCallback);
                                return;
                            }
                            // Any other start tag, such as a wrapping root element, is passed over
                            // so the loop can reach a known tag nested inside it.
                            break;

                        case XmlPullParser.END_TAG:
                            parser.getName().equals("InventoryResponse");
                            break;
                    }
                    eventType= parser.next();
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // return port on which the server listens
    public int getPort() {
        return port;
    }
}
