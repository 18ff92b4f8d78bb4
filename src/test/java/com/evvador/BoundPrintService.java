package com.evvador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.evvador.service.PrintService;
import com.evvador.utility.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The print service bound as the home screen binds it at its start (Robolectric hands out no binder of its own). */
public final class BoundPrintService {

    public static PrintService start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrintService.class),
                Robolectric.setupService(PrintService.class).onBind(null));
        MyApplication.getInstance().getPrintService();
        TillSeed.await(() -> MyApplication.getInstance().getPrintService() != null);
        return MyApplication.getInstance().getPrintService();
    }
}
