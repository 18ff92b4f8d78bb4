/*
 * Runs a foreground Android service that owns the list of configured printers and turns each
 * printing request from the app into a PrintingTask queued on a matching DevicePrinter.
 * getPrinters() builds the list lazily from the database plus optional virtual entries, and
 * initialize() rebuilds it on a worker thread and opens connections. Entries that share a
 * signature are flagged isMultiple, and requests are redirected through getMultipleOriginPrinter()
 * to the first such entry. Requests for printers that are not locally accessible go over the
 * multi-POS websocket instead. prepare() also decides which order lines go to kitchen printers and
 * records their claimed and sent state in the database.
 */
package com.evvador.service;

import ZenviLor.SerialPort.NCRCashDrawer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.evvador.R;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.KitchenHistory;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.OrderDetailPrepare;
import com.evvador.datas.PrintBarcode;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._KitchenDisplaySync;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;
import com.evvador.utility.DetailSortedList;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PingThread;
import com.branono.devicerecognizer.POSDevices;
import com.galvedex.library.IminSDKManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.fenmeza.FenmeZa;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintService extends Service {
    public static final String TAG = "PrintService";
    /**
     * Matches the literal id passed to startForeground in showNotification.
     */
    public static final int PRINT_SERVICE_ID = 1;
    /**
     * Returned from onBind; in-process callers cast it to LocalBinder and call getService() to
     * reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Heartbeat thread that initialize starts only when the activatePing preference is on; it is
     * stopped before any restart and in onDestroy.
     */
    private PingThread pingThread;

    /**
     * Set to the service itself in onCreate, before showNotification reads resources through it;
     * tasks and preference lookups all go through it.
     */
    private Context ctx;
    /**
     * Null until initPrinters runs and null again after onDestroy; getPrinters rebuilds it when
     * null. Entry order matters, because exists() and getMultipleOriginPrinter() both return the
     * first match.
     */
    private ArrayList<DevicePrinter> printers;

    /**
     * In-process binding only: getService hands out this very instance, so a caller must live in
     * the same process to use it.
     */
    public class LocalBinder extends Binder {
        public PrintService getService() {
            return PrintService.this;
        }
    }

    @Override
    public void onCreate() {
        // Must come before showNotification, which reads its strings through ctx.
        ctx = this;
        Debug.d(TAG, "onCreate is called");
        // The service goes foreground first in every case. When multi-POS client mode is active,
        // initialize() is skipped, so no connection or ping thread starts here. getPrinters()
        // still builds the list lazily on first use.
        showNotification();
        if(!MultiPosClientService.isMultiposClientActive(PrintService.this)){
            initialize(null);
        }
    }

    private void showNotification(){
        try {
            // Notification channels exist only from Android O on. The channel id "PrintService"
            // equals TAG, which the builder below uses, so the notification lands in this channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                CharSequence name =  ctx.getResources().getString(R.string.name_notification);
                String description = ctx.getResources().getString(R.string.description_notification);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("PrintService", name, importance);
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Intent notificationIntent = new Intent(this, MyApplication.class);
            // FLAG_MUTABLE supplies the mutability flag that newer Android versions require on a
            // PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, TAG)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(ctx.getResources().getString(R.string.name_notification))
                    .setContentText(ctx.getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();

            // Uses 1, the same value as PRINT_SERVICE_ID. Any failure here, such as a missing
            // resource or a refused foreground start, is only logged, and onCreate carries on.
            startForeground(1, notification);
        }catch (Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
        }
    }

    /**
     * liste des imprimantes associées :
     * Tous les types d'impression y sont représentées !
     */
    private void initPrinters() {
        Debug.d(TAG, "initPrinters() is called");
        // Assigning the new list before filling it matters. exists() below reads the list through
        // getPrinters(), and because printers is already non-null it scans the entries added so
        // far instead of calling initPrinters again.
        printers = new ArrayList<>();
        boolean shouldEnableBT = false;
        // Only activated records become entries. A null result also skips the two virtual entries,
        // since they are added inside the same null check.
        ArrayList<MyPrinter> printerList = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        if(printerList != null) {
            for (int i = 0; i < printerList.size(); i++) {
                MyPrinter printer = printerList.get(i);
                if(printer.activated) {
                    // The callback receives a device id and a task list. It finds the entry whose
                    // device.id equals that id and rebuilds each task bound to that entry, keeping
                    // its kind, payload and quantity. It then clears the source list so the tasks
                    // are not run twice. Nothing happens if no id matches.
                    DevicePrinter devicePrinter = new DevicePrinter(PrintService.this, printer, (id, tasks) -> {
                        if (printers != null) {
                            for (DevicePrinter printer1 : printers) {
                                if (printer1.device.id == id) {
                                    Debug.d(TAG, "printer backup found");
                                    Debug.d(TAG, "tasks transferred = " + tasks.size());
                                    for (PrintingTask task : tasks) {
                                        printer1.pushTask(new PrintingTask(ctx, printer1, task.getWhat(), task.getObject(), task.getQuantity()));
                                    }
                                    tasks.clear();
                                    break;
                                }
                            }
                        }
                    });

                    // Duplicate detection works like this: with two activated records sharing
                    // signature S, the first is added with isMultiple false. The second finds
                    // index 0 here and becomes isMultiple, so initialize never connects it and
                    // requests aimed at it are redirected to the first.
                    if(exists(devicePrinter.signature) >= 0){
                        Debug.d(TAG, "devicePrinter.isMultiple");
                        devicePrinter.isMultiple = true;
                    }

                    // Any Bluetooth printer among the activated records triggers the adapter check
                    // after the loop.
                    if(printer.connection.equals(DevicePrinter.ConnectionMode.Bluetooth.toString())){
                        shouldEnableBT = true;
                    }
                    printers.add(devicePrinter);
                }
            }



            // When this preference is set, a virtual Ticket entry with its own connection mode and
            // the address from preferences is appended. It gets no backup callback.
            if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false)) {
                Debug.d(TAG, "PROTOCOL_PAYBRIDGE_IP_ADDRESS");
                ArrayList<String> what = new ArrayList<String>();
                what.add(DevicePrinter.DeviceType.Ticket.toString());

                MyPrinter printer = new MyPrinter(0, "PayBridgePrinter", DevicePrinter.ConnectionMode.PayBridge.toString(), what, new ArrayList<>(), new ArrayList<>(), LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, ""), 62, 19200, true, false);
                printer.setModel("Default_ESCPOS");
                DevicePrinter devicePrinter = new DevicePrinter(PrintService.this, printer, null);
                printers.add(devicePrinter);
            }

            // With the kitchen display option, a virtual entry handling the Prepare and Order
            // types is appended. hasKitchenDisplay() detects it by its connection mode, and that
            // result gates the kitchen display history insert in prepare().
            if(MerchantAccount.Companion.getInstance().hasKitchenDisplayOption()) {
                Debug.d(TAG, "KITCHEN_DISPLAY_GESTION");
                ArrayList<String> what = new ArrayList<String>();
                what.add(DevicePrinter.DeviceType.Prepare.toString());
                what.add(DevicePrinter.DeviceType.Order.toString());

                MyPrinter printer = new MyPrinter(0, "KitchenDisplay", DevicePrinter.ConnectionMode.KitchenDisplay.toString(), what, new ArrayList<>(), new ArrayList<>(), "", 62, 19200, true, false);
                printer.setModel("Default_ESCPOS");
                DevicePrinter devicePrinter = new DevicePrinter(PrintService.this, printer, null);
                printers.add(devicePrinter);
            }
        }

        try {
            // getDefaultAdapter() returns null on hardware without Bluetooth, and enable() can be
            // refused. Either failure is caught and only logged, and the Bluetooth entries stay in
            // the list.
            if (shouldEnableBT) {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Debug.d(TAG, "BluetoothAdapter.getDefaultAdapter().enable()");
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            }
        }catch (Exception e){
            Debug.e(TAG, "Exception enable shouldEnableBT");
        }

    }

    public ArrayList<DevicePrinter> getPrinters(){
        // The list is built lazily on the caller's thread, so the first caller after creation or
        // onDestroy pays for the database read.
        if(printers == null) {
            Debug.e(TAG, "printers == null");
            initPrinters();
        }
        return printers;
    }

    /**
     * ouvre les connexions des imprimantes
     */
    public void initialize(ProgressDialog pDialog) {
        Debug.d(TAG, "initialize() is called");
        // The previous ping thread is stopped before a new one may start, so repeated calls leave
        // at most one running from this service.
        if(pingThread != null){
            pingThread.stop();
        }

        // Closes connections opened by an earlier initialize before the list is replaced. Multiple
        // entries were never connected, and remote entries have no local link.
        if(printers != null) {
            for (DevicePrinter printer : printers) {
                if (!printer.isMultiple && printer.device.isAccessLocal()) {
                    printer.disconnect(null, true);
                }
            }
        }

        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.activatePing, false)) {
            pingThread = new PingThread(this);
            pingThread.start();
        }

        // Rebuilding and connecting run on a worker thread. Looper.prepare gives that thread a
        // Looper, so code on it that creates a Handler bound to the current thread does not throw.
        new Thread(() -> {
            Looper.prepare();

            MyApplication.getInstance().getIngenicoManager();

            // Always rebuilds from the database, replacing the list that was disconnected above.
            initPrinters();

            /* Connexion des imprimantes
             */
            for(DevicePrinter printer : printers) {
                Debug.d(TAG, "printer = "+printer.device.address);

                // Devices of this type are handed to the application-level manager, and the loop
                // still goes on to the connection step for them.
                if(printer.device.isType(DevicePrinter.DeviceType.Ingenico)){
                    Debug.d(TAG, "printer.device.isType(DeviceType.Ingenico)");
                    MyApplication.getInstance().getIngenicoManager().setDevice(printer.device);
                }

                // For the model tested here, only the address and a connection label are saved to
                // preferences: TCP for WiFi_Ethernet, USB for USB_Host and BT otherwise. The
                // continue then skips the connect step, so this service never opens that device's
                // connection.
                if(printer.device.getModel().equals(DevicePrinter.DeviceModel.Star_MPOP.toString())){
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_DEVICE,printer.device.address);
                    if(printer.device.connection.equals(DevicePrinter.ConnectionMode.WiFi_Ethernet.toString()))
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "TCP");
                    else if(printer.device.connection.equals(DevicePrinter.ConnectionMode.USB_Host.toString()))
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "USB");
                    else
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "BT");
                    continue;
                }

                if(printer.device.isAccessLocal()) {
                    // Only local entries that are set to stay connected and are not isMultiple are
                    // connected up front. No connection is opened here for the others.
                    if (printer.isStayConnect() && !printer.isMultiple) {
                        printer.mConnect(true, null, null);
                    }
                }

            }

            // The dialog is dismissed from this worker thread once the connect loop has finished,
            // and its owning activity, if any, is finished on the UI thread.
            if(pDialog != null) {
                pDialog.dismiss();
                if(pDialog.getOwnerActivity() != null) {
                    pDialog.getOwnerActivity().runOnUiThread(pDialog.getOwnerActivity()::finish);
                }
            }

        }).start();
    }

    private boolean hasKitchenDisplay(){
        // Matches on connection mode only, so it is true for the virtual entry added in
        // initPrinters or for a stored record using that mode. Calling it may build the list.
        for(DevicePrinter printer : getPrinters()){
            if(printer.device.connection.equals(DevicePrinter.ConnectionMode.KitchenDisplay.toString())){
                return true;
            }
        }
        return false;
    }

    /**
     * Renvoie l'index de l'imprimante si elle existe
     */
    private int exists(String signature){
        // Returns the index of the first entry with an equal signature, or -1. getPrinters() is
        // called on each pass but returns the same list once built.
        for(int i=0;i<getPrinters().size();i++){
            DevicePrinter device = getPrinters().get(i);
            if(device.signature.equals(signature)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Return true if a Citizen Label printer is configured.
     */
    public boolean haveCitizenLabel(){
        // Matches by model string. An inactive record never counts, because initPrinters only adds
        // activated ones.
        for(DevicePrinter printer : getPrinters()){
            if(printer.device.getModel().equals(DevicePrinter.DeviceModel.Citizen_Label.toString())){
                return true;
            }
        }
        return false;
    }

    public void printTest(DevicePrinter printer){
        Debug.d(TAG, "printTest() is called");
        // The test task goes to the origin entry's queue but carries the requested printer as its
        // payload, so a multiple entry is tested over its origin's connection.
        DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
        multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.TEST, printer));
    }

    public void reprint(KitchenHistory kitchenHistory){
        Debug.d(TAG, "reprint() is called");
        Debug.d(TAG, "kitchenHistory = "+kitchenHistory.getPrinter());
        for(DevicePrinter printer : getPrinters()){
            // History is matched by signature, so when two entries share it, both match and the
            // reprint is requested once per entry. Remote entries ask the server over the
            // websocket using the history id rather than the stored content.
            if(kitchenHistory.getPrinter().equals(printer.signature)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.PREPARE_REPRINT, kitchenHistory.getPrepare()));
                } else {
                    if(MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getReprintPrepareTask(kitchenHistory.getId()));
                }
            }
        }
    }

    public void printSticker(JSONObject jData){
        for(DevicePrinter printer : getPrinters()){
            if(printer.device.getModel().equals(DevicePrinter.DeviceModel.Citizen_Label.toString())){
                // Goes straight to each label-model entry, without the isAccessLocal check or the
                // origin redirect that the other methods use.
                printer.pushTask(new PrintingTask(ctx, printer, PrintingTask.STICKER, jData));
            }
        }
    }

    public void statistic(JSONObject statistic){
        Debug.d(TAG, "statistic() is called");
        for(DevicePrinter printer : getPrinters()){
            // This is the pattern for most methods below. Each local entry of the type queues one
            // task on its origin entry, so two entries sharing a signature queue two copies on the
            // same connection. Remote entries are skipped.
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.TOP_PRODUCTS, statistic));
                }
            }
        }
    }
    public void statistic(JSONObject totalCategory, JSONObject totalRubric, JSONObject totalOffer){
        // The list order (category, rubric, offer) is the order in which the DIARY_SALES task
        // receives them. A null argument is added as it is.
        ArrayList<JSONObject> statistics = new ArrayList<>();
        statistics.add(totalCategory);
        statistics.add(totalRubric);
        statistics.add(totalOffer);

        Debug.d(TAG, "statistic() is called");
        for(DevicePrinter printer : getPrinters()){
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.DIARY_SALES, statistics));
                }
            }
        }
    }

    public void detailOrder(JSONObject order){
        Debug.d(TAG, "order() is called");
        for(DevicePrinter printer: getPrinters()) {
            // Only Order-type entries get the raw JSON, and remote ones are skipped.
            if(printer.device.isType(DevicePrinter.DeviceType.Order)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.ORDER_DETAIL, order));
                }
            }
        }
    }

    public void booking(ArrayList<Booking> bookings){
        Debug.d(TAG, "booking() is called");
        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.BOOKING, bookings));
                }
            }
        }
    }

    public void orderPrepare(Order order){
        Debug.d(TAG, "orderPrepare() is called");
        for(DevicePrinter printer: getPrinters()) {
            // A fresh OrderDetailPrepare is built for each printer. handleDetails receives that
            // printer and the raw details array, and a task is queued only if hasReclam ends up
            // true.
            if(printer.device.isAccessLocal() && printer.device.isType(DevicePrinter.DeviceType.Prepare)) {
                if (printer.device.isAccessLocal()) {
                    try {
                        OrderDetailPrepare prepare = new OrderDetailPrepare(order);

                        prepare.handleDetails(printer, prepare.getDetails(), order.getJSONArray("details"));

                        if(prepare.hasReclam){
                            DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                            multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.ORDER_KITCHEN, prepare));
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }

    public void order(Order order){
        Debug.d(TAG, "order() is called");
        for(DevicePrinter printer: getPrinters()) {
            // Order printing and the status update below are independent: the update fires even
            // when no Order entry matched.
            if(printer.device.isAccessLocal() && printer.device.isType(DevicePrinter.DeviceType.Order)) {
                if (printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.ORDER, order));
                }
            }
        }
        try {
            // update the Deliverect status of the order
            if (MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")) {
                // Runs on its own thread so the caller is not blocked. Its failures are only
                // logged and do not affect the tasks already queued.
                new Thread(() -> {
                    try {
                        MyHttpConnection connection = new MyHttpConnection(ctx);
                        // The query carries a fixed status id and the order id, and the response
                        // is ignored.
                        String query = "/webhook?action=update&type=deliverect_status&id_status=40&id=" + order.getId();
                        connection.apiFulleApps(ctx, "GET", query, new JSONObject());
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }).start();
            }
        }catch (Exception e){
            // Catches failures from reading the merchant account, so the queued prints stand even
            // if the option check throws.
            Debug.d(TAG, "Exception " + e.getMessage());
        }
    }

    public void justificatif(ArrayList<Justificatif> justificatifs){
        Debug.d(TAG, "justificatif() is called");
        // Signatures are stored only when no multi-POS client service exists, so a device running
        // the client service stores nothing here.
        if(MyApplication.getInstance().getMultiposClientservice() == null) {
            for(Justificatif justificatif : justificatifs) {
                MyApplication.getInstance().getDatabase().justificatifSignatureHelper.insert(ctx, justificatif);
            }
        }

        for(DevicePrinter printer: getPrinters()) {
            // Local Ticket entries queue the whole list. Remote Ticket entries send it over the
            // websocket with their signature, but only if the client service exists.
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket) && printer.device.isAccessLocal()) {
                DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.JUSTIFICATIF, justificatifs));
            }else if(printer.device.isType(DevicePrinter.DeviceType.Ticket)){
                if(MyApplication.getInstance().getMultiposClientservice() != null) {
                    MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintJustificatifTask(justificatifs, printer.signature));
                }
            }
        }
    }

    public void ticketWithoutPrice(NoteTicket note){
        Debug.d(TAG, "ticketWithourPrice() is called");
        Debug.d(TAG, "getNbPrintN = "+note.getNbPrintN());
        Debug.d(TAG, note.getIdentification());

        HashMap<String, String> attributs = new HashMap<>();
        // The trace event is recorded before printing, whether or not any Ticket entry exists.
        attributs.put("data_1", String.valueOf(note.getTicketReference()));
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.TICKET_GIFT, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.TICKET_GIFT, attributs).toString());

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.TICKET_NO_PRICE, note));
                }
            }
        }
    }

    public void lettering(JSONObject letteringJSON) {
        Debug.d(TAG, "lettering() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.LETTERING, letteringJSON));
                }
            }
        }
    }

    public void giftCheck(JSONObject jData){
        Debug.d(TAG, "giftCheck() is called");
        Debug.d(TAG, jData.toString());

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.GIFT_CHECK, jData));
                }
            }
        }
    }

    public void noteOrTicket(NoteTicket note){
        Debug.d(TAG, "noteOrTicket() is called");
        Debug.d(TAG, "getNbPrintN = "+note.getNbPrintN());
        Debug.d(TAG, note.getIdentification());

        for(DevicePrinter printer: getPrinters()) {
            // Unlike invoice, giftCheck and the other ticket methods, this one forwards the note
            // to remote Ticket entries, tagged with each entry's signature.
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.TICKET, note));
                }else{
                    if(MyApplication.getInstance().getMultiposClientservice() != null) {
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintNoteTicketTask(note, printer.signature));
                    }
                }
            }
        }
    }

    public void cashDrawerManual(){
        Debug.d(TAG, "cashDrawerManual() is called");
        // Only the manual path writes a trace event. Both paths record an analytics event before
        // opening the drawer.
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_DRAWER_MANUAL, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_DRAWER_MANUAL, new HashMap<>()).toString());
        com.evvador.utility.AnalyticsManager.INSTANCE.addCustomAnalytic(ctx,"manual","cash_drawer");
        cashDrawer();
    }

    public void cashDrawerAutomatic(){
        Debug.d(TAG, "cashDrawerAutomatic() is called");
        com.evvador.utility.AnalyticsManager.INSTANCE.addCustomAnalytic(ctx,"automatic","cash_drawer");
        cashDrawer();
    }

    private void cashDrawer(){
        Debug.d(TAG, "cashDrawer() is called");

        // The drawer of the detected POS hardware is tried first, then printer-driven drawers, so
        // both can fire on the same request.
        posCashDrawer();

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    // Entries for which isPaxCommand() is true, or whose connection is the mode
                    // tested here, get no CASH_DRAWER task. The task carries no payload.
                    if(!printer.device.isPaxCommand() && !printer.device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString())) {
                        DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                        multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.CASH_DRAWER, null));
                    }
                }
            }
        }
    }

    public void advancePayment(AdvancePayment advancePayment){
        Debug.d(TAG, "advancePayment() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.ADVANCE_PAYMENT, advancePayment));
                }
            }
        }

        // The drawer is opened after the advance payment tickets are queued, even when no Ticket
        // entry matched.
        cashDrawerAutomatic();
    }

    public void accountBalance(JSONObject jData){
        Debug.d(TAG, "accountBalance() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.ACCOUNT_BALANCE, jData));
                }
            }
        }
    }

    public void barcode(PrintBarcode printBarcode){
        Debug.d(TAG, "barcode() is called");

        for(DevicePrinter printer: getPrinters()) {
            // Only Barcode-type entries are used; Ticket entries are never a fallback.
            if(printer.device.isType(DevicePrinter.DeviceType.Barcode)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.BARCODE, printBarcode));
                }
            }
        }
    }

    public void invoice(NoteTicket ticketNote){
        Debug.d(TAG, "invoice() is called");
        Debug.d(TAG, ticketNote.getIdentification());

        for(DevicePrinter printer: getPrinters()) {
            // Remote Ticket entries are skipped here, so an invoice is printed only on this
            // device's connections.
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.INVOICE, ticketNote));
                }
            }
        }
    }

    public void cashFlowEdit(CashFlowEdit cashFlowEdit){
        Debug.d(TAG, "cashFlowEdit() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.CASH_FLOW_EDIT, cashFlowEdit));
                }
            }
        }
    }

    public void launchFlashInfo(EndOfPeriod endOfPeriod){
        Debug.d(TAG, "launchFlashInfo() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.FLASH_INFO, endOfPeriod));
                }
            }
        }
    }

    public void cashFlowReport(CashFlowReport cashFlowReport){
        Debug.d(TAG, "cashFlowReport() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.CASH_FLOW_REPORT, cashFlowReport));
                }
            }
        }
    }

    public void launchCBReceipt(String data){
        Debug.d(TAG, "launchCBReceipt() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.CB_RECEIPT, data));
                }
            }
        }
    }

    public void launchStateStock(JSONArray stocks){

        Debug.d(TAG, "launchStateStock() is called");

        for(DevicePrinter printer: getPrinters()) {
            if(printer.device.isType(DevicePrinter.DeviceType.Ticket)) {
                if(printer.device.isAccessLocal()) {
                    DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                    multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.STATE_STOCK, stocks));
                }
            }
        }
    }

    public void kitchen_message(NoteTicket note, String message, ArrayList<DevicePrinter> printers){
        // Uses the printers passed in, not the service list, and does not check their type. Each
        // local one gets a Prepare built with its own device name, reclam-light off and quantity
        // 1. Remote ones forward the note id and message with their signature.
        for(DevicePrinter printer: printers) {
            if(printer.device.isAccessLocal()) {
                Prepare prepare = new Prepare(note, printer.device.name, false);
                prepare.setMessage(message);
                DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, PrintingTask.KITCHEN_MESSAGE, prepare, 1));
            }else{
                if(MyApplication.getInstance().getMultiposClientservice() != null)
                    MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getKitchenMessageTask(note.getIdNote(), message, printer.signature));
            }
        }
    }

    public void prepare(int what, NoteTicket ticketNote){
        // Shortcut that prints one copy on every entry of the service list.
        prepare(what, ticketNote, 1, getPrinters());
    }

    private int getLowerKitchenLevel(DetailSortedList detailSortedList){
        // 99999 is the sentinel for no pending level. Callers compare against it, as prepare does
        // before saving the note's sended level.
        int lowerKitchenLevel = 99999;
        for(OrderDetail detail : detailSortedList.orderedDetails){
            if(detail.getOrderable().getKitchenLevel() != null) {
                Debug.d(TAG, "detailSortedList getShortName = " + detail.getOrderable().getShortName());
                Debug.d(TAG, "detailSortedList getKitchenLevel = " + detail.getOrderable().getKitchenLevel().getPosition());
                Debug.d(TAG, "detailSortedList isSended = " + detail.isClaimed());

                int iKitchenLevel = detail.getOrderable().getKitchenLevel().getPosition();
                // Only unclaimed lines count, and level 0 is excluded. For example, unclaimed
                // positions 0, 3 and 2 plus a claimed 1 give 2, while a single unclaimed 0 leaves
                // 99999.
                if (!detail.isClaimed()) {
                    if(iKitchenLevel == 0)
                        continue; // jamais immédiat
                    if (iKitchenLevel < lowerKitchenLevel) {
                        lowerKitchenLevel = iKitchenLevel;
                    }
                }
            }
        }
        return lowerKitchenLevel;
    }

    public void prepare(int what, NoteTicket ticketNote, int quantity, ArrayList<DevicePrinter> printers){
        Debug.d(TAG, "prepare() is called");

        // Without the prepare licence, nothing prints and no line state changes.
        if(!LicenceManager.hasPrepareManagement(ctx)){
            return;
        }

        // A multi-POS client forwards the whole request and returns before any local bookkeeping,
        // so no line is marked claimed or sent here.
        if(MultiPosClientService.isMultiposClientActive(ctx) && MyApplication.getInstance().getMultiposClientservice() != null) {
            MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPreparePrintTask(what, ticketNote, quantity, printers));
            return;
        }

        // detailsPrinted collects announce-only lines, which are later marked sent.
        // detailsHasFailedToPrinted collects lines actually sent to a kitchen printer plus lines
        // no Prepare entry handles, and all of them are later marked claimed. A line taken by two
        // printers appears twice.
        ArrayList<OrderDetail> detailsPrinted = new ArrayList<>();
        ArrayList<OrderDetail> detailsHasFailedToPrinted = new ArrayList<>();
        // Stays at the sentinel in the PREPARE path. Only the RECLAM path sets it, so only RECLAM
        // updates the note's sended level at the end.
        int lowerKitchenLevel = 99999;

        // init() must run before orderedDetails is read. The rest of the method walks that order,
        // except the PREPARE path without levels, which walks the ticket's own details.
        DetailSortedList detailSortedList = new DetailSortedList(ticketNote.getDetails());
        detailSortedList.init();

        // Lines whose rubric no Prepare entry in the given list handles can never print. They are
        // marked claimed now, so they do not come up again on the next call.
        for(OrderDetail detail : detailSortedList.orderedDetails){
            boolean isFinded = false;
            // rechercher si un printer gère les details section/rubric
            for (DevicePrinter printer : printers) {
                if (printer.device.isType(DevicePrinter.DeviceType.Prepare) && printer.device.hasRubric(detail.getOrderable().getRubric())) {
                    isFinded = true;
                    break;
                }
            }

            if(!isFinded){
                Debug.d(TAG, "ne sera jamais envoyé : "+detail.getShortName());
                detailsHasFailedToPrinted.add(detail);
            }
        }

        for(DevicePrinter printer : printers){
            Debug.d(TAG, "printer = "+printer.device.name);

            if(printer.device.isType(DevicePrinter.DeviceType.Prepare)) {
                // One Prepare is built per Prepare-type entry; other entries in the list are
                // ignored by this loop.
                Prepare prepare = new Prepare(ticketNote, printer.device.name, printer.device.isReclamLight());

                //Ajout des annulations
                if(prepare.getTicket().getCancellation() != null){
                    for(OrderDetail detail : prepare.getTicket().getCancellation()){
                        Debug.d(TAG, "getCancellation "+detail.getOrderable().getShortName());
                        if(printer.device.hasRubric(detail.getOrderable().getRubric())) {
                            Debug.d(TAG, "getRubric yes");
                            NoteDetailPrepare newDetail =  new NoteDetailPrepare(detail, 2, NoteDetailPrepare.TYPE_RECLAM, false);
                            prepare.getCancellations().add(newDetail);
                        }
                    }
                }

                if(what == PrintingTask.PREPARE) {
                    Debug.d(TAG, "PrintingTask.PREPARE");

                    // A sale method with kitchen level 2 sends by level. Only unclaimed level-0
                    // (immediate) lines go now, with mode 2, and the other lines wait for a RECLAM
                    // call. Lines with no kitchen level are never sent on this path.
                    boolean handleByLevel = prepare.getTicket().getSaleMethod().getKitchenLevel() == 2;
                    if(handleByLevel) {
                        Debug.d(TAG, "lowerKitchenLevel = " + lowerKitchenLevel);
                        //Ajout des articles
                        for (OrderDetail detail : detailSortedList.orderedDetails) {
                            int commandType = -1;

                            boolean isHandled = printer.device.hasRubric(detail.getOrderable().getRubric());
                            // A handled rubric gives a full line, an informed rubric gives an
                            // information line, and neither means the line is skipped for this
                            // printer.
                            boolean isInformation = printer.device.hasRubricInforme(detail.getOrderable().getRubric());
                            if(isHandled){
                                commandType = NoteDetailPrepare.TYPE_RECLAM;
                            }else if(isInformation){
                                commandType = NoteDetailPrepare.TYPE_INFORMATION;
                            }

                            if (commandType >= 0) {
                                // Articles "immédiats"
                                if (!detail.isClaimed()) {
                                    if(detail.getOrderable().getKitchenLevel() != null) {
                                        int iKitchenLevel = detail.getOrderable().getKitchenLevel().getPosition();
                                        if (iKitchenLevel == 0) {
                                            Debug.d(TAG, "getPreparations immediat " + detail.getOrderable().getShortName());
                                            NoteDetailPrepare newDetail = new NoteDetailPrepare(detail, 2, commandType, false);
                                            prepare.getPreparations().add(newDetail);
                                            detailsHasFailedToPrinted.add(detail);
                                        }
                                    }
                                }
                            }
                        }

                        // With the announce preference, lines not yet sent at a non-zero level go
                        // with mode 1. They are added to detailsPrinted, so they end up marked
                        // sent but not claimed, and a later RECLAM still considers them.
                        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ANNONCE_MEMO, false)) {
                            Debug.d(TAG, "lowerKitchenLevel = " + lowerKitchenLevel);
                            for (OrderDetail detail : detailSortedList.orderedDetails) {
                                int commandType = -1;
                                boolean isHandled = printer.device.hasRubric(detail.getOrderable().getRubric());
                                boolean isInformation = printer.device.hasRubricInforme(detail.getOrderable().getRubric());
                                if(isHandled){
                                    commandType = NoteDetailPrepare.TYPE_RECLAM;
                                }else if(isInformation){
                                    commandType = NoteDetailPrepare.TYPE_INFORMATION;
                                }

                                if (commandType >= 0) {
                                    if (detail.isNotSended()) {
                                        if(detail.getOrderable().getKitchenLevel() != null) {
                                            int iKitchenLevel = detail.getOrderable().getKitchenLevel().getPosition();
                                            if (iKitchenLevel != 0) {
                                                detailsPrinted.add(detail);

                                                NoteDetailPrepare newDetail = new NoteDetailPrepare(detail, 1, commandType, false);
                                                prepare.getPreparations().add(newDetail);
                                            }
                                        }
                                    }

                                    Debug.d(TAG, "add annonce = " + detail.getOrderable().getShortName());
                                }
                            }
                        }
                    }else{
                        //Ajout des articles
                        for (OrderDetail orderDetail : prepare.getTicket().getDetails()) {
                            // Without levels, every line of the printer's rubric goes now.
                            // Already-claimed lines are skipped unless PRINT_SENDED_PRODUCTS is
                            // on, in which case they are reprinted and flagged as claimed.
                            if (printer.device.hasRubric(orderDetail.getOrderable().getRubric())) {
                                Debug.d(TAG, orderDetail.getOrderable().getShortName());
                                Debug.d(TAG, "getRubric = " + orderDetail.getOrderable().getRubric());

                                if(orderDetail.isClaimed() && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_SENDED_PRODUCTS, false))
                                    continue;

                                NoteDetailPrepare newDetail =  new NoteDetailPrepare(orderDetail, 2, NoteDetailPrepare.TYPE_RECLAM, orderDetail.isClaimed());
                                prepare.getPreparations().add(newDetail);

                                detailsHasFailedToPrinted.add(orderDetail);
                            }
                        }
                    }
                }else if(what == PrintingTask.RECLAM){
                    Debug.d(TAG, "PrintingTask.RECLAM");
                    // Recomputed for each printer. The value is the same for every printer as long
                    // as the lines' claimed state does not change during the loop.
                    lowerKitchenLevel = getLowerKitchenLevel(detailSortedList);
                    Debug.d(TAG, "lowerKitchenLevel = "+lowerKitchenLevel);

                    //Ajout des articles
                    for(OrderDetail orderDetail : detailSortedList.orderedDetails) {
                        int commandType = -1;
                        boolean isHandled = printer.device.hasRubric(orderDetail.getOrderable().getRubric());
                        boolean isInformation = printer.device.hasRubricInforme(orderDetail.getOrderable().getRubric());
                        if(isHandled){
                            commandType = NoteDetailPrepare.TYPE_RECLAM;
                        }else if(isInformation){
                            commandType = NoteDetailPrepare.TYPE_INFORMATION;
                        }

                        if (commandType >= 0) {
                            if (orderDetail.getOrderable().getKitchenLevel() != null) {
                                // Once the note is past ONGOING, every unclaimed line with a
                                // kitchen level goes now with mode 2, whatever its level.
                                if (ticketNote.getLevel() > NoteTicket.ONGOING) {
                                    if (!orderDetail.isClaimed()) {
                                        detailsHasFailedToPrinted.add(orderDetail);

                                        NoteDetailPrepare newDetail = new NoteDetailPrepare(orderDetail, 2, commandType, false);
                                        prepare.getPreparations().add(newDetail);
                                        Debug.d(TAG, "add 1 = " + orderDetail.getOrderable().getShortName());
                                    }
                                }else {
                                    // Example: a not-yet-sent note has unclaimed lines at levels
                                    // 0, 1 and 2, so the lowest level is 1. The level-0 and
                                    // level-1 lines go with mode 2 and are claimed. The level-2
                                    // line is only announced, with mode 1, if it has not been
                                    // sent. The note's sended level then becomes 1.
                                    if (ticketNote.getSended() == NoteTicket.NOT_SENDED && (orderDetail.getOrderable().getKitchenLevel().getPosition() != 0 || !orderDetail.isClaimed())) {
                                        if (orderDetail.getOrderable().getKitchenLevel().getPosition() != 0 && orderDetail.getOrderable().getKitchenLevel().getPosition() != lowerKitchenLevel) {
                                            if(orderDetail.isNotSended()) {
                                                detailsPrinted.add(orderDetail);
                                                NoteDetailPrepare newDetail = new NoteDetailPrepare(orderDetail, 1, commandType, false);
                                                prepare.getPreparations().add(newDetail);
                                            }
                                        } else {
                                            detailsHasFailedToPrinted.add(orderDetail);

                                            NoteDetailPrepare newDetail = new NoteDetailPrepare(orderDetail, 2, commandType, false);
                                            prepare.getPreparations().add(newDetail);
                                        }
                                    } else {
                                        // This branch covers a note that has already been sent, or
                                        // a claimed level-0 line. Lines at the lowest pending
                                        // level fire now; claimed ones fire only when
                                        // PRINT_SENDED_PRODUCTS allows it.
                                        if(orderDetail.getOrderable().getKitchenLevel().getPosition() == lowerKitchenLevel){
                                            if(orderDetail.isClaimed() && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_SENDED_PRODUCTS, false))
                                                continue;

                                            NoteDetailPrepare newDetail =  new NoteDetailPrepare(orderDetail, 2, commandType, orderDetail.isClaimed());
                                            prepare.getPreparations().add(newDetail);

                                            detailsHasFailedToPrinted.add(orderDetail);

                                            Debug.d(TAG, "add 3 = " + orderDetail.getOrderable().getShortName());

                                        }else if(!orderDetail.isClaimed() && orderDetail.getOrderable().getKitchenLevel().getPosition() == 0){ // les nouveaux articles "Immédiat"
                                            // New immediate lines fire at once, whatever the
                                            // lowest level is.
                                            NoteDetailPrepare newDetail =  new NoteDetailPrepare(orderDetail, 2, commandType, orderDetail.isClaimed());
                                            prepare.getPreparations().add(newDetail);

                                            detailsHasFailedToPrinted.add(orderDetail);

                                        }else{ // les nouveaux articles
                                            if(orderDetail.isNotSended()){
                                                // Lines at other levels that were never sent are
                                                // only announced, and only with the announce
                                                // preference on.
                                                if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ANNONCE_MEMO, false)) {
                                                    NoteDetailPrepare newDetail = new NoteDetailPrepare(orderDetail, 1, commandType, false);
                                                    prepare.getPreparations().add(newDetail);

                                                    detailsPrinted.add(orderDetail);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A Prepare with nothing to claim and no cancellations queues nothing for this
                // printer.
                if(prepare.hasPreparationsToReclam() || !prepare.getCancellations().isEmpty()) {
                    Debug.d(TAG, "pushTask() is called");
                    // Passes the claimed list as accumulated so far, which includes lines handled
                    // by earlier printers in this loop.
                    prepare.setSended(detailsHasFailedToPrinted);
                    prepare.rubrics = printer.device.rubrics;
                    if(printer.device.isAccessLocal()) {
                        DevicePrinter multiplePrinter = getMultipleOriginPrinter(printer);
                        multiplePrinter.pushTask(new PrintingTask(ctx, multiplePrinter, what, prepare, quantity));
                    }else{
                        // Remote entries are served through the server service over the connection
                        // stored on the printer. Without one, nothing is dispatched, yet this
                        // printer's lines are still marked claimed below.
                        if (MyApplication.getInstance().getMultiposServerService() != null && printer.conn != null)
                            MyApplication.getInstance().getMultiposServerService().dispatch_prepare(printer.conn, new PrintingTask(ctx, printer, what, prepare, quantity));
                    }
                }
            }
        }

        // The database writes run only after every printer has been handled.
        for(OrderDetail orderDetail : detailsHasFailedToPrinted) {
            MyApplication.getInstance().getDatabase().sharedNoteHelper.setDetailClaimed(orderDetail);
        }

        for(OrderDetail orderDetail : detailsPrinted) {
            MyApplication.getInstance().getDatabase().sharedNoteHelper.setDetailSended(orderDetail);
        }

        // insertion kitchendisplay
        if(MerchantAccount.Companion.getInstance().hasKitchenDisplayOption() && hasKitchenDisplay() && (!ticketNote.getCancellation().isEmpty() || !detailsHasFailedToPrinted.isEmpty() || !detailsPrinted.isEmpty())) {
            MyApplication.getInstance().getDatabase().kitchenDisplayHistoryHelper.insert(ticketNote.getIdNote(), ticketNote);
            new Thread(() -> _KitchenDisplaySync.send(ctx, null)).start();
        }
        // Clearing the list here keeps the same cancellations from printing again on the next
        // call.
        ticketNote.getCancellation().clear();

        // UPDATE sended on Note
        if(lowerKitchenLevel != 99999) {
            ticketNote.setSended(lowerKitchenLevel);
            MyApplication.getInstance().getDatabase().sharedNoteHelper.setSended(ticketNote, lowerKitchenLevel);
        }
    }

    /**
     * On cherche l'imprimante ORIGINE dans le cas où une fantôme est crée !
     */
    private DevicePrinter getMultipleOriginPrinter(DevicePrinter devicePrinter){
        // Returns the first non-multiple entry with the same signature, or the argument itself
        // when no such entry exists in the service list.
        for(DevicePrinter printer : getPrinters()){
            if(!printer.isMultiple) {
                if (printer.signature.equals(devicePrinter.signature)) {
                    return printer;
                }
            }
        }
        return devicePrinter;
    }

    /**
     * Methode d'appel à l'ouverture du tiroir !
     * Ouvre le tiroir des POS particuliers détectés.
     */
    private void posCashDrawer(){
        Debug.d(TAG, "posCashDrawer() is called");
        // Each branch targets one detected POS hardware family, and at most one runs. On any other
        // hardware this does nothing.
        if(POSDevices.INSTANCE.isNCRPos()){ // NCR POS
            NCRCashDrawer cashDrawer = new NCRCashDrawer();
            cashDrawer.cashdrawer();
        }else if(POSDevices.INSTANCE.isOxhooR15()){ // OXHOO POS
            // Opens the drawer through a system broadcast with a boolean extra rather than an SDK
            // call.
            Intent i = new Intent("android.intent.action.CASHBOX");
            i.putExtra("cashbox_open", true);
            ctx.sendBroadcast(i);
        }else if (POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
            try {
                Debug.d(TAG, "getWoyouService openDrawer");
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().openDrawer(null);
            } catch (RemoteException e) {
                Debug.e(TAG, "RemoteException "+e.getMessage());
            }
        }else if(POSDevices.INSTANCE.isImin()) {
            IminSDKManager.opencashBox();
        }else if(POSDevices.INSTANCE.isPaxE()) {
            FenmeZa fenmeZa =  new FenmeZa(ctx);
            fenmeZa.openCashDrawer();
        }
    }

    public void destroy() {
        Debug.d(TAG, "destroy is called");
        if(printers != null) {
            // Every entry's worker thread is stopped. Connections are closed for all types except
            // the one handed to the application-level manager in initialize, which is released
            // separately below.
            for (DevicePrinter printer : printers) {
                printer.stopThread();
                if (!printer.device.isType(DevicePrinter.DeviceType.Ingenico)) {
                    printer.disconnect(null, true);
                }
            }
        }

        // Releases and stops the application-level object, then sets the field to null.
        if(MyApplication.getInstance().ingenico != null) {
            MyApplication.getInstance().ingenico.releaseService();
            MyApplication.getInstance().ingenico.stopPclService();
            MyApplication.getInstance().ingenico = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the ping thread, then tears down the printers through destroy().
        if(pingThread != null){
            pingThread.stop();
        }
        destroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Guarded to Android O and later. Flag 0 stops the foreground state without removing
            // the notification.
            stopForeground(0);
        }

        Debug.e(TAG, "on destroy is called");
        // Clearing the list lets getPrinters() rebuild it from the database if this instance is
        // used again.
        printers = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
