package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.http.MyHttpConnection;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import posbackend.BackendStandIn;

/**
 * The start on a phone of 360 x 740 dp, by touch: the log-in screen and its tabs, the home and its licence gate, then
 * behind the gate a sale method, the order screen and the payment screen's cash dialog. Every visible control and text
 * must have a size and lie on the screen (or in a scrolling list), and each touch at a control's centre must reach it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screensFromTheStartAreUsableByTouch() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity login = TillSeed.nextScreen(null); // the home, with no account logged in, hands over to the log-in
            TabLayout tabs = login.findViewById(R.id.tabs);
            for (int tab : new int[]{1, 2, 0}) {
                touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(tab));
                assertEquals(tab, tabs.getSelectedTabPosition());
                usable(login.getWindow().getDecorView());
            }
            ((EditText) login.findViewById(R.id.email)).setText("demo@pos.example");
            ((EditText) login.findViewById(R.id.password)).setText("demo");
            touch(login.findViewById(R.id.sign_in_button));
            Activity splash = TillSeed.nextScreen(login);
            BoundPrintService.handOver(); // the services that the home binds, once the account is logged in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            HomeActivity home = (HomeActivity) TillSeed.nextScreen(splash); // once the splash has synchronised
            usable(home.getWindow().getDecorView());
            Dialog gate = ShadowDialog.getLatestDialog();
            usable(gate.getWindow().getDecorView());

            // Behind the gate, as the job tests begin: an operator logged in and the day's service open.
            TillSeed.openTill();
            touch(shown(home.findViewById(R.id.smButtonsLayout), "Sur place"));
            Activity order = TillSeed.nextScreen(home);
            touch(shown(order.findViewById(R.id.listview_order_rubric), "Boissons"));
            touch(shown(order.findViewById(R.id.recycler_view), "Café"));
            usable(order.getWindow().getDecorView());
            touch(order.findViewById(R.id.chargeBtn));
            Activity payment = TillSeed.nextScreen(order);
            usable(payment.getWindow().getDecorView());
            touch(shown(payment.findViewById(R.id.list_payment_mean), "Espèces"));
            Dialog cash = ShadowDialog.getLatestDialog();
            assertNotSame(gate, cash);
            usable(cash.getWindow().getDecorView());
            touch(cash.findViewById(R.id.positive));
            TillSeed.await(() -> !cash.isShowing());
            assertFalse("the cash dialog's button is reached", cash.isShowing());
        } finally {
            backend.stop();
        }
    }

    /** The row or button of parent that shows text, once the app's background work has filled it. */
    private static View shown(View parent, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        TillSeed.await(() -> {
            parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        assertFalse(text + " is not shown", found.isEmpty());
        View row = found.get(0);
        while (!row.isClickable() && row.getParent() instanceof View && row.getParent() != parent)
            row = (View) row.getParent();
        return row;
    }

    /** A finger's tap at the centre of target's shown part, given to its window as the device gives it. */
    private static void touch(View target) {
        Rect seen = new Rect();
        assertTrue(name(target) + " is 0 px or off the screen", target.getWidth() > 0 && target.getHeight() > 0 && target.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails on every visible control or text of root that is (nearly) 0 px, or cut or off the screen outside a scrolling list. */
    private static void usable(View root) {
        List<String> faults = new ArrayList<>();
        walk(root, false, faults);
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static void walk(View view, boolean scrolls, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView ? ((TextView) view).getText().length() > 0
                : view instanceof ImageView ? ((ImageView) view).getDrawable() != null : view.isClickable() && !(view instanceof ViewGroup))
            check(view, scrolls, faults);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                walk(((ViewGroup) view).getChildAt(i), scrolls || view instanceof ScrollView || view instanceof HorizontalScrollView
                        || view instanceof NestedScrollView || view instanceof AbsListView || view instanceof RecyclerView, faults);
    }

    private static void check(View view, boolean scrolls, List<String> faults) {
        Rect seen = new Rect();
        float dp = view.getResources().getDisplayMetrics().density;
        if (view.getWidth() < 4 * dp || view.getHeight() < 4 * dp)
            faults.add(name(view) + " has no room: " + view.getWidth() + "x" + view.getHeight() + " px");
        else if (!scrolls && (!view.getGlobalVisibleRect(seen) || seen.width() < view.getWidth() || seen.height() < view.getHeight()))
            faults.add(name(view) + " is cut or off the screen");
    }

    private static String name(View view) {
        return view.getClass().getSimpleName() + (view.getId() > 0xffffff ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
