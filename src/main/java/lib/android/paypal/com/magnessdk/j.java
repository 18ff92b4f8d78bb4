/*
 * Runs a singleton collector that, for one session, starts up to three m instances for ids 96, 97
 * and 102. Each starts only when config z1 allows its id and the matching AC, GY or MG option is
 * true. After z1.j() seconds, a one-thread scheduler appends each started instance's f() result to
 * the shared array A1 and calls c(), which builds a payload with the session id and hands it to a
 * p.b upload task. The four-argument a(config, handler, settings) must run first, because it sets
 * z1, B1, C1 and A1, which every other path dereferences.
 */
package lib.android.paypal.com.magnessdk;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class j extends g {

    private lib.android.paypal.com.magnessdk.e z1;
    private m D1;
    private m E1;
    private m F1;
    private JSONObject y1;
    private Handler B1;
    /**
     * Created lazily by b() and then reused, so its fields carry over between sessions.
     */
    private static j G1;
    private MagnesSettings C1;
    private JSONArray A1;
    private String x1 = "";

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized j b() {
        if (j.G1 == null) {
            j.G1 = new j();
        }
        return G1;
    }

    // Builds the payload from the collected data and sends it.
    private void c() {
        try {
            // One flag picks which of g's two builders runs, and the same flag goes to the upload
            // task, so both agree on the transport.
            final boolean useHttps = g.a("s");
            final JSONObject payload = useHttps ? g.a(this.x1, this.A1, "s") : g.b(this.x1, this.A1, "s");
            if (payload != null) {
                final lib.android.paypal.com.magnessdk.p.b uploadTask = new lib.android.paypal.com.magnessdk.p.b(lib.android.paypal.com.magnessdk.c.h.d.PRODUCTION_JSON_URL, payload, useHttps, this.C1, this.B1);
                uploadTask.c();
            }
        } catch (Exception e) {
            lib.android.paypal.com.magnessdk.o.a.a(j.class, 3, e);
        }
    }

    @Override
    public JSONObject a() {
        return null;
    }

    /**
     * The session id and options are stored before the three a(int, ...) calls because those calls
     * read y1. The method returns null; its data leaves only through the scheduled upload.
     */
    public JSONObject a(final MagnesSettings magnesSettings, final String sessionId, final JSONObject options) {
        this.x1 = sessionId;
        this.y1 = options;
        this.a(96, magnesSettings);
        this.a(97, magnesSettings);
        this.a(102, magnesSettings);
        // After the configured delay, gather the enabled collectors' data and upload it.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // Each block checks its option again, because a(int, ...) creates an instance
                // whenever z1 allows the id but calls c() only when the option is true.
                if (D1 != null && options.optBoolean(lib.android.paypal.com.magnessdk.c.l.AC.toString(), false)) {
                    A1.put(D1.f());
                }
                if (E1 != null && options.optBoolean(lib.android.paypal.com.magnessdk.c.l.GY.toString(), false)) {
                    A1.put(E1.f());
                }
                if (F1 != null && options.optBoolean(lib.android.paypal.com.magnessdk.c.l.MG.toString(), false)) {
                    A1.put(F1.f());
                }
                c();
            }
        }, z1.j(), TimeUnit.SECONDS);
        // shutdown still lets the scheduled task run, then frees the thread, since each call makes
        // a new scheduler.
        scheduledExecutorService.shutdown();
        return null;
    }

    @Override
    public JSONObject a(MagnesSettings settings, lib.android.paypal.com.magnessdk.d deviceInfo, lib.android.paypal.com.magnessdk.e collectorConfig) {
        return null;
    }

    @Override
    public void a(int id, MagnesSettings settings) {
        // Any failure, including a NullPointerException when setup was skipped, is logged at level
        // 3 rather than thrown. Ids other than 96, 97 and 102 do nothing.
        try {
            Context context = settings.getContext();
            switch (id) {
                case 96:
                    if (this.z1.a(id)) {
                        this.D1 = new m(context, this.B1, 1);
                        if (this.y1.optBoolean(lib.android.paypal.com.magnessdk.c.l.AC.toString(), false)) {
                            this.D1.c();
                            break;
                        }
                        break;
                    }
                    break;
                case 97:
                    if (this.z1.a(id)) {
                        this.E1 = new m(context, this.B1, 4);
                        if (this.y1.optBoolean(lib.android.paypal.com.magnessdk.c.l.GY.toString(), false)) {
                            this.E1.c();
                            break;
                        }
                        break;
                    }
                    break;
                case 102:
                    if (this.z1.a(id)) {
                        this.F1 = new m(context, this.B1, 2);
                        if (this.y1.optBoolean(lib.android.paypal.com.magnessdk.c.l.MG.toString(), false)) {
                            this.F1.c();
                            break;
                        }
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            lib.android.paypal.com.magnessdk.o.a.a(j.class, 3, e);
        }
    }

    public void a(lib.android.paypal.com.magnessdk.e config,
                  Handler h,
                  MagnesSettings sdkSettings) {
        B1 = h;
        this.z1 = config;
        C1 = sdkSettings;
        // A1 is only reset here, so repeated sessions without a new setup call keep appending to
        // the same array.
        A1 = new JSONArray();
    }

}
