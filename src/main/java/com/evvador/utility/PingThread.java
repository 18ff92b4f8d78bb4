/*
 * Measures round-trip times in a background loop. Each round pings the WiFi/Ethernet printers with
 * local access, then the shared-note machine when this device is a multipos client, then the
 * server address found in the coin acceptor preferences. Each result goes to the callback when one
 * is set; otherwise it is appended to a log file named after the day of construction. The first
 * constructor prepares that log folder, prunes old logs and polls every 30 seconds, while the
 * second takes a callback and polls every 2 seconds. start() spawns the worker, and stop() ends it
 * through the shared volatile flag and an interrupt.
 */
package com.evvador.utility;

import com.evvador.interfaces.PingThreadInterfaceCallback;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.service.PrintService;
import com.evvador.tools.Tools;
import com.solvovex.utility.preference.ReadWritePreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PingThread {
    public static final String TAG = "PingThread";

    /**
     * Pause between rounds in milliseconds; the callback constructor lowers it to 2000.
     */
    private int LOOP_TRACING_TIME = 30000;
    private volatile boolean IS_RUNNING = true;

    /**
     * When null, results are written by createLog instead of being reported.
     */
    private PingThreadInterfaceCallback callback = null;

    private File mainDirectory;
    /**
     * Log file for the day returned by Tools.today() at construction, and only the first
     * constructor sets it. A run that crosses midnight keeps appending to the same file.
     */
    private File file;
    private Runnable pingRunnable;
    private Thread  pingThread;

    private final PrintService printService;

    public PingThread(PrintService printService) {
        Debug.d(TAG, "initialize() is called");
        this.printService = printService;

        // Rep
        mainDirectory = new File(printService.getApplicationContext().getExternalFilesDir(null) + "/ping");
        mainDirectory.mkdirs();

        file = new File(mainDirectory.getAbsolutePath(), Tools.today());
        removeOldFiles();

        callback = null;
    }

    public PingThread(PrintService printService, PingThreadInterfaceCallback callback) {
        Debug.d(TAG, "initialize() is called");
        this.printService = printService;
        this.callback = callback;
        // No log folder or file is prepared here, and old logs are not pruned.
        this.LOOP_TRACING_TIME = 2000;
    }

    /**
     * Deletes log files whose name parses as yyyy-MM-dd to a date before the cutoff. A parsed name
     * is midnight while the cutoff keeps the current time of day, so a file named exactly 15 days
     * back is already older than the cutoff and is removed. Names that do not parse are logged and
     * kept, and one bad file does not stop the loop.
     */
    private void removeOldFiles() {
        Debug.d(TAG, "removeOldFiles() is called");
        // on ne garde que les 15 jours
        Calendar fileDate = Calendar.getInstance();
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.DAY_OF_MONTH, -15); // 15 days before today
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            File[] files = mainDirectory.listFiles();
            // listFiles returns null when the folder is missing or cannot be read.
            if(files == null)
                return;
            for (File file : files) {
                try {
                    date = sdf.parse(file.getName());
                    fileDate.setTime(date);
                    if (fileDate.before(cutoff)) {
                        file.delete();
                    }
                } catch (ParseException e) {
                    Debug.e(TAG, "ParseException " + e.getMessage());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, " Exception " +  e.getMessage());
        }
    }

    /**
     * Runs the system ping for one echo and returns the average round-trip time it prints. It
     * returns 0 when the command fails, prints no line containing avg, or that line cannot be
     * parsed, so 0 also stands for no answer.
     */
    public double ping(String address) {
        Debug.e(TAG, "ping() is called / " + address);
        String str = "/system/bin/ping -c 1 " + address;

        double timeout = 0;
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(str);
            BufferedReader inBuf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String status = inBuf.readLine();
            while(status!=null)
                if(status.length() <= 0 || !status.contains("avg"))
                    status = inBuf.readLine();
                else
                    break;

            if(status!=null) {
                // Takes the second slash-separated value after the equals sign: 'rtt
                // min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms' becomes '= 1.2/3.4/5.6/0.7 ms', then
                // '3.4/5.6/0.7 ms', then '3.4'.
                String pingstr = status.substring(status.indexOf("="));
                pingstr = pingstr.trim();
                pingstr = pingstr.substring(pingstr.indexOf('/')+1);
                pingstr = pingstr.trim();
                pingstr=pingstr.substring(0,pingstr.indexOf('/'));
                timeout = Double.parseDouble(pingstr);
            }
        } catch(Exception e) {
            Debug.e(TAG, " Exception " + e.getMessage());
        }
        return timeout;
    }

    public void start() {
        // Reset here, before the thread starts, so a later stop() is never overridden.
        IS_RUNNING = true;
        pingRunnable = () -> {
            // Read once when the worker starts, so a change in multipos state is only seen after a
            // restart.
            boolean isMultiposActive = MultiPosClientService.isMultiposClientActive(printService);
            while(IS_RUNNING) {
                try {
                    // on lance les pings des imprimantes connecté en Wifi
                    if(printService.getPrinters() != null) {
                        for (DevicePrinter printer : printService.getPrinters()) {
                            // Only printers reachable locally over WiFi/Ethernet are pinged; other
                            // connection types are skipped.
                            if (printer.device.isAccessLocal() && printer.device.connection.equals(DevicePrinter.ConnectionMode.WiFi_Ethernet.toString())) {
                                // on fait le ping
                                double ping = ping(printer.device.address);
                                if (callback != null) {
                                    callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.PRINTER, printer.device.address, String.valueOf(ping));
                                } else {
                                    createLog(printer.device.address, ping);
                                }
                            }
                        }
                    }

                    if(isMultiposActive) {
                        // An empty value means no shared-note address is set, and that ping is
                        // skipped.
                        String sharedNoteIp = LocalPreferenceManager.getInstance(printService).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "");
                        if(!sharedNoteIp.isEmpty()) {
                            // on lance le ping du pc
                            double ping = ping(sharedNoteIp);
                            if (callback != null) {
                                callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.DEVICE, sharedNoteIp, String.valueOf(ping));
                            } else {
                                createLog(sharedNoteIp, ping);
                            }
                        }
                    }
                    // The server is pinged only when the coin acceptor preference JSON exists and
                    // holds at least one entry. Its address is read through a ReadWritePreference
                    // built on that JSON.
                    JSONObject json = MyApplication.getInstance().getPreferencesFileCoinAcceptor(printService.getApplicationContext());
                    if(json != null && json.length() > 0)
                        {
                    ReadWritePreference rwm = new ReadWritePreference(json) {
                        public void getAllPreferences() { // do nothing
                        }
                    };
                    String ipServer = rwm.getIpServerAddress();

                        double ping = ping(ipServer);
                        if(callback != null) {
                            callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.SOLVOVEX, ipServer, String.valueOf(ping));
                        } else {
                            createLog(ipServer, ping);
                        }
                        }


                } catch (Exception e) {
                    // An exception ends the current round early, but the loop still sleeps and
                    // runs the next round.
                    Debug.e(TAG, "Exception : " + e.getMessage());
                }
                try {
                    // stop() interrupts this sleep, and the loop then re-reads IS_RUNNING and
                    // exits.
                    Thread.sleep(LOOP_TRACING_TIME);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException : " + e.getMessage());
                }
            }
        };
        pingThread = new Thread(pingRunnable);
        pingThread.start();
    }

    /**
     * IS_RUNNING is volatile, so the worker sees the flag change. The interrupt is what
     * wakes it from sleep.
     */
    public void stop() {
        IS_RUNNING = false;
        if(pingThread != null) {
            pingRunnable = null;
            pingThread.interrupt();
            pingThread = null;
        }
    }

    /**
     * Appends one 'time;address;ping' line to the day's log file, opening and closing the file for
     * every entry. Any failure is only logged.
     */
    private void createLog(String address, double ping) {
        try {
            FileOutputStream f = new FileOutputStream(file, true);
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(f);
            BufferedWriter outBuf = new BufferedWriter(outStreamWriter);

            outBuf.write(Tools.now() + ";" + address + ";" + ping + "\n");

            outBuf.flush();
            outBuf.close();

            f.flush();
            f.close();

        } catch (java.lang.Exception e) {
            Debug.e(TAG, "e = " + e.getMessage());
        }
    }
}
