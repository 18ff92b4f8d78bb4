package ZenviLor.SerialPort;

import android.content.Context;

/**
 * Holds the context only; no behaviour is defined here.
 */
public class ZenviLorBuilder {
    private String TAG = "ZenviLorBuilder";
    private Context ctx;

    public ZenviLorBuilder(Context context){
        ctx = context;
    }
}
