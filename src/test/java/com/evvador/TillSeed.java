package com.evvador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;

import com.evvador.activities.LoginActivity;
import com.evvador.activities.MovementActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import posbackend.BackendStandIn;

/** The job tests' start: the back-end stand-in's account logged in, and the seed's catalogue stored by the app's own helpers. */
public final class TillSeed {

    public static BackendStandIn login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        JSONObject answer = new MyHttpConnection(app).apiFulleAppsNOSECURE(LoginActivity.LOGIN_USER_KEY, "GET", "/login",
                new JSONObject().put("mail", "demo@pos.example").put("password", "demo"));
        app.getSharedPreferences(LoginActivity.PREFERENCES, Context.MODE_PRIVATE).edit().putString(LoginActivity.ID, answer.getString("key")).commit();
        MyApplication.getInstance().clearDatabase();
        MyApplication.getInstance().getDatabase().accountHelper.insert(answer);
        // The database helper is a process-wide singleton: its context (which the note syncs use) may be an earlier test's.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getDatabase().myContext).edit()
                .putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
        return backend;
    }

    /** Puts the given options on the stored account, as the back end's account carries them. */
    public static void options(String... options) throws Exception {
        JSONObject account = new JSONObject(MyApplication.getInstance().getDatabase().accountHelper.getGson().toString());
        for (String option : options)
            account.getJSONObject("object").getJSONArray("options").put(option);
        MyApplication.getInstance().getDatabase().accountHelper.insert(account);
    }

    /** Taxes, sale methods, payment means, rubrics, products, profiles and operators, as the back end sends them. */
    public static void catalogue() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        db.tvaRateHelper.insert(seed.getJSONArray("taxes"));
        db.tvaCodeHelper.insert(seed.getJSONArray("tax_groupings"));
        db.saleMethodHelper.insert(seed.getJSONArray("sale_methods"));
        db.paymentMeanHelper.insert(seed.getJSONArray("payment_means"));
        db.kitchenLevelHelper.insert(seed.getJSONArray("kitchen_levels"));
        db.rubricHelper.insert(seed.getJSONArray("rubrics"));
        db.productHelper.insertFast(seed.getJSONArray("products"));
        db.profileHelper.insert(seed.getJSONArray("profiles"));
        db.logHelper.insert(seed.getJSONArray("users"));
    }

    /** The profiles' permissions, as the back end sends them. */
    public static void permissions() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        MyApplication.getInstance().getDatabase().permissionHelper.insert(seed.getJSONArray("permissions"));
    }

    /** The back end's clients, as the synchronisation stores them. */
    public static void clients() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().getDatabase().clientHelper.insert(
                new MyHttpConnection(app).apiFulleApps(app, "GET", "/clients", new JSONObject()).getJSONArray("list"));
    }

    /** The shop as ItemInfoActivity stores it from the back end's /points_of_sale answer. */
    public static void pointOfSale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().getDatabase().pointOfSaleHelper.insert(
                new MyHttpConnection(app).apiFulleApps(app, "GET", "/points_of_sale", new JSONObject()));
        MyApplication.setINFORMATIONS();
    }

    /** Today's service opened, the orderables loaded and the seed's first operator logged in. */
    public static void openTill() {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().loadOrderables();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(RuntimeEnvironment.getApplication(), db.logHelper.get(1));
    }

    /** A new note of the first sale method on the order screen, with the product picked from its rubric. */
    public static TakeNoteActivity order(String rubric, String product) throws InterruptedException {
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();
        row(order.findViewById(R.id.listview_order_rubric), rubric).performClick();
        row(order.findViewById(R.id.recycler_view), product).performClick();
        return order;
    }

    /** The payment screen that the order screen's charge button starts for such a note. */
    public static MovementActivity payment(String rubric, String product) throws InterruptedException {
        TakeNoteActivity order = order(rubric, product);
        order.findViewById(R.id.chargeBtn).performClick();
        await(() -> Shadows.shadowOf(order).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MovementActivity.class, Shadows.shadowOf(order).getNextStartedActivity()).setup().get();
    }

    /** The user picks a mean on a payment screen, types the amount (null: the offered rest) and validates the payment-mean dialog. */
    public static void payBy(Activity screen, String mean, String amount) throws InterruptedException {
        row(screen.findViewById(R.id.list_payment_mean), mean).performClick();
        if (amount != null)
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    /**
     * The screen that from starts next, shown as Android shows it (a screen that finishes in onCreate is not shown: the
     * one it starts is); waits at most ten seconds.
     */
    public static Activity nextScreen(Activity from) throws Exception {
        for (int i = 0; i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
                if (screen.get().isFinishing())
                    return nextScreen(screen.get());
                screen.start().postCreate(null).resume().visible();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return screen.get();
            }
            Thread.sleep(10);
        }
        throw new AssertionError((from == null ? "the start" : from.getClass().getSimpleName()) + " starts no other screen");
    }

    /** Runs the main looper until the app's background work makes done true (at most five seconds). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row of list that shows text, once the list is laid out (null if none does within five seconds). */
    public static View row(RecyclerView list, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.isEmpty() ? null : found.get(0);
        while (row != null && row.getParent() != list)
            row = (View) row.getParent();
        return row;
    }
}
