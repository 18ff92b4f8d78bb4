package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the local database in step with the back end: the whole download at start and from the
 * menu, one table again after an edit, and the edits of the data screens (operateNewAPI). Results go
 * to the caller's handler with the HandlerMessage codes.
 */
public class Synchronization {

    public static final String TAG = "Synchronization";

    /** How an answer of the back end is stored here. */
    private interface Store {
        /**
         * Throws when the answer lacks a field it reads, such as "list".
         */
        void store(Context ctx, _MainDatabaseHelper db, JSONObject answer) throws JSONException;
    }

    /** The tables downloaded at each synchronisation, in this order, and how each is stored. */
    private static final Map<String, Store> DOWNLOADS = new LinkedHashMap<>();
    /** The tables that synchronize(table, ...) stores itself; the screens store the others. */
    private static final Map<String, Store> TABLES = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so the downloads run in the order of these puts.
        // Moving a put moves its download.
        DOWNLOADS.put("/account", (ctx, db, a) -> db.accountHelper.insert(a));
        DOWNLOADS.put("/points_of_sale", (ctx, db, a) -> db.pointOfSaleHelper.insert(a));
        DOWNLOADS.put("/taxes", (ctx, db, a) -> db.tvaRateHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/tax_groupings", (ctx, db, a) -> db.tvaCodeHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/payment_means", (ctx, db, a) -> db.paymentMeanHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/sale_methods", (ctx, db, a) -> db.saleMethodHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/kitchen_levels", (ctx, db, a) -> db.kitchenLevelHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/rubrics", (ctx, db, a) -> db.rubricHelper.insert(a.getJSONArray("list")));
        // Products alone are cleared before inserting, so the table holds only the answer's list.
        DOWNLOADS.put("/products", (ctx, db, a) -> {
            db.productHelper.remove();
            db.productHelper.insertFast(a.getJSONArray("list"));
        });
        DOWNLOADS.put("/barcodes", (ctx, db, a) -> db.barCodeHelper.insertAll(a.getJSONArray("list")));
        DOWNLOADS.put("/attributes", (ctx, db, a) -> db.infoNoteHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/price_periods", (ctx, db, a) -> db.pricePeriodHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/client_groups", (ctx, db, a) -> db.clientGroupHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/client_attributes", (ctx, db, a) -> db.clientAttributesHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/discounts", (ctx, db, a) -> db.discountsHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/order_levels", (ctx, db, a) -> db.orderLevelHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/order_time_slots", (ctx, db, a) -> db.timeSlotHelper.insert(a.getJSONArray("list")));
        DOWNLOADS.put("/accountant_banks", (ctx, db, a) -> db.accountantBankHelper.insert(a));
        DOWNLOADS.put("/assets/settings", (ctx, db, a) -> {
            // An empty list leaves the asset settings as they were. Only the first element is
            // stored.
            if (a.getJSONArray("list").length() > 0)
                db.assetSettingHelper.insert(a.getJSONArray("list").getJSONObject(0));
        });

        // These keys are table names, not paths, and they share the Store objects of DOWNLOADS.
        // Changing how a download is stored changes both.
        TABLES.put("tvarates", DOWNLOADS.get("/taxes"));
        TABLES.put("tvacodes", DOWNLOADS.get("/tax_groupings"));
        TABLES.put("paymentmeans", DOWNLOADS.get("/payment_means"));
        TABLES.put("salemethods", DOWNLOADS.get("/sale_methods"));
        TABLES.put("kitchen_levels", DOWNLOADS.get("/kitchen_levels"));
        TABLES.put("attributes", DOWNLOADS.get("/attributes"));
    }

    /**
     * Downloads the account, the point of sale, the catalogue and the operators, on a thread of its
     * own, then notes the day of this synchronisation (Tools.diffLastSync). The handler gets
     * SHOW_MESSAGE steps (a string resource), then END_SYNCHRONIZATION_PROCEDURE or
     * ERROR_SYNCHRONIZATION_PROCEDURE.
     */
    public static Thread synchronizeAll(Context ctx, Handler handler) {
        // Every result reaches the caller through the handler, so exceptions are logged and turned
        // into ERROR_SYNCHRONIZATION_PROCEDURE rather than thrown. The returned thread lets the
        // caller wait for it.
        Thread thread = new Thread(() -> {
            boolean ok;
            try {
                ok = synchronizeAll(ctx, handler, new MyHttpConnection(ctx));
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                ok = false;
            }
            // The final message always carries an empty JSONObject, never an answer.
            send(handler, ok ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, new JSONObject());
        });
        thread.start();
        return thread;
    }

    private static boolean synchronizeAll(Context ctx, Handler handler, MyHttpConnection http) throws JSONException {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // Without a database, nothing is sent to the handler before the final error.
        if (db == null)
            return false;
        send(handler, HandlerMessage.SHOW_MESSAGE, R.string.synchronize_datas);
        for (Map.Entry<String, Store> table : DOWNLOADS.entrySet()) {
            JSONObject answer = download(ctx, http, table.getKey());
            // The first failed download stops the run. Tables stored before it stay stored, and
            // lastSynchronization keeps its old day.
            if (answer == null)
                return false;
            table.getValue().store(ctx, db, answer);
        }
        // The checks short-circuit: categories run only after the profiles succeed, and the
        // gallery only after the categories. The null handler keeps their own END/ERROR messages
        // from reaching the caller.
        if (!_UserLogSync.getProfiles(ctx, http, null) || !_ProductCategorySync.get(ctx, http, null) || !_ProductGallerySync.get(ctx, null))
            return false;

        // Reached only after every download, store and helper above has succeeded.
        MyApplication.setINFORMATIONS();
        MyApplication.getInstance().loadOrderables();
        // The day is stored as text in the device's language, with the month written out.
        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.lastSynchronization,
                new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date()));
        return true;
    }

    /**
     * Downloads one table again (url) and, for the tables it knows, stores it;
     * END_SYNCHRONIZATION_PROCEDURE with the answer, or ERROR_SYNCHRONIZATION_PROCEDURE.
     */
    public static void synchronize(String table, String url, Context ctx, Handler handler) {
        new Thread(() -> {
            JSONObject answer = download(ctx, null, url);
            boolean ok = answer != null;
            try {
                // Tables missing from TABLES are only downloaded. The answer goes to the handler
                // for the screen to store.
                if (ok && TABLES.containsKey(table))
                    TABLES.get(table).store(ctx, MyApplication.getInstance().getDatabase(), answer);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                ok = false;
            }
            // On a failed download the error carries null. On a failed store it carries the
            // answer.
            send(handler, ok ? HandlerMessage.END_SYNCHRONIZATION_PROCEDURE : HandlerMessage.ERROR_SYNCHRONIZATION_PROCEDURE, answer);
        }).start();
    }

    /**
     * A data screen's edit: operation is GET, ADD, UPDATE or DELETE of the resource at url. An
     * accepted edit runs onSuccess (on the request's thread), then the handler gets
     * END_SYNCHRONIZATION_ADD_PROCEDURE (GET, ADD, UPDATE; the answer holds the params in
     * "request") or END_SYNCHRONIZATION_DELETE_PROCEDURE (the answer holds them in "args"); a
     * refused one ERROR_SYNCHRONIZATION_ADD with the answer, no answer ERROR_INTERNET_KO.
     */
    public static void operateNewAPI(Context ctx, String operation, String url, Handler handler, JSONObject params, Runnable onSuccess) {
        new Thread(() -> {
            JSONObject answer;
            switch (operation) {
                case "GET":
                    // The params go with a GET as well.
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "GET", url, params);
                    break;
                case "UPDATE":
                    // The id comes from params and is appended to url: "/products" with id 12
                    // gives "/products/12". A missing id gives "/products/0".
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", url + "/" + params.optLong("id"), params);
                    break;
                case "DELETE":
                    // Unlike UPDATE, DELETE targets url as given, with no id appended.
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "DELETE", url, params);
                    break;
                // ADD and any other operation text are POSTed to url.
                default:
                    answer = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", url, params);
            }
            if (answer == null) {
                send(handler, HandlerMessage.ERROR_INTERNET_KO, new JSONObject());
                return;
            }
            // A missing code reads 0 and counts as a refusal. The refusal's "message" is what
            // MyHttpConnectionError reads.
            if (answer.optInt("code") <= 0) {
                send(handler, HandlerMessage.ERROR_SYNCHRONIZATION_ADD, answer);
                return;
            }
            // Runs on this background thread, before the handler's message is sent.
            if (onSuccess != null)
                onSuccess.run();
            send(handler, operation.equals("DELETE") ? HandlerMessage.END_SYNCHRONIZATION_DELETE_PROCEDURE
                    : HandlerMessage.END_SYNCHRONIZATION_ADD_PROCEDURE, answer);
        }).start();
    }

    /**
     * Sends the settings shared by the shop's terminals (LocalPreferenceManager.getAll) to the back end.
     */
    public static void syncPreferences(Context ctx, MyHttpConnection connection) throws JSONException {
        // The answer is ignored, so the caller learns nothing of a refusal.
        connection.apiFulleApps(ctx, "POST", "/preferences", new JSONObject().put("list", LocalPreferenceManager.getInstance(ctx).getAll()));
    }

    /**
     * Downloads the points of sale and this device and stores them; false when it fails.
     */
    public static boolean getAssociedPointOfSale(Context ctx, MyHttpConnection connection) {
        JSONObject answer = download(ctx, connection, "/points_of_sale");
        // A store that returns false counts as a failure too.
        if (answer == null || !MyApplication.getInstance().getDatabase().pointOfSaleHelper.insert(answer))
            return false;
        MyApplication.setINFORMATIONS();
        return true;
    }

    /**
     * A GET that the back end accepted (code above 0), or null.
     */
    static JSONObject download(Context ctx, MyHttpConnection connection, String path) {
        // A null connection gets a new one for each call.
        JSONObject answer = (connection != null ? connection : new MyHttpConnection(ctx)).apiFulleApps(ctx, "GET", path, new JSONObject());
        // A missing code reads 0 and is treated as a refusal.
        return answer != null && answer.optInt("code") > 0 ? answer : null;
    }

    static void send(Handler handler, int what, Object obj) {
        // With a null handler the result is dropped. synchronizeAll relies on this for the helpers
        // it calls.
        if (handler != null)
            handler.obtainMessage(what, obj).sendToTarget();
    }
}
