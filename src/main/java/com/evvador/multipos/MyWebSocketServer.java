/*
 * Runs the WebSocket server that links satellite point-of-sale devices and display screens to this
 * terminal, and turns their JSON requests into database reads, writes, lock changes and print
 * jobs. A connection is only served after it sends a "register" request: that attaches a
 * DeviceMultipos to the socket and adds it to the connection list it shares with
 * MultiPosServerService, within the device limit. Every reply echoes the parsed request under
 * "request" and carries either "response" or "error". Devices of type "multipos" get compressed
 * binary frames and all others get plain text. Changes are broadcast to multipos devices through
 * the dispatch methods, and when logging is enabled every event is appended to a daily file.
 */
package com.evvador.multipos;

import android.content.Context;
import android.util.Log;

import com.evvador.R;
import com.evvador.asynctask.multipos.GetNotesPerVendor;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.KitchenHistory;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.api.ThemeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.HotelBooking;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket server whose handlers do all the request dispatching inline; it keeps no state of its
 * own beyond the shared connection list and the optional log file.
 */
public class MyWebSocketServer extends WebSocketServer {

    private final static String TAG = "MyWebSocketServer";

    /**
     * Application context taken from the service, used for database helpers, preferences, string
     * resources and printing tasks.
     */
    private final Context ctx;
    /**
     * Owning service, told when devices are added or removed and when notes change so its own
     * screen can refresh.
     */
    private final MultiPosServerService service;
    /**
     * The service's own list object, not a copy, so adds and removes here are seen by the service;
     * it holds only sockets that completed a successful "register".
     */
    private final ArrayList<WebSocket> conns;
    /**
     * Prefix of the log file name; the constructor appends an underscore, the day from
     * Tools.today() and ".txt".
     */
    public final static String LOG_FILE = "multipos_server_logs";
    /**
     * Stays null when logging is disabled at construction, which turns every writeLog call into a
     * no-op.
     */
    private File file;

    /**
     * Binds to the given port on all local interfaces and accepts only the single draft passed in;
     * the logging decision is made once here, so changing the preference later has no effect until
     * a new server is built.
     */
    public MyWebSocketServer(MultiPosServerService service, int port, Draft d) throws UnknownHostException {
        super( new InetSocketAddress( port ), Collections.singletonList(d));
        this.service = service;
        this.ctx = service.getApplicationContext();
        // Shares the service's list instead of making a new one, so both sides agree on which
        // devices are connected.
        this.conns = service.getConns();
        // The log preference defaults to false, so without the setting no directory or file is
        // created.
        if(LocalPreferenceManager.getInstance(service.getApplicationContext()).getBoolean(LocalPreferenceConstant.activateLogs, false)) {
            Debug.d(TAG, "activateLogs is true");
            // Logs live in a "multipos" folder under the app's external files directory; mkdirs is
            // harmless when the folder already exists.
            File sdCard = new File(service.getApplicationContext().getExternalFilesDir(null) + File.separator + "multipos");
            sdCard.mkdirs();
            // The day is fixed in the file name at construction, so a server that runs past
            // midnight keeps appending to the file of the day it started.
            file = new File(sdCard.getAbsolutePath(), LOG_FILE + "_" + Tools.today() + ".txt");
        }
        // Written after the file is chosen, so it is the first line of the log when logging is on
        // and is dropped otherwise.
        writeLog("MyWebSocketServer is called");
    }

    @Override
    public void onStart() {
        // Only logs; the server needs no setup once it is listening.
        writeLog("onStart() is called");
    }

    @Override
    public void onOpen( WebSocket conn, ClientHandshake handshake ) {
        // Opening a socket does not make it a known device; it is added to conns only when its
        // first "register" request is accepted.
        writeLog("onOpen() is called");
    }

    @Override
    public void onClose( WebSocket conn, int code, String reason, boolean remote ) {
        // Logs the close code, reason and whether the peer closed it, to help trace disconnects.
        writeLog("onClose() is called / code = "+code+" / reason "+reason+" / remote "+remote);
        // Locks the shared list for the removal, matching the lock used when devices are added
        // during registration.
        synchronized (conns) {
            conns.remove(conn);
        }
        // The attachment set during registration is handed to the service, so devices that were
        // refused for capacity still carry a DeviceMultipos here.
        service.onDeviceRemoved((DeviceMultipos) conn.getAttachment());
    }

    @Override
    public void onError( WebSocket conn, Exception ex ) {
        writeLog("onError() is called");
        // Exceptions without a message are only logged as a call and are not written to the
        // tracing database.
        if(ex.getMessage() != null) {
            writeLog("Exception " + ex.getMessage());

            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", ex.getMessage());

            // Records the error message as "data_1" of a MULTIPOS_SERVER_STOP tracing event so the
            // failure is kept in the audit trail.
            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.MULTIPOS_SERVER_STOP,
                    TracingDatabaseManager.getJsonLine(ctx, CustomEvents.MULTIPOS_SERVER_STOP, data).toString());
        }
    }

    /**
     * Pushes screen data to every connected device registered with type "display"; because send
     * only compresses for "multipos" devices, these receive the JSON as a text frame.
     */
    public void sendDisplayData(JSONObject data) {
        for(WebSocket ws : conns) {
            // The cast holds because a socket enters conns only after register has attached a
            // DeviceMultipos to it.
            if(((DeviceMultipos) ws.getAttachment()).type.equals("display")) {
                sendToDevice(ws, data);
            }
        }
    }

    /**
     * Tells every multipos device that a note was locked or released, then gives the same frame to
     * the service so the local screen updates too. The frame looks like
     * {"request":{"action":"update","type":"lock","id_note":12,"locked":true}}.
     */
    public void dispatch_lock_note(long id_note, boolean locked) {
        Debug.d(TAG, "dispatch_lock_note");

        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "update");
        requestJsonObject.addProperty("type", "lock");
        requestJsonObject.addProperty("id_note", id_note);
        requestJsonObject.addProperty("locked", locked);
        response.add("request", requestJsonObject);
        if(conns != null) {
            for(WebSocket ws : conns) {
                if(((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                    sendToDevice(ws, response);
                }
            }
        }
        // Called even when no device is connected, so the local view still learns of the lock
        // change.
        service.refresh_note(response);
    }

    /**
     * Overload for org.json payloads such as display data and APIDispatcher results; both
     * overloads only turn the object into a string for send.
     */
    private String sendToDevice(WebSocket ws, JSONObject response) {
        return send(ws, response.toString());
    }

    private String sendToDevice(WebSocket ws, JsonObject response) {
        return send(ws, response.toString());
    }

    /**
     * Writes one frame to a socket and logs it. The UUID made here is only logged and returned; it
     * is never put into the frame, and the shown callers ignore it.
     */
    private String send(WebSocket ws, String response) {
        String requestID = UUID.randomUUID().toString();
        writeLog("sendToDevice / " + response);
        writeLog("uid = " + requestID + " / " + requestID.length());
        try {
            // Multipos clients expect binary frames made by DataCompression; displays and other
            // types get the JSON text unchanged.
            if (((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                // Despite its name, this variable holds the compressed bytes that are sent.
                byte[] decompressed = DataCompression.INSTANCE.compress(response);
                // The raw and compressed sizes are only compared in debug builds, to check how
                // much compression saves.
                if(Debug.debug) {
                    Debug.d(TAG, "sendToDevice i / " + response.getBytes().length);
                    Debug.d(TAG, "sendToDevice o / " + decompressed.length);
                }
                ws.send(decompressed);
            } else {
                ws.send(response);
            }
        } catch (WebsocketNotConnectedException e) {
            writeLog("WebsocketNotConnectedException / " + e.getMessage());
        }catch (NotYetConnectedException e) {
            writeLog("NotYetConnectedException / " + e.getMessage());
        }catch (Exception e) {
            writeLog("Exception / " + e.getMessage());
        }
        return requestID;
    }

    /**
     * Sends a "print"/"prepare" request to one device with the task serialized under "task"; only
     * fields marked with Gson's Expose annotation are included.
     */
    public void dispatch_prepare(WebSocket ws, PrintingTask task) {
        Debug.d(TAG, "dispatch_prepare");

        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "print");
        requestJsonObject.addProperty("type", "prepare");
        response.add("request", requestJsonObject);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        response.add("task", gson.toJsonTree(task).getAsJsonObject());
        sendToDevice(ws, response);
    }

    /**
     * Broadcasts a "notify_notes" update so clients reload their note lists. It runs on a new
     * thread, so the request handler that triggered it can send its own reply without waiting for
     * every device.
     */
    public void dispatch_notify_notes() {
        new Thread(() -> {
            Debug.d(TAG, "dispatch_notify_notes");
            JsonObject response = new JsonObject();
            JsonObject requestJsonObject = new JsonObject();
            requestJsonObject.addProperty("action", "update");
            requestJsonObject.addProperty("type", "notify_notes");
            response.add("request", requestJsonObject);
            if (conns != null) {
                // Copies the list under the lock and iterates the copy, so a device that connects
                // or disconnects during the loop cannot cause a ConcurrentModificationException.
                ArrayList<WebSocket> snapshot;
                synchronized (conns) {
                    snapshot = new ArrayList<>(conns);
                }
                for (WebSocket ws : snapshot) {
                    if (((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                        sendToDevice(ws, response);
                    }
                }
            }
            // The service's own refresh is called on the same background thread, after all devices
            // were sent the frame.
            service.refresh_notes(response);
        }).start();
    }

    /**
     * Tells multipos devices to resynchronise their data; nothing is sent to the service or to
     * displays.
     */
    public void dispatch_sync() {
        Debug.d(TAG, "dispatch_sync");
        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "update");
        requestJsonObject.addProperty("type", "sync");
        response.add("request", requestJsonObject);
        if(conns != null) {
            for(WebSocket ws : conns) {
                if(((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                    sendToDevice(ws, response);
                }
            }
        }
    }

    /**
     * Same broadcast shape as dispatch_sync, with type "sync_printers", so clients reload their
     * printer list.
     */
    public void dispatch_printers_sync() {
        Debug.d(TAG, "dispatch_printers_sync");
        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "update");
        requestJsonObject.addProperty("type", "sync_printers");
        response.add("request", requestJsonObject);
        if(conns != null) {
            for(WebSocket ws : conns) {
                if(((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                    sendToDevice(ws, response);
                }
            }
        }
    }

    /**
     * Same broadcast shape as dispatch_sync, with type "sync_settings", so clients reload their
     * settings.
     */
    public void dispatch_settings_sync() {
        Debug.d(TAG, "dispatch_settings_sync");
        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "update");
        requestJsonObject.addProperty("type", "sync_settings");
        response.add("request", requestJsonObject);
        if(conns != null) {
            for(WebSocket ws : conns) {
                if(((DeviceMultipos) ws.getAttachment()).type.equals("multipos")) {
                    sendToDevice(ws, response);
                }
            }
        }
    }

    /**
     * Sends a free-text message to one device as an "add"/"message" request, with the text as the
     * string value of "response".
     */
    public void dispatch_message(WebSocket ws, String msg) {
        Debug.d(TAG, "dispatch_message");
        JsonObject response = new JsonObject();
        JsonObject requestJsonObject = new JsonObject();
        requestJsonObject.addProperty("action", "add");
        requestJsonObject.addProperty("type", "message");
        response.add("request", requestJsonObject);
        response.addProperty("response", msg);
        sendToDevice(ws, response);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Text frames go straight to the shared handler; binary frames arrive in the ByteBuffer
        // overload and are decompressed first.
        decryptResponse(conn, message);
    }

    /**
     * Central handler for every incoming request. It parses the JSON, handles "register", rejects
     * unknown sockets, and then switches on "action" and usually on "type"; each branch builds the
     * reply on the same response object so the request is echoed back.
     */
    private void decryptResponse(WebSocket conn, String message) {
        writeLog("decryptResponse() is called = " + message);

        JsonObject jsonObject;
        try {
            jsonObject = JsonParser.parseString(message).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            JsonObject response = new JsonObject();
            JsonObject requestJsonObject = new JsonObject();
            requestJsonObject.addProperty("code", -4);
            requestJsonObject.addProperty("message", "ERR_INVALID_DATA");
            response.add("error", requestJsonObject);
            sendToDevice(conn, response);
            return ;
        }

        // The parsed request is echoed under "request" in every success reply so the client can
        // match the reply to what it asked.
        JsonObject response = new JsonObject();
        response.add("request", jsonObject);
        // Registration is the only action accepted from a socket that is not yet in conns.
        if(jsonObject.get("action").getAsString().equals("register")) {
            DeviceMultipos d = new DeviceMultipos( jsonObject.get("device").getAsString(),
                    jsonObject.get("version").getAsString(),
                    (jsonObject.has("name") ?  jsonObject.get("name").getAsString() : "--") );
            // The device is attached before the capacity check, so even a refused socket has an
            // attachment when it later closes.
            conn.setAttachment(d);
            // Capacity check on the number already registered; for example with a limit of 3 and 3
            // devices connected, the fourth registration gets error -2 "TOO MANY CONNECTIONS".
            if(conns != null && conns.size() < MultiPosServerService.getMaxDevices(ctx)) {
                // A registration with type "theme" receives the theme payload from ThemeManager
                // instead of the login reply.
                if(jsonObject.has("type") && jsonObject.get("type").getAsString().equals("theme")) {
                    ThemeManager theme = new ThemeManager(ctx);
                    sendToDevice(conn, theme.get());
                }
                else {
                    // The login reply gives the account login, the point-of-sale id and a fixed
                    // version_code the client reads.
                    JsonObject responseJsonObject = new JsonObject();
                    responseJsonObject.addProperty("login", MyApplication.getInstance().getLogin());
                    responseJsonObject.addProperty("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
                    responseJsonObject.addProperty("version_code", 16);
                    response.add("response", responseJsonObject);
                    sendToDevice(conn, response);
                }
                // The socket is added only after its reply has been sent, under the same lock used
                // for removal in onClose.
                synchronized (conns) {
                    conns.add(conn);
                }
                service.onDeviceAdded(d);
            } else {
                JsonObject requestJsonObject = new JsonObject();
                requestJsonObject.addProperty("code", -2);
                requestJsonObject.addProperty("message", "TOO MANY CONNECTIONS");
                response.add("error", requestJsonObject);
                sendToDevice(conn, response);
            }
        } else {
            // Any action other than register from a socket that never registered, or was refused,
            // gets error -3 and is not processed.
            if(!conns.contains(conn)) {
                JsonObject errorResponse = new JsonObject();
                JsonObject requestJsonObject = new JsonObject();
                requestJsonObject.addProperty("code", -3);
                requestJsonObject.addProperty("message", "ERR_UNKNOW_DEVICE");
                errorResponse.add("error", requestJsonObject);
                sendToDevice(conn, errorResponse);
            } else {
                // Safe to read as DeviceMultipos here because only registered sockets reach this
                // branch.
                DeviceMultipos d = conn.getAttachment();

                // The optional "n_log" value is stored on the device on every request that carries
                // it.
                if(jsonObject.has("n_log"))
                    d.nLog = jsonObject.get("n_log").getAsString();

                switch(jsonObject.get("action").getAsString()) {
                    case "join":
                        {
                            // Joins two shared notes ("from" into "to"), replies with the integer
                            // result code from the helper, then tells every client to reload
                            // notes.
                            if ("note".equals(jsonObject.get("type").getAsString())) {
                                long mainId = jsonObject.get("from").getAsLong();
                                long joinId = jsonObject.get("to").getAsLong();

                                int result = MyApplication.getInstance().getDatabase().sharedNoteHelper.join(ctx, mainId, joinId);

                                JsonObject requestJsonObject = new JsonObject();
                                requestJsonObject.addProperty("code", result);
                                response.add("response", requestJsonObject);
                                sendToDevice(conn, response);
                                dispatch_notify_notes();
                            }
                        }
                        break;
                    case "get":
                        switch(jsonObject.get("type").getAsString()) {
                            // Returns the kitchen history of the note given by "id" as "list",
                            // with "count" equal to the list size.
                            case "kitchen_history":
                            {
                                ArrayList<KitchenHistory> kitchenHistories = MyApplication.getInstance().getDatabase().kitchenTracingHelper
                                        .getByIDNote(jsonObject.get("id").getAsLong(), 10);
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                JsonArray array = gson.toJsonTree(kitchenHistories).getAsJsonArray();
                                JsonObject item = new JsonObject();
                                item.add("list", array);
                                item.addProperty("count", kitchenHistories.size());
                                response.add("response", item);
                                sendToDevice(conn, response);
                                break;
                            }
                            case "settings":
                            {
                                JsonObject item = new JsonObject();
                                // Returns the multipos settings stored in local preferences as
                                // "list".
                                item.add("list", LocalPreferenceManager.getInstance(ctx).getMultipos());
                                response.add("response", item);
                                sendToDevice(conn, response);
                                break;
                            }
                            case "tickets":
                            {
                                // The "filters" object is turned back into a string and read into
                                // GetTicketsFilter, so only its Expose-annotated fields are taken
                                // into account.
                                String filterJsonString = jsonObject.get("filters").toString();
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                GetTicketsFilter filter = gson.fromJson(filterJsonString, GetTicketsFilter.class);
                                ArrayList<NoteTicket> tickets = MyApplication.getInstance().getDatabase().noteHelper.getAll(filter);
                                JsonArray array = gson.toJsonTree(tickets).getAsJsonArray();
                                JsonObject item = new JsonObject();
                                item.add("list", array);
                                item.addProperty("count", tickets.size());
                                response.add("response", item);
                                sendToDevice(conn, response);
                                Debug.d(TAG, "get tickets is finished " + conn.toString());
                                break;
                            }
                            // Looks up a closed ticket by "id"; when none exists the reply carries
                            // a JSON null "response", not an error.
                            case "ticket":
                            {
                                long id_note = jsonObject.get("id").getAsLong();
                                NoteTicket ticket = MyApplication.getInstance().getDatabase().noteHelper.get(id_note);
                                if(ticket != null) {
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    response.add("response", gson.toJsonTree(ticket).getAsJsonObject());
                                } else {
                                    response.add("response", null);
                                }
                                sendToDevice(conn, response);
                                break;
                            }
                            case "file":
                            {
                                String fileName = jsonObject.get("name").getAsString();
                                // Only a bare file name is read, so a name holding a path or "."
                                // or ".." gets a null response.
                                if (isPlainFileName(fileName)) {
                                    JsonObject fileContentAsJSONObject = Tools.readJSONFile(ctx, fileName);
                                    response.add("response", fileContentAsJSONObject);
                                } else {
                                    response.add("response", null);
                                }
                                sendToDevice(conn, response);
                                break;
                            }
                            case "note":
                            {
                                long id_note = jsonObject.get("id").getAsLong();
                                // Opening a note locks it by default; only an explicit
                                // "block_note": false opens it read-only.
                                boolean block = !jsonObject.has("block_note") || jsonObject.get("block_note").getAsBoolean();
                                NoteTicket note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id_note);
                                if(note != null) {
                                    // When locking, the device records the note id so a later
                                    // unlock can release it.
                                    if(block)
                                        d.idNote = note.getIdNote();
                                    else {
                                        // A read-only open clears the lock fields on the copy sent
                                        // back, so the client does not show the note as blocked.
                                        note.blockedDevice = null;
                                        note.blocked = false;
                                    }
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    response.add("response", gson.toJsonTree(note).getAsJsonObject());
                                } else {
                                    response.add("response", null);
                                }
                                sendToDevice(conn, response);
                                // The lock broadcast goes out after the reply, and only when a
                                // note was found and locking was asked for.
                                if(note != null && block)
                                    dispatch_lock_note(note.getIdNote(), true);
                                break;
                            }
                            case "notes":
                            {
                                Debug.d(TAG, "get notes is called " + conn.toString());

                                // Listing notes sets the held note id to -99 directly, without
                                // dispatching an unlock, so unlockNote afterwards sends nothing
                                // for that note.
                                d.idNote = -99;
                                // Missing fields fall back to level -99, filter 0, light mode off
                                // and user log 0; the helper receives the inverse of light_mode.
                                int king = (jsonObject.has("level") ? jsonObject.get("level").getAsInt() : -99);
                                int filter_what = (jsonObject.has("filter") ? jsonObject.get("filter").getAsInt() : 0);
                                boolean serverMode = (jsonObject.has("light_mode") && jsonObject.get("light_mode").getAsBoolean());
                                long id_user_log = (jsonObject.has("id_user_log") ? jsonObject.get("id_user_log").getAsLong() : 0);
                                ArrayList<NoteTicket> notes = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(king, filter_what, !serverMode, id_user_log);

                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                                JsonArray array = gson.toJsonTree(notes).getAsJsonArray();

                                JsonObject item = new JsonObject();
                                item.add("list", array);
                                item.addProperty("count", notes.size());

                                response.add("response", item);
                                sendToDevice(conn, response);


                                Debug.d(TAG, "get notes is finished " + conn.toString());

                                break;
                            }
                            // Same reply shape as "notes", but the list comes from
                            // GetNotesPerVendor and no filters from the request are used.
                            case "notes_per_vendor":
                            {
                                Debug.d(TAG, "get notes is called " + conn.toString());

                                d.idNote = -99;
                                List<NoteTicket> notes = new ArrayList<>(GetNotesPerVendor.Companion.createListNoteTicketWaitingPerVendor(ctx));

                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                                JsonArray array = gson.toJsonTree(notes).getAsJsonArray();

                                JsonObject item = new JsonObject();
                                item.add("list", array);
                                item.addProperty("count", notes.size());

                                response.add("response", item);
                                sendToDevice(conn, response);


                                Debug.d(TAG, "get notes is finished " + conn.toString());

                                break;
                            }
                            case "table":
                            {
                                // Reads every integer in "locations" and asks whether a note
                                // already occupies those places for the given sale method, passing
                                // the caller's id_note.
                                ArrayList<Integer> locations = new ArrayList<>();
                                for(int i=0; i<jsonObject.getAsJsonArray("locations").size(); i++) {
                                    locations.add(jsonObject.getAsJsonArray("locations").get(i).getAsInt());
                                }
                                long id = MyApplication.getInstance().getDatabase().sharedNoteHelper.issetTable(
                                        jsonObject.get("id_sale_method").getAsLong(), locations, jsonObject.get("id_note").getAsLong());
                                NoteTicket note = null;
                                // Only a positive id is treated as an existing note; for example a
                                // result of 0 leaves note null and the reply has a null response.
                                if(id > 0)
                                    note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);

                                if(note != null) {
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    response.add("response", gson.toJsonTree(note).getAsJsonObject());
                                } else {
                                    response.add("response", null);
                                }
                                sendToDevice(conn, response);
                                break;
                            }
                            case "stock":
                            {
                                // Stock lines are looked up by the "only_minimum" flag and
                                // "id_product"; both fields are required.
                                ArrayList stockModels = MyApplication.getInstance().getDatabase().stockModelHelper
                                        .getCurrent(jsonObject.get("only_minimum").getAsBoolean(), jsonObject.get("id_product").getAsLong(), false);
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                JsonArray array = gson.toJsonTree(stockModels).getAsJsonArray();

                                JsonObject item = new JsonObject();
                                item.add("list", array);
                                response.add("response", item);
                                sendToDevice(conn, response);
                                break;
                            }
                            case "printers":{
                                JsonObject item = new JsonObject();
                                ArrayList<MyPrinter> printers = new ArrayList<>();
                                // With "id_printer" the reply holds at most that one printer, an
                                // empty list if it is unknown; without it every printer from
                                // get(false) is returned.
                                if(jsonObject.has("id_printer")) {
                                    long id_printer = jsonObject.get("id_printer").getAsLong();
                                    MyPrinter p = MyApplication.getInstance().getDatabase().printerHelper.getByID(id_printer);
                                    if (p != null)
                                        printers.add(p);
                                } else {
                                    printers = MyApplication.getInstance().getDatabase().printerHelper.get(false);
                                }
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                item.add("list", gson.toJsonTree(printers).getAsJsonArray());
                                response.add("response", item);
                                sendToDevice(conn, response);
                                break;
                            }
                        }

                        break;
                    // Releases the note this device holds, echoes the request as the reply and
                    // tells every client to reload notes.
                    case "unlock":
                    	if(jsonObject.get("type").getAsString().equals("note")) {
                            unlockNote(d);
                            sendToDevice(conn, response);
                            dispatch_notify_notes();
	                	}
                        break;
                    case "delete":
                    	// Removes the shared note by "id_note", passing the "r_note" value to the
                    	// helper, replies with an empty response object and tells every client to
                    	// reload notes.
                    	if(jsonObject.get("type").getAsString().equals("note")) {
                            response.add("response", new JsonObject());
                            MyApplication.getInstance().getDatabase().sharedNoteHelper.remove(jsonObject.get("id_note").getAsLong(), jsonObject.get("r_note").getAsString());
                            sendToDevice(conn, response);
                            dispatch_notify_notes();
	                	}
                        break;
                    case "add":
                    {
                        Debug.d(TAG, "case add" );
                        // A "t_hotel" add reads a note and a hotel booking from the request and
                        // hands both to thaisTransfer; the resulting note is returned when there
                        // is one.
                        if(jsonObject.get("type").getAsString().equals("t_hotel")) {
                            Debug.d(TAG, "type t_hotel" );

                            String jsonString = jsonObject.get("note").toString();
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            NoteTicket noteJson = gson.fromJson(jsonString, NoteTicket.class);

                            String hotelBookingJsonString = jsonObject.get("booking").toString();
                            HotelBooking hotelBooking = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                    .fromJson(hotelBookingJsonString, HotelBooking.class);

                            NoteTicket note = MyApplication.getInstance().getDatabase().sharedNoteHelper.thaisTransfer(ctx, hotelBooking, noteJson);
                            if(note != null) {
                                Gson gson2 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                response.add("response", gson2.toJsonTree(note).getAsJsonObject());
                            }
                            sendToDevice(conn, response);
                            dispatch_notify_notes();
                            // Ticket upload runs on its own thread so the socket handler is not
                            // held up by the HTTP call.
                            new Thread(() -> _TicketSync.send(ctx, new MyHttpConnection(ctx), null)).start();
                        }

                        if(jsonObject.get("type").getAsString().equals("note")) {
							// Notes can only be added while a service is open; otherwise the
							// device gets error -5 with the localized message.
							if(ServiceManager.getInstance().getCurrent() != null && ServiceManager.getInstance().getCurrent().isOpened()) {
								String jsonString = jsonObject.get("note").toString();
								Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
								NoteTicket note = gson.fromJson(jsonString, NoteTicket.class);
								// The request object is also the echoed "request" in the reply, so
								// removing "note" here keeps the full note from being sent back a
								// second time.
								jsonObject.remove("note");

                                // For a new note (id 0), outside debug builds, when the country
                                // sets a positive hour periodicity and the opened day has exceeded
                                // it, the device gets error -6 and nothing is saved.
                                if (note.getIdNote() == 0 && !Debug.debug && CountrySpecification.Companion.haveHourPeriodicity() > 0 && MyApplication.getInstance().getDatabase().serviceHelper.getDateOpenedOfADay(ServiceManager.getInstance().getCurrent().getDate()).exceedHourPeriodicity(CountrySpecification.Companion.haveHourPeriodicity())) {
									JsonObject errorResponse = new JsonObject();
									JsonObject requestJsonObject = new JsonObject();
									requestJsonObject.addProperty("code", -6);
									requestJsonObject.addProperty("message", ctx.getString(R.string.error_exceeded_periodicity));
									errorResponse.add("error", requestJsonObject);
									sendToDevice(conn, errorResponse);
									return;
								}

								// A client whose cloud id is unknown locally is inserted first, so
								// the saved note can refer to it.
								if (note.getClient() != null && MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(note.getClient().getId()) == null) {
									MyApplication.getInstance().getDatabase().clientHelper.insert(note.getClient());
								}

								// An existing note sent without "informations" is a normal edit,
								// so the device is recorded as holding it.
								if(note.getIdNote() > 0 && !jsonObject.has("informations"))
									d.idNote = note.getIdNote();

								long idNote;
								// With "informations", only the note's information fields are
								// updated and the note keeps its id.
								if (note.getIdNote() > 0 && jsonObject.has("informations")) {
									idNote = note.getIdNote();
									MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNoteInformations(note);
								} else {

									// Every note saved through this path is attached to the
									// currently open service.
									note.setService(ServiceManager.getInstance().getCurrent());

									// A level above PAYABLE means the note is closed and stored as
									// a ticket; in debug builds it is also inserted into shared
									// notes first.
									if (note.getLevel() > NoteTicket.PAYABLE) {
										if(Debug.debug)
											MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, note);
										idNote = note.getIdNote();
										// The new ticket id is written both to the shared note row
										// and to the in-memory note, so the reply below can load
										// the ticket.
										long idTicket = MyApplication.getInstance().getDatabase().noteHelper.insert(ctx, note);
										MyApplication.getInstance().getDatabase().sharedNoteHelper.setTicketID(note.getIdNote(), idTicket);
										note.setIdTicket(idTicket);
										new Thread(() -> _TicketSync.send(ctx, new MyHttpConnection(ctx), null)).start();
									} else {
										// A note still open is saved as a shared note, and the
										// device now holds the new id so a later unlock releases
										// it.
										idNote = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, note);
										note.setIdNote(idNote);
										d.idNote = idNote;
									}

								}

								// The reply carries the saved ticket for closed notes and the
								// reloaded shared note otherwise; if the lookup fails, "response"
								// is left out.
								if(note.getLevel() > NoteTicket.PAYABLE) {
									NoteTicket ticket = MyApplication.getInstance().getDatabase().noteHelper.get(note.getIdTicket());
									if (ticket != null) {
										Gson gson2 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
										response.add("response", gson2.toJsonTree(ticket).getAsJsonObject());
									}
								} else {
									NoteTicket noteToSend = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(idNote);
									if (noteToSend != null) {
										Gson gson2 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
										response.add("response", gson2.toJsonTree(noteToSend).getAsJsonObject());
									}
								}

								// "unlock_note" releases the held note before the reply is sent,
								// so the lock broadcast goes out first.
								if (jsonObject.has("unlock_note") && jsonObject.getAsJsonPrimitive("unlock_note").getAsBoolean())
									unlockNote(d);

								sendToDevice(conn, response);
								// Every successful note save ends with a notes reload broadcast to
								// all clients.
								dispatch_notify_notes();
							}
							else {
								JsonObject errorResponse = new JsonObject();
								JsonObject requestJsonObject = new JsonObject();
								requestJsonObject.addProperty("code", -5);
								requestJsonObject.addProperty("message", ctx.getString(R.string.error_open_service));
								errorResponse.add("error", requestJsonObject);
								sendToDevice(conn, errorResponse);
							}

						}
                    }
                        break;
                    case "print": {
                        Debug.d(TAG, "case print" );
                        JsonArray printers;
                        // "what" picks the print job kind and is required; "quantity" defaults to
                        // 1 copy.
                        int what = jsonObject.get("what").getAsInt();
                        int quantity = jsonObject.has("quantity") ? jsonObject.get("quantity").getAsInt() : 1;
                        // Kitchen and reclaim prints use the shared note when "id_note" is
                        // present, otherwise the ticket from "id_ticket".
                        if(what == PrintingTask.RECLAM || what == PrintingTask.PREPARE) {
                            Debug.d(TAG, "what == PrintingTask.PREPARE" );
                            NoteTicket note;
                            if (jsonObject.has("id_note")) {
                                long id_note = jsonObject.get("id_note").getAsLong();
                                note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id_note);
                            } else if(jsonObject.has("id_ticket")) {
                                long id_ticket = jsonObject.get("id_ticket").getAsLong();
                                note = MyApplication.getInstance().getDatabase().noteHelper.get(id_ticket);
                            } else {
                                // Without either id the handler returns at once and no reply is
                                // sent; print requests get no reply on any path.
                                return ;
                            }

                            if(note != null) {

                                // add removed option if have
                                if(jsonObject.has("cancellations")) {
                                    Debug.d(TAG, "has cancellations" );
                                    JsonArray cancellationsArray = jsonObject.getAsJsonArray("cancellations");
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    ArrayList<OrderDetail> cancellations = gson.fromJson(cancellationsArray.toString(), new TypeToken<ArrayList<OrderDetail>>(){}.getType());
                                    note.setCancellations(cancellations);
                                }

                                printers = new JsonArray();
                                // A JSON null "printers" leaves the empty array, so the print
                                // service gets no device printers.
                                if (!jsonObject.get("printers").isJsonNull())
                                    printers = jsonObject.get("printers").getAsJsonArray();

                                ArrayList<DevicePrinter> devicePrinters = new ArrayList<>();

                                for (int i2 = 0; i2 < printers.size(); ++i2) {
                                    // A printer that is remote for the client is matched to a
                                    // printer attached to this server by signature and device
                                    // name, and is marked Local for the print service.
                                    if (printers.get(i2).getAsJsonObject().getAsJsonObject("device").get("access").getAsString().equals("Distant")) {
                                        DevicePrinter devicePrinter = getThePrinter(printers.get(i2).getAsJsonObject().get("signature").getAsString(), printers.get(i2).getAsJsonObject().getAsJsonObject("device").get("name").getAsString());
                                        if (devicePrinter != null) {
                                            devicePrinter.device.access = DevicePrinter.AccessMode.Local.toString();
                                            devicePrinters.add(devicePrinter);
                                        }
                                    } else if (printers.get(i2).getAsJsonObject().getAsJsonObject("device").get("access").getAsString().equals("Local")) {
                                        DevicePrinter devicePrinter = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(printers.get(i2).getAsJsonObject().toString(), DevicePrinter.class);
                                        devicePrinter.device.access = DevicePrinter.AccessMode.Distant.toString();
                                        devicePrinter.conn = conn;
                                        Debug.d(TAG, "getPrinter pocket");
                                        Debug.d(TAG, devicePrinter.signature);
                                        devicePrinters.add(devicePrinter);
                                    }
                                }

                                MyApplication.getInstance().getPrintService().prepare(what, note, quantity, devicePrinters);
                            }

                        } else if(what == PrintingTask.TICKET) {
                            Debug.d(TAG, "what == PrintingTask.TICKET" );
                            // Ticket reprints need a printer attached to this server that is not
                            // marked multiple, found by signature.
                            DevicePrinter printer = getPrinter(jsonObject.get("printer").getAsString());
                            NoteTicket note = null;
                            if (jsonObject.has("id_note"))
                                note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObject.get("id_note").getAsLong());
                            // "id_ticket" is read after "id_note", so when both are present the
                            // ticket wins.
                            if (jsonObject.has("id_ticket"))
                                note = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObject.get("id_ticket").getAsLong());
                            if(note != null && printer != null) {
                                PrintingTask task = new PrintingTask(ctx, printer, PrintingTask.TICKET, note, quantity);
                                printer.pushTask(task);
                            }
                        } else if(what == PrintingTask.JUSTIFICATIF) {
                            Debug.d(TAG, "what == PrintingTask.JUSTIFICATIF" );

                            // A receipt print needs both the ticket and the printer; otherwise
                            // nothing is printed or saved.
                            NoteTicket ticket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObject.get("id_ticket").getAsLong());
                            DevicePrinter printer = getPrinter(jsonObject.get("printer").getAsString());
                            if(ticket != null && printer != null) {
                                Debug.d(TAG, "GsonBuilder" );
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                JsonArray itemsJsonArray = jsonObject.getAsJsonArray("items");
                                ArrayList<Justificatif> justificatifs = new ArrayList<>();
                                for(int i2=0; i2<itemsJsonArray.size(); i2++){
                                    Debug.d(TAG, "items.size " + itemsJsonArray.size() );
                                    Justificatif justificatif = gson.fromJson(itemsJsonArray.get(i2).getAsJsonObject().toString(), Justificatif.class);
                                    justificatif.setTicket(ticket);
                                    // Each receipt item is linked to its ticket and saved before
                                    // the print task is queued, so the record exists even if
                                    // printing fails.
                                    MyApplication.getInstance().getDatabase().justificatifSignatureHelper.insert(ctx, justificatif);
                                    Debug.d(TAG, "justificatif" );
                                    justificatifs.add(justificatif);
                                }
                                Debug.d(TAG, "pushTask" );
                                PrintingTask task = new PrintingTask(ctx, printer, PrintingTask.JUSTIFICATIF, justificatifs);
                                printer.pushTask(task);
                            }
                        } else if(what == PrintingTask.KITCHEN_MESSAGE) {
                            Debug.d(TAG, "what == PrintingTask.KITCHEN_MESSAGE" );
                            // A kitchen message is printed as a Prepare for the note, using the
                            // printer's device name and its light reclaim setting.
                            NoteTicket note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(jsonObject.get("id_note").getAsLong());
                            DevicePrinter printer = getPrinter(jsonObject.get("printer").getAsString());
                            String kitchenMessage = jsonObject.get("message").getAsString();
                            if(note != null && printer != null) {
                                Prepare prepare = new Prepare(note, printer.device.name, printer.device.isReclamLight());
                                prepare.setMessage(kitchenMessage);
                                PrintingTask task = new PrintingTask(ctx, printer, PrintingTask.KITCHEN_MESSAGE, prepare, quantity);
                                printer.pushTask(task);
                            }
                        } else if(what == PrintingTask.PREPARE_REPRINT) {
                            // Reprints a stored kitchen history entry by its "id"; an unknown id
                            // does nothing.
                            KitchenHistory kitchenHistory = MyApplication.getInstance().getDatabase().kitchenTracingHelper.getByID(jsonObject.get("id")
                                    .getAsLong());
                            if (kitchenHistory != null)
                                MyApplication.getInstance().getPrintService().reprint(kitchenHistory);
                        }

                    }
                        break;
                    case "update":
                        // Duplicate print counters: what 0 increments the N count of a shared
                        // note, 1 the T count and 2 the F count of a ticket; other values and
                        // unknown ids are ignored, and no reply is sent.
                        if(jsonObject.get("type").getAsString().equals("duplicata")) {
                            int what = jsonObject.get("what").getAsInt();
                            long id = jsonObject.get("id").getAsLong();
                            if(what == 0) {
                                NoteTicket note = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(id);
                                if (note != null) {
                                    note.setNbPrintN(note.getNbPrintN() + 1);
                                    MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNbPrintN(ctx, note);
                                }
                            } else if(what == 1) {
                                NoteTicket note = MyApplication.getInstance().getDatabase().noteHelper.get(id);
                                if (note != null) {
                                    note.setNbPrintT(note.getNbPrintT() + 1);
                                    MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintT(note);
                                }
                            } else if(what == 2) {
                                NoteTicket note = MyApplication.getInstance().getDatabase().noteHelper.get(id);
                                if (note != null) {
                                    note.setNbPrintF(note.getNbPrintF() + 1);
                                    MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintF(note);
                                }
                            }
                        }

                        break;
                    default:
                        // Any other action is passed, as the original text, to APIDispatcher, and
                        // its result is sent back.
                        sendToDevice(conn, decript(conn, message));
                        break;
                }
            }
        }
    }

    /**
     * Accepts only a bare name, for example "menu.json"; "data/menu.json" fails because getName
     * returns "menu.json", and "." and ".." are refused explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Broadcasts an unlock only when the device holds a real note id, then resets it to -99, so
     * calling it twice sends a single unlock.
     */
    public void unlockNote(DeviceMultipos d) {
        if(d.idNote > 0)
            dispatch_lock_note(d.idNote, false);
        d.idNote = -99;
    }

    /**
     * Finds a printer attached to this server by signature and device name; returns null when the
     * print service has no list or nothing matches.
     */
    public static DevicePrinter getThePrinter(String signature, String deviceName) {
        if(MyApplication.getInstance().getPrintService().getPrinters() != null) {
            for (DevicePrinter printer : MyApplication.getInstance().getPrintService().getPrinters()) {
                if (printer.device.isAccessLocal() && printer.signature.equals(signature) && printer.device.name.equals(deviceName))
                    return printer;
            }
        }
        return null;
    }

    /**
     * Like getThePrinter but matches on signature alone and skips printers marked as multiple.
     */
    public static DevicePrinter getPrinter(String signature) {
        if(MyApplication.getInstance().getPrintService().getPrinters() != null) {
            for (DevicePrinter printer : MyApplication.getInstance().getPrintService().getPrinters()) {
                if (!printer.isMultiple && printer.device.isAccessLocal() && printer.signature.equals(signature))
                    return printer;
            }
        }
        return null;
    }

    @Override
    public void onMessage( WebSocket conn, ByteBuffer blob ) {
        Debug.d(TAG, "onMessage blob");
        // Reads the buffer's whole backing array and inflates it with DataCompression, then
        // handles the text like any text frame.
        byte[] byteArray = blob.array();

        String decompressed = DataCompression.INSTANCE.decompressToString(byteArray);
        decryptResponse(conn, decompressed);
    }

    /**
     * Parses the raw message with org.json and lets APIDispatcher build the reply; on a parse
     * error it logs and returns null.
     */
    private JSONObject decript(WebSocket conn, String message) {
        try {
            JSONObject response = new JSONObject(message);
            return new APIDispatcher(ctx).get(conn, response);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return null;
    }

    /**
     * Appends one timestamped line to the log file, opening and closing it on each call; any I/O
     * failure is only written to logcat.
     */
    private void writeLog(String message) {
        if(file == null)
            return ;

        Log.d(TAG, "writeLog / " + message);
        // The timestamp uses the device's default locale, so digits follow the system settings.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        try {
            FileOutputStream fOut = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            BufferedWriter bw = new BufferedWriter(myOutWriter);
            String data;
            // A null message is still recorded, with a fixed marker text, so the event is not lost
            // from the log.
            if(message != null)
                data = timestamp + " - " + message + "\n";
            else
                data = timestamp + " - text is null \n";

            bw.write(data);
            bw.flush();
            bw.close();
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }
}
