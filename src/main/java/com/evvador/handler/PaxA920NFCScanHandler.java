/*
 * Passes scan results that arrive as Handler messages to a BarcodeHandlerInterface, on the thread
 * the Handler is bound to. Only messages with what == 0 and a non-null obj reach _handleBarCode,
 * as obj.toString(); messages with other what values are dropped without a log.
 */
package com.evvador.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvador.activities.BarcodeHandlerInterface;

public class PaxA920NFCScanHandler extends Handler {
    /**
     * <p>This class extend Handler to forward scan results received as messages to the barcode handler.</p>
     */
    public static final String TAG = "PaxA920NFCScanHandler";
    private BarcodeHandlerInterface barcodeHandlerInterface;
    public PaxA920NFCScanHandler(BarcodeHandlerInterface barcodeHandlerInterface){
        this.barcodeHandlerInterface=barcodeHandlerInterface;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0){
            Log.d(TAG, "handleMessage() is finished");
            if (msg.obj != null) {
                barcodeHandlerInterface._handleBarCode(msg.obj.toString());
            } else {
                Log.d(TAG, "msg.obj == null");
            }
        }
    }
}
