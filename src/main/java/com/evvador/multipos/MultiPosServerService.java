/*
 * Runs a foreground Android service that hosts a WebSocket server on port 9003 for other
 * point-of-sale devices on the local network, and starts or stops that server as connectivity
 * changes. Start commands, the local network-state broadcast and the application's connectivity
 * listener all lead into startSocket and stopSocket. These two methods share the androidWebServer
 * field, the isStarted flag and the static conns list. After a successful start or stop, the
 * service broadcasts a server_update JSON with the current address to the app and records a
 * tracing event. Bound clients reach the service through WebSocketsBinder and call the dispatch_
 * methods, which forward to the server only while one exists.
 */
package com.evvador.multipos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.R;
import com.evvador.datas.LicenceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.ConnectivityReceiver;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.json.JSONObject;

public class MultiPosServerService extends Service implements ConnectivityReceiver.ConnectivityReceiverListener {
    public static final int DEFAULT_PORT = 9003;

    /**
     * Static, so the list is shared by every instance of the service and outlives any one of them.
     */
    private static ArrayList<WebSocket> conns = new ArrayList<>();

    /**
     * Holds the last address built by getIp as ip:port, or an empty string when no address was
     * found. startSocket and stopSocket put it in their tracing events.
     */
    private static String currentIP = "";

    public static final String TAG = "MultiPosServerService";

    public static final int VERSION_CODE = 16;

    public static final String ACTION_NETWORK_STATE_CHANGED = "networkStateChanged";

    /**
     * Null whenever no server is running. Every dispatch_ method checks it before forwarding, and
     * stopSocket always resets it to null.
     */
    private MyWebSocketServer androidWebServer;

    /**
     * Created on the main looper in onStartCommand, so toasts posted from onDeviceAdded and
     * onDeviceRemoved run on the UI thread. It stays null until the first start command.
     */
    private Handler handler;

    // Service variables
    private Context serviceContext;

    // Command that request this service
    public static final int MODE_GET_THEME = 0;
    public static final int MODE_TAKE_NOTE = 1;
    public static final int MODE_HOME = 2;
    public static final int MODE_CASH = 3;

    /**
     * Thresholds passed to Tools.hasEnoughRAM. The two client values choose the device limit in
     * getMaxDevices.
     */
    public static final float MINIMUM_RAM_SERVER = 1.4f;
    public static final float MINIMUM_RAM_CLIENT_8 = 2.5f;
    public static final float MINIMUM_RAM_CLIENT_10 = 3.5f;

    // constant
    private static final int MULTIPOS_SERVER_SERVICE_ID = 2;

    // Broadcast action for service updates
    public static final String MY_SERVER_SERVICE_INTENT = "com.service.MultiPosServerService";

    /**
     * Set true only after the server's start call returns without an exception, and set false only
     * after a stop that completes without one.
     */
    private boolean isStarted = false;

    /**
     * Given to the server's setConnectionLostTimeout before it starts, which that WebSocket
     * library reads as seconds.
     */
    public static final int setConnectionLostTimeout = 30;

    public MultiPosServerService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.serviceContext = this;
        // Publishes this instance on the application singleton, so other code can reach the
        // running service through it.
        MyApplication.getInstance().multiPosServerService = this;

        Debug.d(TAG,"onCreate is called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Debug.d(TAG,"onStartCommand is called");

        // A new handler is made on every start command, and each one posts to the main thread.
        handler = new Handler(Looper.getMainLooper());

        // The receiver is registered on every start command, replacing any earlier registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(ACTION_NETWORK_STATE_CHANGED));

        // init connexion
        // open local connexion to listen.
        startSocket();

        // check connexionListener
        MyApplication.getInstance().setConnectivityListener(this);

        // Failures while building the channel or notification are only logged. The server started
        // above keeps running even if the service cannot enter the foreground.
        try {
            // Notification with and without Channel
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id equals TAG, and the builder below also uses TAG, so on API 26 and
                // later the notification is posted on this channel.
                String CHANNEL_ID = TAG;
                String title = getResources().getString(R.string.name_notification_multipos);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, title, importance);
                notificationChannel.setDescription(getResources().getString(R.string.description_notification_multipos));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(this, MyApplication.class);
            // FLAG_MUTABLE is included because Android 12 and later require every PendingIntent to
            // state whether it is mutable.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, TAG)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.name_notification_multipos))
                    .setContentText(getResources().getString(R.string.app_name))
                    .setAutoCancel( true )
                    .setOngoing( true )
                    .setContentIntent(pendingIntent).build();

            // Reusing the fixed id 2 means repeated start commands replace the same notification
            // rather than adding new ones.
            startForeground(MULTIPOS_SERVER_SERVICE_ID, notification);
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }

        // START_STICKY asks the system to recreate the service after it is killed and call this
        // method again, possibly with a null intent, which this method only passes to super.
        return START_STICKY;
    }

    /**
     * Picks a device limit from available RAM, testing the largest threshold first. If
     * hasEnoughRAM accepts 3.5 the result is 10; else if it accepts 2.5 the result is 8; otherwise
     * 5. A device that passes only the 2.5 test therefore gets 8.
     */
    public static int getMaxDevices(Context c) {
        int maxNumberDevices;
        if (Tools.hasEnoughRAM(c, MultiPosServerService.MINIMUM_RAM_CLIENT_10)) {
            maxNumberDevices = 10;
        }  else if (Tools.hasEnoughRAM(c, MultiPosServerService.MINIMUM_RAM_CLIENT_8)) {
            maxNumberDevices = 8;
        } else {
            maxNumberDevices = 5;
        }

        return maxNumberDevices;
    }

    // Get Network status from broadcast receiver
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        // The extra key matches the action name. A broadcast without the extra reads as false and
        // stops the server.
        boolean networkIsOn = intent.getBooleanExtra("networkStateChanged", false);

        Debug.d(TAG,"mMessageReceiver / networkIsOn = " + networkIsOn);

        if (networkIsOn) {
            startSocket();
        } else {
            stopSocket();
        }

        }
    };


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Debug.d(TAG, "onNetworkConnectionChanged / " + isConnected );
        if (isConnected) {
            startSocket();
        } else {
            stopSocket();
        }
    }

    /**
     * Sends the JSON to in-app receivers as the json string extra of MY_SERVER_SERVICE_INTENT.
     * setPackage limits delivery to this app's package.
     */
    public void refresh_notes(JsonObject json){
        Debug.d(TAG, "entered refresh_notes");

        Intent intent = new Intent(MY_SERVER_SERVICE_INTENT);
        intent.setPackage(getPackageName());

        intent.putExtra("json", json.toString());
        serviceContext.sendBroadcast(intent);
    }

    /**
     * Sends exactly the same broadcast as refresh_notes, so receivers can tell the two cases apart
     * only by the JSON content.
     */
    public void refresh_note(JsonObject json){
        Debug.d(TAG, "entered refresh_notes");

        Intent intent = new Intent(MY_SERVER_SERVICE_INTENT);
        intent.setPackage(getPackageName());

        intent.putExtra("json", json.toString());
        serviceContext.sendBroadcast(intent);
    }

    public void displayLoggingInfo(){
        Debug.d(TAG, "entered DisplayLoggingInfo");

        Intent intent = new Intent(MY_SERVER_SERVICE_INTENT);
        JsonObject json = new JsonObject();
        json.addProperty("action", "server_update");
        json.addProperty("ip", getIp());
        intent.setPackage(getPackageName());

        intent.putExtra("json", json.toString());
        serviceContext.sendBroadcast(intent);
    }

    // Binder given to clients
    private final IBinder mBinder = new WebSocketsBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance, which hands back this service.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            stopForeground(0);

        // Unregistering the receiver before stopping means later network broadcasts no longer
        // reach startSocket during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        stopSocket();
        Debug.d(TAG,"onDestroy is called");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.i(TAG,"onUnbind");

        // Unbinding stops the server even though a started service keeps running. Returning false
        // means onRebind is not called for later binds.
        LocalBroadcastManager.getInstance(MultiPosServerService.this).unregisterReceiver(mMessageReceiver);

        stopSocket();

        return false;
    }

    /**
     * Returns the static list itself, not a copy. After the next stopSocket, a caller's reference
     * no longer matches the field, because that method assigns a new list.
     */
    public ArrayList<WebSocket> getConns() {
        Debug.d(TAG,"getConns() is called");
        if (conns != null) {
            Debug.d(TAG,"conns = " + conns.size());
        }
        return conns;
    }

    public boolean isStarted(){
        return isStarted;
    }

    /**
     * Class used for the client Binder.
     */
    public final class WebSocketsBinder extends Binder {
        public MultiPosServerService getService() {
            // Return this instance so clients can call public methods
            return MultiPosServerService.this;
        }
    }

    /**
     * Always stops any running server first, so repeated calls replace the server rather than
     * adding a second one. On success it sets isStarted, broadcasts the new address and logs a
     * MULTIPOS_SERVER_START event carrying currentIP.
     */
    public void startSocket() {
        // stop the running server
        stopSocket();

        Debug.d(TAG, "startSocket() is called");

        try {
            androidWebServer = new MyWebSocketServer(this, DEFAULT_PORT, new Draft_6455());
            // Address reuse lets the new server bind port 9003 right after the previous server has
            // closed.
            androidWebServer.setReuseAddr(true);

            SSLContext sslContext = SSLServerLetsEncryptExample.INSTANCE.getContext(this);
            // Without an SSL context the server accepts plain WebSocket connections; with one,
            // every connection is wrapped in TLS through the factory.
            if (sslContext != null) {
                Debug.d(TAG,"sslContext != null");
                androidWebServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
            }

            androidWebServer.setConnectionLostTimeout(setConnectionLostTimeout);
            androidWebServer.start();
            isStarted = true;
            // displayLoggingInfo runs before the tracing map is built, because it refreshes
            // currentIP through getIp.
            displayLoggingInfo();

            HashMap<String,String> map = new HashMap<>();
            map.put("data_1", currentIP);
            MyApplication.getInstance().getTracing().addCustomOperation(serviceContext, CustomEvents.MULTIPOS_SERVER_START, TracingDatabaseManager.getJsonLine(serviceContext, CustomEvents.MULTIPOS_SERVER_START, map).toString());
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException " + e.getMessage());
        } catch (UnknownHostException e) {
            Debug.e(TAG, "UnknownHostException" + e.getMessage());
        } catch (IllegalStateException e) {
            Debug.e(TAG, "IllegalStateException " + e.getMessage());
        }
    }

    /**
     * Posting through handler puts the toast on the main thread whatever thread calls this. The
     * broadcast that follows refreshes the address shown to receivers.
     */
    public void onDeviceAdded(DeviceMultipos device) {
        Debug.d(TAG, "onDeviceAdded is called");

        Debug.d(TAG, device.deviceName);

        handler.post(() ->
            Toast.makeText(serviceContext.getApplicationContext(), getString(R.string.multipos_device_connected) + " / " + device.deviceName, Toast.LENGTH_SHORT).show());

        displayLoggingInfo();
    }

    public void onDeviceRemoved(DeviceMultipos device) {

        // A null device is ignored, with no toast and no broadcast.
        if (device == null) return;

        Debug.d(TAG, "onDeviceRemoved is called");

        handler.post(() ->
            Toast.makeText(serviceContext.getApplicationContext(), getString(R.string.multipos_device_disconnected) + " / " + device.deviceName, Toast.LENGTH_SHORT).show());

        displayLoggingInfo();
    }

    public static boolean isMultiposServerActive(Context context) {
        // True only when multipos mode is on, the licence allows multipos management and shared
        // notes are off. Both preferences default to false, so with nothing stored the result is
        // false.
        return (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.MULTIPOS_MODE, false) && LicenceManager.hasMultiposManagment(context)) && !LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, false);
    }

    private void stopSocket() {

        // With no server present, only the null assignment at the end takes effect.
        if (androidWebServer != null) {
            Debug.d(TAG, "stopSocket() is called");
            try {
                // An exception from stop skips the rest of this block, so isStarted, conns and the
                // broadcast stay unchanged, but the field is still cleared below.
                androidWebServer.stop();
                isStarted = false;
                // A new list is assigned rather than clearing the old one, so a list obtained
                // earlier from getConns keeps its old entries.
                conns = new ArrayList<>();
                displayLoggingInfo();
                Toast.makeText(serviceContext.getApplicationContext(), R.string.multipos_destroying, Toast.LENGTH_LONG).show();

                HashMap<String,String> map = new HashMap<>();
                map.put("data_1", currentIP);
                MyApplication.getInstance().getTracing().addCustomOperation(serviceContext, CustomEvents.MULTIPOS_SERVER_STOP, TracingDatabaseManager.getJsonLine(serviceContext, CustomEvents.MULTIPOS_SERVER_STOP, map).toString());

            } catch (InterruptedException e) {
                Debug.d(TAG, "InterruptedException " + e.getMessage());
            } catch(NullPointerException e) {
                Debug.d(TAG, "NullPointerException " + e.getMessage());
            } catch (Exception e) {
                Debug.d(TAG, "Exception " + e.getMessage());
            }
        }

        androidWebServer = null;
    }

    public String getIp() {
        String ip = getIpAccess();

        currentIP = "";

        if (ip != null) {
            LocalPreferenceManager.getInstance(this).putString(LocalPreferenceConstant.MY_DEVICE_IP, ip);
            currentIP = ip + ":" + DEFAULT_PORT;
            Debug.d(TAG, "currentIP = " + currentIP);
        }

        return currentIP;
    }

    /**
     * Handles only Wi-Fi and Ethernet as the active network. Any other network type, or no active
     * network, gives null.
     */
    private String getIpAccess() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String ipString;

        if (connectivityManager != null) {

            if (connectivityManager.getActiveNetworkInfo() == null) {
                return null;
            }

            if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                Debug.d(TAG, "connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI");

                if (mWifiManager != null) {
                    // WifiManager gives the IPv4 address as an int with the first octet in the low
                    // byte. The shifts below therefore read bytes from low to high, so 0x1401A8C0
                    // formats as 192.168.1.20.
                    int ipAddress = mWifiManager.getConnectionInfo().getIpAddress();

                    // A value of zero means no address is assigned, and the method falls through
                    // to return null.
                    if (ipAddress != 0) {
                        ipString = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                        Debug.d(TAG, ipString);

                        return ipString;
                    }
                }
            } else if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET){
                Debug.d(TAG, "connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET");
                try {
                    // The Ethernet path needs API 23 for getActiveNetwork; on older versions it
                    // returns null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        Network network = connectivityManager.getActiveNetwork();
                        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();

                        // For each LinkAddresses, check if it's ipv4 address if it is, return it as the string representation.

                        for (LinkAddress linkAddress : linkAddresses) {

                            // Returns the first IPv4 link address. IPv6 addresses are only logged
                            // and skipped, so an IPv6-only link gives null.
                            if (linkAddress.getAddress() instanceof Inet4Address) {
                                Debug.d(TAG, "Inet4Address");
                                String ip = linkAddress.getAddress().getHostAddress();
                                Debug.d(TAG, ip);
                                return ip;
                            } else if (linkAddress.getAddress() instanceof Inet6Address) {
                                Debug.d(TAG, "Inet6Address");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as null link properties, is logged and the method
                    // returns null.
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Scans live connections for a device whose type is "multipos" and whose idNote matches, and
     * returns the first match or null. Each connection must carry a non-null DeviceMultipos
     * attachment with a non-null type, or the cast or the equals call throws.
     */
    public DeviceMultipos isOpenedOnAnotherDevice(long idNote) {

        Debug.d(TAG, "isOpenedOnAnotherDevice is called");

        Debug.d(TAG, "idNote = " + idNote);

        if (conns != null) {
            for(WebSocket conn: conns) {
                DeviceMultipos deviceMultipos = (DeviceMultipos) conn.getAttachment();
                if (deviceMultipos.type.equals("multipos")) {
                    if (deviceMultipos.idNote == idNote) {
                        Debug.d(TAG, "isOpenedOnAnotherDevice = true");
                        return deviceMultipos;
                    }
                }
            }
        }

        Debug.d(TAG, "isOpenedOnAnotherDevice = false");
        return null;
    }

    /**
     * Like the other dispatch_ methods, forwards to the server only while one exists. When no
     * server is running, the call is dropped without any signal to the caller.
     */
    public void dispatch_lock_note(long idNote,boolean isLocked) {
        Debug.d(TAG, "dispatch_lock_note");
        if (androidWebServer != null) {
            androidWebServer.dispatch_lock_note(idNote, isLocked);
        }
    }

    public void dispatch_sync() {
        Debug.d(TAG, "dispatch_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_sync();
        }
    }

    public void dispatch_settings_sync() {
        Debug.d(TAG, "dispatch_settings_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_settings_sync();
        }
    }

    public void dispatch_printers_sync() {
        Debug.d(TAG, "dispatch_sync");
        if (androidWebServer != null) {
            androidWebServer.dispatch_printers_sync();
        }
    }

    public void dispatch_prepare(WebSocket conn, PrintingTask task) {
        Debug.d(TAG, "dispatch_prepare");
        if (androidWebServer != null) {
            androidWebServer.dispatch_prepare(conn, task);
        }
    }

    public static final int GOING_AWAY_CLOSURE_STATUS = 1001;

    /**
     * Closes the connection with WebSocket status 1001 (going away) and reason force_close, then
     * rebroadcasts the address. When conns is null, nothing happens at all.
     */
    public void logout(WebSocket conn) {
        Debug.d(TAG, "logout");
        if (conns != null) {
            if (conn != null) {
                Debug.d(TAG, "WebSocket close 1001");
                conn.close(GOING_AWAY_CLOSURE_STATUS, "force_close");
            }

            displayLoggingInfo();
        }

    }

    public void dispatch_message(WebSocket conn, String message) {
        Debug.d(TAG, "dispatch_message");

        if (androidWebServer != null) {
            androidWebServer.dispatch_message(conn, message);
        }
    }

    public void dispatch_all_notes() {
        Debug.d(TAG, "dispatch_all_notes");
        if (androidWebServer != null) {
            androidWebServer.dispatch_notify_notes();
        }
    }

    /**
     * Takes an org.json object, unlike the Gson JsonObject used by the broadcast methods above.
     */
    public void sendDisplayData(JSONObject data) {
        Debug.d(TAG, "sendDisplayData");
        if (androidWebServer != null) {
            androidWebServer.sendDisplayData(data);
        }
    }
}
