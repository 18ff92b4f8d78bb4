/*
 * Shows the card-read layout and, once its view exists, starts the shared NFC poller with a
 * ResultNFC handler. It turns the poller's messages into onRead or onFailed calls on the dialog,
 * and it stops the poller after either outcome or on cancel.
 */
package com.fenmeza.dialog.fragment.global;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenmeza.R;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogGlobal;

/**
 * 绑定到MainDialog的NFCFragment
 * NFCFragment linked to MainDialog
 */
public class NFCFragment extends Fragment {

    private final String  TAG = "NFCFragment";
    private final NFC managerNfc;
    private final Activity ctx;
    private final ResponseToMainDialogGlobal mainDialog;


    /**
     * contrust a new onject NFCFragment
     *
     * @param ctx Activity
     * @param mainDialog ResponseToMainDialogGlobal
     */
    public NFCFragment(Activity ctx, ResponseToMainDialogGlobal mainDialog ){
        super();

        this.ctx = ctx;
        managerNfc = com.fenmeza.dialog.fragment.global.NFC.getInstance();
        this.mainDialog = mainDialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater , container , savedInstanceState);
        return inflater.inflate(R.layout.fenmeza_nfc_fragment, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
       // ResultNFC is built here on the thread running onViewCreated, so the no-argument Handler
       // constructor binds it to that thread's Looper, and the poller's messages are handled
       // there.
       managerNfc.start(ctx, new ResultNFC());
    }

    public void onCancelButton(View view) {
        managerNfc.stop();
        mainDialog.onFailed();
    }

    public void onStopNfcListen(){
         managerNfc.stop();
    }

    public class  ResultNFC extends Handler {

        /**
         * The NFC timer thread uses this value as what; a what of 0 is treated below as a read
         * result.
         */
        public final static int TIMEOUT = 1;
        private final String TAG = "ResultNFC";

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.d(TAG , "handleMessage() is finished");
                // A what-0 message with a null obj is only logged: the poller keeps running, and a
                // later message or the timeout decides the outcome.
                if(msg.obj != null) {
                    mainDialog.onRead(msg.obj.toString());
                    managerNfc.stop();
                }
                else {
                    Log.d(TAG , "msg.obj == null");
                }
            }else if (msg.what == TIMEOUT) {
                Log.e(TAG,"IS TIMEOUT FAILED");
                mainDialog.onFailed();
                managerNfc.stop();

            }
        }
    }
}
