/*
 * Static helpers for the coin acceptor: finding the device's local IP address and optionally
 * appending timestamped text to log files on external storage. Logging is gated by the writeToLog
 * flag, which starts false. Each write first calls createLogFileCoinAcceptor, which builds a
 * folder for the current day under "monnayeurs" and points the two static File fields at it. The
 * text is then appended to one of those two files.
 */
package com.solvovex.glory;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Classe des outils utilisés par le solvovex
 *
 */
public class Tools {

    private final static String TAG = "ToolsSolvovex";

    /**
     * Activer l'ecriture dans un fichier log (debug)
     */
    private static boolean writeToLog = false;

    public static boolean isWriteToLog() {
        return writeToLog;
    }

    public static void setWriteToLog(boolean writeToLog) {
        Tools.writeToLog = writeToLog;
    }

    /**
     * Recuperation de l'adresse ip locale (IPv4 en priorite, sinon IPv6)
     */
    public static String getIpAddreessLocal() {
        String hostV6address = "";
        String hostV4address = "";
        try {
            // Walks every address of every interface. A later match overwrites an earlier one, so
            // the last non-loopback IPv4 and IPv6 addresses found are the ones kept.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            hostV4address = inetAddress.getHostAddress().toString();
                        } else if (inetAddress instanceof Inet6Address) {
                            hostV6address = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // IPv4 wins whenever one was found. Otherwise the IPv6 address is returned, or an empty
        // string if there was none or the interface listing failed.
        if (hostV4address.length() > 0)
            return hostV4address;
        else
            return hostV6address;
    }

    /**
     * Creation des fichiers log
     * Doit etre appelé avant de pouvoir commencer a logger
     */
    private static boolean createLogFileCoinAcceptor() {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "monnayeurs");
            // mkdirs also returns false when the folder already exists, so this message appears on
            // every write after the first and is not an error by itself.
            if (!folder.mkdirs())
                Log.e(TAG, Environment.getExternalStorageDirectory() + File.separator + "monnayeurs / failure or if the directory already existed.");
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentDateandTime = dt.format(Calendar.getInstance().getTime());
            // The date subfolder is recomputed on each call, so logs written after midnight go
            // into a new day's folder.
            folder = new File(folder.getAbsolutePath(), currentDateandTime);
            folder.mkdirs();
            // The file fields are assigned only here, which is why every write calls this method
            // before opening a stream.
            logCoinAcceptor = new File(folder.getAbsolutePath(), "log_solvovex.txt");
            responseXmlCoinAcceptor = new File(folder.getAbsolutePath(), "response_xml.txt");
            return true;
        } catch (Exception e){
            Log.e(TAG, "Erreur d'initialisation du fichier " + Environment.getExternalStorageDirectory() + File.separator + "monnayeurs");
            Log.e(TAG, "e = " + e.getMessage() );
            return false;
        }
    }

    /**
     * Fichier des reponses xml
     */
    private static File responseXmlCoinAcceptor;

    /**
     * Fichier log
     */
    private static File logCoinAcceptor;

    /**
     * Ecritude dans le log
     * @param log le texte a ecrire
     */
    public static void writeLogCoinAcceptor(String log) {
        writeLogCoinAcceptor(log, false);
    }

    /**
     * Ecriture dans le fichier log ou dans le fichier de la reponse xml
     * @param responseXml le texte a ecrire
     * @param isResponseXml true pour ecrire dans le fichier de la reponse xml
     */
    public static void writeLogCoinAcceptor(String responseXml, boolean isResponseXml) {
        if (Tools.isWriteToLog()){
            // The boolean result is ignored, so a write goes ahead with whatever file paths were
            // set last.
            Tools.createLogFileCoinAcceptor();
            BufferedWriter out = null;
            try {
                OutputStreamWriter outputStream;
                if (isResponseXml) {
                    // The second argument true opens the file in append mode, so each call adds
                    // one line instead of replacing the content.
                    outputStream = new OutputStreamWriter(new FileOutputStream(responseXmlCoinAcceptor, true));
                }
                else
                    outputStream = new OutputStreamWriter(new FileOutputStream(logCoinAcceptor, true));
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateandTime = dt.format(Calendar.getInstance().getTime());
                out = new BufferedWriter(outputStream);
                // Each entry is the local time to the second, then " : ", then the text and a
                // newline.
                out.write(currentDateandTime + " : " + responseXml + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Flushing and closing in finally pushes the buffered line to disk and releases
                // the file handle even when the write itself threw.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
