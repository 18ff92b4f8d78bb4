package com.evvador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evvador.activities.SplashActivity;
import com.evvador.http.MyHttpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import posbackend.BackendStandIn;

/**
 * The app's start as its host runs it: MyApplication and the launcher SplashActivity under Robolectric, with the back-end
 * stand-in on this machine. It goes through the screens a new user meets (splash, home, log-in, log-in with the
 * stand-in's account, home again and its licence gate), prints each screen's texts and saves a screenshot of each to
 * target/screenshots. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private int shot;

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, Paths.get("stubs/backend-seed.json"));
        try {
            BoundPrintService.handOver();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MyHttpConnection.PREF_API_URL, backend.getUrl()).commit();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
            Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screen = follow(screen);              // log-in: home, with no account logged in, hands over to it and finishes
            ((EditText) screen.findViewById(R.id.email)).setText("demo@pos.example");
            ((EditText) screen.findViewById(R.id.password)).setText("demo");
            show(screen);
            screen.findViewById(R.id.sign_in_button).performClick();
            screen = follow(screen);              // splash again, the account logged in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screen = follow(screen);              // home and its licence gate
            Dialog gate = ShadowDialog.getLatestDialog();
            if (gate != null && gate.isShowing())
                save("licence gate", gate.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    /** Waits for the next screen that the present one starts, and shows it. */
    private Activity follow(Activity from) throws Exception {
        try {
            return show(TillSeed.nextScreen(from));
        } catch (AssertionError none) {
            throw new AssertionError(none.getMessage() + "; last message: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + dialogTexts());
        }
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (d != null) texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private Activity show(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        save(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        return screen;
    }

    private void save(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + name + ":" + texts);
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-'))))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
