/*
 * Base activity shared by the app's screens. It keeps the screen on, fixes the orientation, runs
 * an optional inactivity logout, shows a splash presentation and collects barcode input from key
 * events, a PAX hardware reader and an MPOP broadcast. onCreate builds the broadcast receivers,
 * onResume registers them and onPause unregisters them, so each registration is paired with one
 * removal. Subclasses opt into features by implementing AutomaticLogOutInterface,
 * BarcodeHandlerInterface or VolumeHandlerInterface. The base class probes each interface by
 * casting, and it logs the ClassCastException when a subclass does not implement one.
 */
package com.evvador.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.asynctask.BroadcastBarCodeReaderMPOP;
import com.evvador.broadcasts.MessagingBroadcastReceiver;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.manager.OrientationManager;
import com.evvador.manager.ResponsiveMenuManager;
import com.evvador.manager.ScannerManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.SplashPresentationManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.fenmeza.IScannerHwTester;

public abstract class MyAppCompatActivity extends AppCompatActivity {

    /**
     * Log tag; it is static, so all subclasses share it unless they declare their own TAG.
     */
    protected static String TAG = "MyAppCompatActivity";
    /**
     * Returned by getTicket; it stays null until a subclass assigns it.
     */
    public NoteTicket ticketToEdit = null;
    private ProgressDialog progressDialog;
    private MessagingBroadcastReceiver mMessageNewOrderReceiver = null;
    /**
     * Alias of this, set in onCreate; the PAX read callback and sendBarCodeDataMPOP cast it to the
     * barcode handler.
     */
    private Activity that;
    /**
     * The handler and the runnable are non-null together only while a logout is scheduled, and
     * cancelAutoLogOutHandler clears them together.
     */
    private Handler autoLogoutHandler;
    private Runnable autoLogoutRunnable;
    /**
     * Stays null when no Star manager exists at onCreate, and the register and unregister steps
     * check for that.
     */
    private BroadcastBarCodeReaderMPOP receiverMpopSignal = null;
    protected SplashPresentationManager splashPresentationManager;
    /**
     * Buffer for typed characters; onStart creates a new one each time, so any half-typed sequence
     * from before onStop is dropped.
     */
    private ScannerManager scanner;

    public NoteTicket getTicket() {
        return this.ticketToEdit;
    }

    public ProgressDialog getProgressDialog() {
        // Creates the dialog lazily for callers that run before onCreate; after onCreate, the
        // instance made there is returned each time.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, null);
        }
        return progressDialog;
    }

    //handle the applications lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the receivers below are built, since the new-order receiver is given this
        // alias.
        that = this;
        Debug.d(TAG, "onCreate() is called");
        progressDialog = new ProgressDialog(this, null);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requested here, before subclasses call setContentView after super.onCreate.
        this.setOrientation();


        //BROADCASTING FOR MPOP
        if (MyApplication.getInstance().getStarManager() != null) {
            // Created only when a Star manager exists; otherwise onResume and onPause skip this
            // receiver.
            receiverMpopSignal = new BroadcastBarCodeReaderMPOP(this);
        }


        //BROADCASTING FOR NEWORDER
        mMessageNewOrderReceiver = new MessagingBroadcastReceiver(that);
    }

    //call this method when we need to display the responsive menu options
    public ResponsiveMenuManager createResponsiveOptionsMenu(Menu menu, int menuResource) {
        ResponsiveMenuManager menuManager = new ResponsiveMenuManager(this);
        menuManager.inflate(menuResource, menu);
        return menuManager;
    }

    //landscape for a 720p landscape screen, otherwise portrait
    public void setOrientation() {
        Debug.d(TAG, "setOrientation() is called");
        if (OrientationManager.isLandscape720p(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //cancels the pending automatic logout, if any
    public void cancelAutoLogOutHandler() {
        Debug.d(TAG, "cancelAutoLogOutHandler() is called");
        // With nothing scheduled this does nothing, and clearing both fields makes any repeated
        // call a no-op.
        if (autoLogoutHandler != null && autoLogoutRunnable != null) {
            Debug.d(TAG, "autoLogoutHandler != null && autoLogoutRunnable != null");
            autoLogoutHandler.removeCallbacks(autoLogoutRunnable);
            autoLogoutHandler = null;
            autoLogoutRunnable = null;
        }
    }

    // any touch on the window cancels the automatic logout
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch cancels the timer for good; only the next onStart can schedule a new
        // one.
        cancelAutoLogOutHandler();
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "onStart() is called");
        try {
            // throws ClassCastException when the activity does not support automatic logout
            AutomaticLogOutInterface mAutomaticLogOutInterface = (AutomaticLogOutInterface) this;
            if (MyApplication.getInstance().getUserLogManager().getLoggedOperator() != null) {

                // The preference holds seconds as a string, and the default "0" or any
                // non-positive value disables the timer. For example, "45" posts the runnable
                // after 45 * 1000 = 45000 ms.
                int secondsAutomaticLogOut = Integer.parseInt(LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.AUTOMATIC_LOGOUT, "0"));
                if (secondsAutomaticLogOut > 0) {
                    //start the timer
                    autoLogoutHandler = new Handler(Looper.getMainLooper());
                    autoLogoutRunnable = () -> {
                        mAutomaticLogOutInterface._logIn();
                    };
                    autoLogoutHandler.postDelayed(autoLogoutRunnable, secondsAutomaticLogOut * 1000);
                }
            }
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }

        if (MyApplication.getInstance().isCoinAcceptorActivated(this)) {
            MyApplication.getInstance().setInitHandlerCoinAcceptor(this);
        }

        // A fresh, empty buffer on every start.
        scanner = new ScannerManager();
    }

    @Override
    public void onStop() {
        super.onStop();

        //stop the PresentationManager
        if (splashPresentationManager != null) {
            // Hides the presentation that onResume showed, so the two calls pair up across
            // visibility changes.
            splashPresentationManager.updatePresentation(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        //Start the PresentationManager and activity
        try {
            // These screen types skip the splash presentation; every other subclass creates it
            // once and shows it on each resume.
            if((this instanceof HomeActivity) || (this instanceof DragActivity) || (this instanceof TakeNoteActivity) || (this instanceof TakeOrderActivity) || (this instanceof MovementActivity) || (this instanceof TakeOrderPaymentActivity) || (this instanceof AdvancePaymentActivity) || (this instanceof GiftCheckCashActivity)){
                Debug.d(TAG,"instanceof");
            }else{
                if (splashPresentationManager == null) {
                    splashPresentationManager = new SplashPresentationManager(this);
                }
                splashPresentationManager.updatePresentation(true);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }


        //BROADCASTING FOR NEWORDER
        try {
            // Local broadcast for the action "New_Order_Intent"; onPause unregisters the same
            // instance, so it only fires while the activity is resumed.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageNewOrderReceiver, new IntentFilter("New_Order_Intent"));
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        //BROADCASTING FOR MPOP
        try {
            if (receiverMpopSignal != null) {
                // Registered as a context receiver, unlike the local one above, and it must match
                // the unregisterReceiver call in onPause.
                registerReceiver(receiverMpopSignal, new IntentFilter("com.service.BarCodeReaderMPOP"));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");
        // Cancelled first, so a pending logout cannot fire while the activity is out of the
        // foreground.
        cancelAutoLogOutHandler();

        //UNREGISTER New_Order_Intent
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageNewOrderReceiver);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        //UNREGISTER MPOP Intent
        try {
            if (receiverMpopSignal != null) {
                unregisterReceiver(receiverMpopSignal);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        // super.onPause comes last, after both receivers are removed.
        super.onPause();
    }

    //handle the event when the user presses a key / only back and menu are passed on, other keys are consumed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.d(TAG, "onKeyDown / keyCode = " + keyCode);
        // Returning true marks every other key as consumed on key down; its characters are
        // collected in onKeyUp instead.
        switch (keyCode) {
            //KEYCODE_BACK
            case 4: {
                return super.onKeyDown(keyCode, event);
            }
            //KEYCODE_MENU
            case 82: {
                return super.onKeyDown(keyCode, event);
            }
            default: {
                return true;
            }
        }
    }

    //enter and tab end a scanned barcode and are not dispatched further
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both the down and the up event arrive here. The first flushes and resets the buffer, and
        // the second finds it empty and sends nothing. Because super is not called, these keys
        // never reach focused views, onKeyDown or onKeyUp.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER");
            dispatchBarCode();
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB");
            dispatchBarCode();
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    //send the scanned sequence to the barcode handler
    private void dispatchBarCode() {
        // The buffer is read and reset before the handler call, so it is emptied even when the
        // activity is not a barcode handler.
        String barcode = scanner.getSequence().toString();
        scanner.reset();
        try {
            // An empty buffer sends nothing to the handler.
            if (!barcode.isEmpty())
                ((BarcodeHandlerInterface) this)._handleBarCode(barcode);
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

    //handle the event when the user releases a key
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Debug.d(TAG,"onKeyUp / keyCode = "+keyCode);
        //PaxA920 listener
        if (keyCode == 138 && POSDevices.INSTANCE.isPaxA920Pro()) {
            try {
                ((BarcodeHandlerInterface) that).toString();
                IScannerHwTester scanningTest = new IScannerHwTester(this) {
                    @Override
                    public void onRead(String data) {
                        Debug.d(TAG, "onRead = " + data);
                        // The handler is always called on the UI thread, and empty reads are
                        // dropped.
                        MyAppCompatActivity.this.runOnUiThread(() -> {
                            try {
                                if (!data.isEmpty())
                                    ((BarcodeHandlerInterface) that)._handleBarCode(data);
                            } catch (ClassCastException e) {
                                Debug.e(TAG, "ClassCastException " + e.getMessage());
                            }
                        });
                    }
                };
                scanningTest.start();
            } catch (ClassCastException e) {
                Debug.e(TAG, "ClassCastException " + e.getMessage());
            }
        }

        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: //KEYCODE_BACK
                    return super.onKeyUp(keyCode, event);

                case KeyEvent.KEYCODE_MENU: //KEYCODE_MENU
                   return super.onKeyUp(keyCode, event);

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    //forwarded to the volume handler
                    try {
                        ((VolumeHandlerInterface) this)._handleVolume(keyCode);
                    } catch (ClassCastException e) {
                        Debug.e(TAG, "ClassCastException " + e.getMessage());
                    }
                    break;


                default:
                    // The terminator keys defined by ScannerManager flush the buffer, and any
                    // other key with a non-zero Unicode value is appended. For example, releasing
                    // 1, 2 and 3 leaves "123" waiting for the terminator.
                    if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                        dispatchBarCode();
                    } else if(event.getUnicodeChar() != 0) {
                        char c = (char) event.getUnicodeChar();
                        scanner.getSequence().append(c);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception in this handling is only logged, and the key is still reported as
            // consumed.
            Debug.e(TAG,"Exception : "+e.getMessage());
        }


        // Every key except back and menu is reported as consumed.
        return true;
    }


    //send the barcode data to the interface
    public void sendBarCodeDataMPOP(String data) {
        Debug.e(TAG, "sendBarCodeDataMPOP");
        try {
            if (!data.isEmpty()) {
                ((BarcodeHandlerInterface) that)._handleBarCode(data);
            }
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

}
