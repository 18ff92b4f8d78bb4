/*
 * Runs a foreground Android service that keeps one secure WebSocket client connection to a
 * multi-POS server, using the address and port stored in local preferences. The socket opens when
 * the service is created. It is reopened or closed when connectivity callbacks or local
 * network-state broadcasts report a change. Outgoing JSON is compressed and sent as binary frames.
 * Incoming text or compressed binary frames are parsed on a new thread, then handed to a pending
 * WebSocketTask matched by uid_action, turned into sync flags or print jobs, or rebroadcast to the
 * app as intents.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.ConnectivityReceiver;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class MultiPosClientService extends Service implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Returned from every bind, so callers in the same process reach this service instance
     * directly through LocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();
    public static final String TAG = "MultiPosClientService";
    /**
     * Action of the broadcasts that carry a "json" extra, used both for server messages and for
     * the connection-error object built in onFailure.
     */
    public static final String MY_CLIENT_SERVICE_INTENT = "com.service.MultiPosClientService";
    /**
     * Standard WebSocket close code for a normal shutdown, sent by stopSocket.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    /**
     * Null whenever there is no connection. startSocket replaces it, stopSocket clears it, and
     * send checks it before writing.
     */
    private WebSocket clientWebSocket;
    /**
     * Serves both as the local broadcast action this service listens for and as the key of the
     * boolean extra that mMessageReceiver reads.
     */
    public static final String ACTION_NETWORK_STATE_CHANGED = "networkStateChanged";
    private static final int MULTIPOS_CLIENT_SERVICE_ID = 3;
    /**
     * Tasks waiting for a server reply. getTasks creates the list lazily, and startSocket swaps in
     * a new empty list, so pending tasks are dropped on every reconnect.
     */
    private ArrayList<WebSocketTask> webSocketTasks;

    /**
     * The system creates services through the no-argument constructor; this one only logs and does
     * not use the context.
     */
    public MultiPosClientService(Context context) {
        Debug.d(TAG,"MultiPosClientService is called");
    }

    public MultiPosClientService() {

    }

    public class LocalBinder extends Binder {
        public MultiPosClientService getService() {
            return MultiPosClientService.this;
        }
    }



    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Registered in onCreate. True reconnects, and startSocket closes any existing socket
        // first; false closes the current socket.
        Debug.d(TAG, "onNetworkConnectionChanged / "+isConnected);
        if(isConnected) startSocket();
        else stopSocket();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener and the receiver are registered before the first connection attempt, so
        // network changes during startup already reach this service.
        MyApplication.getInstance().setConnectivityListener(this);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new
                        IntentFilter(ACTION_NETWORK_STATE_CHANGED));
        // The socket is started before the notification block. A failure while building the
        // notification is only logged, and the service keeps running without foreground status.
        startSocket();
        Debug.d(TAG,"onCreate is called");
        // SI >= Android Oreo
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id is TAG, the same id passed to NotificationCompat.Builder below.
                // From Oreo on, a notification needs its channel to exist before it is posted.
                NotificationChannel notificationChannel = new NotificationChannel(
                        TAG, getResources().getString(R.string.name_notification_client_multipos), NotificationManager.IMPORTANCE_LOW
                );
                notificationChannel.setDescription(getResources().getString(R.string.description_notification_client_multipos));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MyApplication.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, TAG)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.name_notification_client_multipos))
                    .setContentText(getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // Puts the service in the foreground under id 3, with the notification built above.
            startForeground(MULTIPOS_CLIENT_SERVICE_ID, notification);
        } catch (Exception e) {
            Debug.e(TAG,"Exception "+e.getMessage());
        }
    }

    private ArrayList<WebSocketTask> getTasks() {
        if(webSocketTasks == null) {
            webSocketTasks = new ArrayList<>();
        }
        Debug.d(TAG,"webSocketTasks size = "+webSocketTasks.size());
        return webSocketTasks;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.d(TAG,"onStartCommand is called");
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate, which opens the socket again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The socket is closed before the receiver and the connectivity listener are removed. The
        // null listener stops later network callbacks from reaching this destroyed instance.
        stopSocket();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        MyApplication.getInstance().setConnectivityListener(null);
        super.onDestroy();
        Debug.d(TAG,"onDestroy is called");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.d(TAG,"onUnbind");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Callbacks run on OkHttp threads. Each received message is parsed on a new thread, so the
     * listener returns at once.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Debug.d(TAG,"onOpen is called");
            // The first frame on every new connection is the registration JSON from
            // getConnectJSON.
            webSocket.send(getConnectJSON());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Debug.d(TAG,"onMessage is called");
            new Thread(() -> decryptResponse(text)).start();

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Debug.d(TAG,"onMessage bytes is called");

            try {
                // Binary frames are expected to use the same DataCompression format as send. If
                // decompression fails, the frame is logged and dropped.
                String text = DataCompression.INSTANCE.decompressToString(bytes.toByteArray());
                new Thread(() -> decryptResponse(text)).start();
            } catch (Exception e) {
                Debug.d(TAG, "Exception / "+e.getMessage());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Debug.d(TAG,"onClosing is called");
            Debug.d(TAG,"Closing : " + code);
            // A going-away close from the server is handled like a failure, so the same error
            // broadcast and trace entry follow. The null throwable leaves the trace message empty.
            if(code == MultiPosServerService.GOING_AWAY_CLOSURE_STATUS) {
                onFailure(webSocket, null, null);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Debug.d(TAG,"onFailure is called");
            if (response != null) {
                if(Debug.debug) {
                    Debug.d(TAG,"Response "+response.message());
                }
            }
            String message = "";
            if(t != null ) {
                if(t.getMessage() != null) {
                    message = t.getMessage();
                }
            }
            // Error payload shape is {"error":{"code":-1,"message":...}}, under the same "json"
            // extra that normal responses use.
            Intent intent = new Intent(MY_CLIENT_SERVICE_INTENT);
            JsonObject response_JsonObject = new JsonObject();
            JsonObject error_JsonObject = new JsonObject();
            error_JsonObject.addProperty("code", -1);
            error_JsonObject.addProperty("message", MultiPosClientService.this.getString(R.string.error_multipos_connect));
            response_JsonObject.add("error", error_JsonObject);
            intent.putExtra("json", response_JsonObject.toString());
            Debug.d(TAG, response_JsonObject.toString());
            sendBroadcast(intent);

            // Records a stop event in the tracing log, with the server IP as data_1 and the
            // failure message as data_2. Any error while recording is only logged.
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("data_1", LocalPreferenceManager.getInstance(getApplicationContext()).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, ""));
                map.put("data_2", message);
                MyApplication.getInstance().getTracing().addCustomOperation(getApplicationContext(),CustomEvents.MULTIPOS_CLIENT_STOP, TracingDatabaseManager.getJsonLine(getApplicationContext(), CustomEvents.MULTIPOS_CLIENT_STOP, map).toString());
            } catch (Exception e) {
                Debug.e(TAG,"Exception");
            }
        }
    }

    /**
     * Builds the registration message: device "multipos", action "register", the app name plus
     * versionName (or "-" if the package lookup fails), the logged operator and the stored device
     * name. A failure partway leaves only the fields added so far.
     */
    private String getConnectJSON() {
        String version = "-";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = getString(R.string.app_name) + " " +pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException");
        }

        JsonObject request_json = new JsonObject();
        try {
            request_json.addProperty("device", "multipos");
            request_json.addProperty("action", "register");
            request_json.addProperty("version", version);
            request_json.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            request_json.addProperty("name", LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.DEVICE_NAME,""));
        } catch (Exception e ) {
            Debug.e(TAG,"Exception " + e.getMessage());
        }
        return request_json.toString();
    }

    // Only the certificate that the multi-POS server presents (multipos/cert.pem) is trusted.
    private TrustManager[] generateTrustedCerts() throws GeneralSecurityException, IOException {
        // Loading with null creates an empty keystore, so the bundled certificate becomes its only
        // entry.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        try (InputStream certificate = getAssets().open("multipos/cert.pem")) {
            keyStore.setCertificateEntry("multipos", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory.getTrustManagers();
    }

    private SSLSocketFactory generateSSLFactory() throws GeneralSecurityException, IOException {
        // No key managers are passed, so the client presents no certificate of its own; trust
        // comes from generateTrustedCerts alone.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, generateTrustedCerts(), new SecureRandom());

        return sslContext.getSocketFactory();
    }

    public void startSocket(){
        webSocketTasks = new ArrayList<>();
        String url = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP,"");
        String port = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_PORT,"");
        Debug.d(TAG,"url = "+url);
        Debug.d(TAG,"startSocket()  is called");
        Debug.d(TAG,"port = "+port);

        try {
            // Closes any earlier socket with code 1000 before a new one is opened, so only one
            // connection is kept in clientWebSocket.
            stopSocket();
            Request request = new Request.Builder().url("wss://"+url+":"+port).build();
            EchoWebSocketListener listener = new EchoWebSocketListener();
            // generateTrustedCerts is called a second time here, and its first trust manager is
            // cast to X509TrustManager to pair with the socket factory.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(generateSSLFactory(), (X509TrustManager)generateTrustedCerts()[0])
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    }).pingInterval(30000, TimeUnit.MILLISECONDS).build();

            clientWebSocket = okHttpClient.newWebSocket(request, listener);
            // Each call builds a fresh client. Shutting down its executor lets already-submitted
            // work finish while the client accepts no further calls.
            okHttpClient.dispatcher().executorService().shutdown();
            Debug.d(TAG,"clientWebSocket pingInterval " + okHttpClient.pingIntervalMillis());
        } catch (IllegalArgumentException e) {
                Debug.e(TAG,"IllegalArgumentException = " + e.getMessage());
        } catch (KeyManagementException e) {
            Debug.e(TAG,"KeyManagementException = " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Debug.e(TAG,"NoSuchAlgorithmException = " + e.getMessage());
        } catch (Exception e) {
            Debug.e(TAG,"Exception = " + e.getMessage());
        }
    }

    /**
     * Reflects only the stored ENABLE_SHARED_NOTE flag, default false, and not whether a socket is
     * open.
     */
    public static boolean isMultiposClientActive(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE,false);
    }

    /**
     * Does nothing when no socket exists, so repeated calls from network events are harmless.
     */
    public void stopSocket(){
        if (clientWebSocket != null) {
            Debug.d(TAG,"stopSocket");
            Debug.d(TAG,"close() is called / NORMAL_CLOSURE_STATUS");
            clientWebSocket.close(NORMAL_CLOSURE_STATUS, null);
            clientWebSocket = null;
        }
    }

    /**
     * The task is added to the list before sending, so a reply can be matched by its uuid. It is
     * added whether or not the send succeeds.
     */
    public boolean sendTask(Context context, WebSocketTask webSocketTask) {
        Debug.d(TAG,"send webSocketTask");
        Debug.d(TAG,"what = "+webSocketTask.getJsonObject().toString());
        getTasks().add(webSocketTask);
        return send(context, webSocketTask.getJsonObject());
    }

    /**
     * Returns true only when a socket exists and accepts the frame. Without a socket it returns
     * false and sends nothing.
     */
    public boolean send(Context context, JsonObject content) {

        String uuid = UUID.randomUUID().toString();
        Debug.d(TAG,"uid = "+uuid+" / " + uuid.length());

        Debug.d(TAG, "send / "+content.toString());

        boolean success = false;
        if(clientWebSocket != null) {
            Debug.d(TAG,"clientWebSocket != null");

            if(Debug.debug) {
                Debug.d(TAG, content.toString());
                Debug.d(TAG,"size kb = "+ Tools.getBytesSize(content.toString()));
            }

            try {
                // Sends the compressed bytes of the JSON text; onMessage(ByteString) reverses this
                // step for incoming frames.
                byte[] data = DataCompression.INSTANCE.compress(content.toString());
                // OkHttp's send returns false when the frame cannot be queued, for example on a
                // closing socket. The service then reconnects and reports failure for this
                // message.
                if(clientWebSocket.send(ByteString.of(data))) {
                    Debug.d(TAG,"clientWebSocket.send");
                    success = true;
                } else {
                    // SEND ERROR
                    // RECONNECT
                    startSocket();
                }
            } catch (NullPointerException e) {
                Debug.e(TAG,"NullPointerException "+e.getMessage());
            }
        }
        return success;
    }

    /**
     * Hands the reply to every task whose uuid equals uuid_action and removes it from the pending
     * list. Any exception raised during the loop is logged and swallowed.
     */
    private void executeAndRemove(String uuid_action, JsonObject json) {
        Debug.d(TAG, "executeAndRemove");
        try {
            ArrayList<WebSocketTask> tasks = getTasks();
            for (WebSocketTask task: tasks) {
                if(task.getUuid().equals(uuid_action)) {
                    Debug.d(TAG, "onResponse");
                    task.onResponse(json);
                    Debug.d(TAG, "remove");
                    getTasks().remove(task);
                }
            }
        } catch( Exception e ) {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
    }

    /**
     * Routes one server message. Replies carrying request.uid_action go only to their task. Update
     * and print requests set flags or queue print jobs. Everything else, and the update or print
     * requests too, is broadcast afterwards.
     */
    private void decryptResponse(String data) {
        Debug.d(TAG,"Receiving data");
        Debug.d(TAG,"data = "+data);

        JsonObject response_JsonObject;
        try {
            // Text that is not valid JSON is logged and dropped, with no broadcast.
            response_JsonObject = JsonParser.parseString(data).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            Debug.d(TAG, "JsonSyntaxException "+e.getMessage());
            return;
        }


        Debug.d(TAG,"size kb = "+ Tools.getBytesSize(data));
        Gson gson = new GsonBuilder().create();
        JsonObject response = gson.fromJson(data, JsonElement.class).getAsJsonObject();

        JsonObject request = response.getAsJsonObject("request");
        if(request != null) {
            // This branch returns early, so task replies are never broadcast.
            if(request.has("uid_action")) {
                String uuid_action = request.get("uid_action").getAsString();
                executeAndRemove(uuid_action, response);
                return;
            } else if(request.has("action")) {

                // Each update type sets its own static flag on HomeActivity: sync_settings,
                // sync_printers or sync.
                if(request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync_settings")) {
                    Debug.d(TAG,"sync_settings");
                    HomeActivity.MULTIPOS_SETTINGS_SYNC = true;
                } else if(request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync_printers")) {
                    Debug.d(TAG,"sync_printers");
                    HomeActivity.MULTIPOS_PRINTERS_SYNC = true;
                } else if(request.get("action").getAsString().equals("update") && request.get("type").getAsString().equals("sync")) {
                    Debug.d(TAG,"sync");
                    HomeActivity.MULTIPOS_CLIENT_SYNC = true;
                } else if(request.get("action").getAsString().equals("print") && request.get("type").getAsString().equals("prepare")) {
                    Debug.d(TAG,"print prepare");
                    gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    JsonObject task_json = response.get("task").getAsJsonObject();
                    PrintingTask task = gson.fromJson(task_json.toString(), PrintingTask.class);
                    DevicePrinter printer = MyWebSocketServer.getPrinter(task.getPrinter().signature);
                    Debug.d(TAG,"printingTask "+task.getPrinter().signature);
                    if(printer != null) {
                        Debug.d(TAG,"founded "+printer.device.name);
                        task.setPrinter(printer);
                        task.setContext(this);
                        task.getTeskClassJson(task_json.get("object").getAsJsonObject());
                        printer.pushTask(task);
                    }


                }
            }
        }

        // setPackage limits delivery of this broadcast to this app's own receivers.
        Intent intent = new Intent(MY_CLIENT_SERVICE_INTENT);
        intent.setPackage(getPackageName());
        intent.putExtra("json", response_JsonObject.toString());
        Debug.d(TAG,"sendBroadcast() is called");
        sendBroadcast(intent);
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.d(TAG, "mMessageReceiver");
        // The extra uses the same key as the action name. A missing extra counts as false and
        // closes the socket.
        boolean networkIsOn  = intent.getBooleanExtra(ACTION_NETWORK_STATE_CHANGED, false);
        Debug.d(TAG, "networkIsOn = "+networkIsOn);
        if(networkIsOn) {
            startSocket();
        } else {
            stopSocket();
        }
    }
};


}
