package com.evvador.printing;

import com.evvador.utility.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * transmit on established WiFi socket.
 */
class ConnectedThread extends Thread {
    private static final String TAG = "ConnectedThread";
    private final Socket mmSocket;
    private final WiFiService service;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

    ConnectedThread(WiFiService service, Socket socket) {
        Debug.d(TAG, "ConnectedThread is called");
        this.service = service;
        this.mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        //Get the socket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Debug.e("WiFiService", "temp sockets not created", e);
        }

        // Both streams stay null if fetching them failed; write() then hits a
        // NullPointerException, which its generic catch logs and reports as a failed write.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    //Write the data to the outputstream; false when it could not be sent
    boolean write(byte[] buffer) {
        //Share the sent message
        try {
            mmOutStream.write(buffer);

            // The message code is 8 while the handler reports finalizing and 3 otherwise; the
            // written array itself is passed as the message object.
            if(service.mHandler.isFinalize()) {
                service.mHandler.obtainMessage(MobilePrinter.MESSAGE_PRINT_COMPLETE, -1, -1,
                        buffer).sendToTarget();
            } else {
                //Share the sent message back through the handler
                service.mHandler.obtainMessage(MobilePrinter.MESSAGE_WRITE, -1,
                        -1, buffer).sendToTarget();
            }

        } catch (IOException e) {
            Debug.e(TAG, "IOException during write", e);
            return false;
        } catch (Exception e) {
            Debug.e(TAG, "Exception during write", e);
            return false;
        }
        return true;
    }

    //shutdown the connection
    void cancel () {
        try {
            // Flushing first lets buffered bytes go out before the output side is shut down.
            mmOutStream.flush();
            mmSocket.shutdownInput();
            mmSocket.shutdownOutput();
            mmSocket.close();
        } catch (IOException e) {
            Debug.e(TAG, "close() of connect socket failed", e);
        }
    }

    @Override
    public void run() {
        //no use when monitor data stream from network device.
    }
}
