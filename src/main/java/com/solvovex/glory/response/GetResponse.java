/*
 * Turns the reply to a status request into a display string. When the result code is success,
 * getString reads the second and third children of the Status element and maps each one's st
 * attribute to a localized message. It returns the first message that is not empty. Otherwise it
 * falls back to the base class's message for the result code. Only four state codes have their own
 * mapping: initialize gives an empty string, error, communication error and idle each get their
 * own resource string, and every other code reads as busy.
 */
package com.solvovex.glory.response;

import android.content.Context;
import android.util.Log;

import com.evvador.R;

import org.ksoap2.serialization.SoapObject;

public class GetResponse extends Response {

    private final String TAG = "GetResponse";

    /**
     * Device state codes that the st attribute is compared with.
     */
    private static final int STATE_INITIALIZE = 0;
    private static final int STATE_IDLE = 1000;
    private static final int STATE_IDLE_OCCUPY = 1500;
    private static final int STATE_DEPOSIT_BUSY = 2000;
    private static final int STATE_WAIT_STORE = 2100;
    private static final int STATE_STORE_BUSY = 2200;
    private static final int STATE_DEPOSIT_END = 2055;

    private static final int STATE_STORE_END = 2300;
    private static final int STATE_WAIT_RETURN = 2500;
    private static final int STATE_COUNT_BUSY = 2600;


    private static final int STATE_DEPOSIT_COUNTING = 2050;
    private static final int STATE_COUNT_COUNTING = 2610;

    private static final int STATE_REPLENISH_BUSY = 2700;


    private static final int STATE_WAIT_DISPENSE = 3100;
    private static final int STATE_DISPENSE_BUSY = 3000;

    private static final int STATE_REFILL = 4000;
    private static final int STATE_REFILL_COUNTING = 4050;
    private static final int STATE_REFILL_END = 4055;

    private static final int STATE_RESET = 5000;

    private static final int STATE_COLLECT_BUSY = 6000;

    private static final int STATE_VERIFY_BUSY = 6500;
    private static final int STATE_VERIFYCOLLECT_BUSY = 6600;

    private static final int STATE_DOWNLOAD_BUSY = 8000;
    private static final int STATE_LOG_READ_BUSY = 8100;

    private static final int STATE_ERROR = 9200;
    private static final int STATE_COM_ERROR = 9300;
    private static final int STATE_CONFIG_ERROR = 9500;

    private static final int STATE_INVENTORY_CLEAR = 7000;
    private static final int STATE_INVENTORY_ADJUST = 7100;
    private static final int STATE_BUSY = 9100;
    private static final int STATE_WAIT_FOR_RESET = 9400;
    private static final int STATE_LOCKED_BY_OTHER_SESSION = 50000;



    public GetResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

    @Override
    public String getString() {
        if(isSuccess()) {
            SoapObject sStatus = (SoapObject) response.getProperty("Status");
            // Children at indices 1 and 2 are read and index 0 is not. An empty string from the
            // first child means its state was initialize, so the second child's message is
            // returned instead.
            String error = getStringFromStatusDevid((SoapObject) sStatus.getProperty(1));
            if(!error.isEmpty())
                return error;
            else
                return getStringFromStatusDevid((SoapObject) sStatus.getProperty(2));
        }
        return super.getString();
    }

    private String getStringFromStatusDevid(SoapObject sDev) {
        // Both attributes are cast to String. devid is only logged, while st decides the message.
        String devid = (String) sDev.getAttribute("devid");
        String st = (String) sDev.getAttribute("st");
        Log.e(TAG, devid + " " + st);

        // A non-numeric st throws NumberFormatException here.
        return getError(Integer.valueOf(st));
    }

    private String getError(int result) {
        switch (result) {
            case STATE_INITIALIZE:
                return "";
            case STATE_ERROR: return ctx.getResources().getString(R.string.get_status_STATE_ERROR);
            case STATE_COM_ERROR: return ctx.getResources().getString(R.string.get_status_STATE_COM_ERROR);
            case STATE_IDLE: return ctx.getResources().getString(R.string.get_status_STATE_IDLE);
            // Any code not listed above, such as STATE_DISPENSE_BUSY (3000), lands here and reads
            // as busy.
            default: return ctx.getResources().getString(R.string.get_status_STATE_BUSY);
        }
    }
}
