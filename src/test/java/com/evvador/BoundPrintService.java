package com.evvador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evvador.service.PrintService;
import com.evvador.service.UpdateService;
import com.evvador.utility.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The print service bound as the home screen binds it at its start (Robolectric hands out no binder of its own). */
public final class BoundPrintService {

    /** The services the app binds (sync and update, print), each handed over with its own binder as the host does. */
    public static void handOver() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bindService for an equal intent with this component and binder.
        // The intent must match the one the app builds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
                new ComponentName(app, UpdateService.class), Robolectric.setupService(UpdateService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PrintService.class),
                new ComponentName(app, PrintService.class), Robolectric.setupService(PrintService.class).onBind(null));
    }

    public static PrintService start() throws InterruptedException {
        handOver();
        // This first result is dropped. The service is then polled for, as it may arrive only once
        // the looper runs.
        MyApplication.getInstance().getPrintService();
        // await gives up silently after five seconds, so this can still return null.
        TillSeed.await(() -> MyApplication.getInstance().getPrintService() != null);
        return MyApplication.getInstance().getPrintService();
    }
}
