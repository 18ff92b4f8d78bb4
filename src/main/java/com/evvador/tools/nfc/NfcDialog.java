/*
 * Shows a modal dialog that waits for an NFC card and reports its number through an NfcCallback.
 * onViewCreated picks one of three readers: the PayBridgeManager bridge when its IP preference is
 * set, the library NFCFragment on the three terminal models POSDevices checks for, or the local
 * NfcFragment otherwise. On each read outcome handled here, the dialog is dismissed before the
 * callback runs. The block-card button opens a phone-number dialog that stores blocked or
 * unblocked clients in the local database. The hosting activity must implement
 * BarcodeHandlerInterface and extend MyAppCompatActivity.
 */
package com.evvador.tools.nfc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.activities.BarcodeHandlerInterface;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.PayBridgeManager;
import com.branono.devicerecognizer.POSDevices;
import com.fenmeza.dialog.fragment.global.NFCFragment;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogGlobal;

import java.util.Objects;

import org.json.JSONException;

public class NfcDialog extends DialogFragment {

    private final Activity context;
    private final String TAG = "NfcDialog";

    private final NfcCallback callback;
    private Button cancel, blockCard;

    /**
     * The check runs before any field is set, so a wrong activity type throws ClassCastException
     * and no dialog is built.
     */
    public NfcDialog(Activity context, NfcCallback callback) throws ClassCastException {
        if (!(context instanceof BarcodeHandlerInterface) || !(context instanceof MyAppCompatActivity)) {
            throw new ClassCastException();
        }
        this.context = context;
        this.callback = callback;
    }

    /**
     * Constructor used by the system when the dialog is recreated: it then has neither its
     * activity nor its caller's callback, and closes in onCreate without restoring its reader.
     */
    public NfcDialog() {
        this.context = null;
        this.callback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // callback is null only after the no-argument constructor, so this test singles out a
        // recreated dialog; passing null to super keeps the old child reader fragment from being
        // restored.
        super.onCreate(callback == null ? null : savedInstanceState);
        if (savedInstanceState != null && callback == null)
            dismissAllowingStateLoss();
    }

    /* a dialog gone with its screen (turned) while the reader worked has nothing left to close */
    @Override
    public void dismiss() {
        if (isAdded())
            super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlayAppMaterialAlertDialog);
        // Back presses and outside touches do not close the dialog, so it ends only through the
        // paths wired in onViewCreated.
        setCancelable(false);

        View v = inflater.inflate(R.layout.nfc_dialog, container, false);
        ImageView image = v.findViewById(R.id.imageview_nfc);
        image.setColorFilter(getResources().getColor(R.color.colorOnPrimaryContainer));

        // The buttons are kept as fields because onViewCreated, which runs after this, attaches
        // their listeners according to the chosen reader.
        cancel = v.findViewById(R.id.cancel_button);
        blockCard = v.findViewById(R.id.block_card);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing runs on each resume: the width is width_dialog_percent of the screen width, so a
        // value of 80 on a 1080-pixel display gives 864 pixels. The height wraps the content, and
        // the background is dimmed by half.
        Dialog d = Objects.requireNonNull(getDialog());
        Window w = d.getWindow();
        if (w == null)
            return;

        Point size = new Point();
        w.getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams p = w.getAttributes();
        // The cast comes before the division, so a resource value of 75 gives 0.75 rather than
        // integer division's 0.
        float percentF = (float) getResources().getInteger(R.integer.width_dialog_percent) / 100;
        p.width = (int) (size.x * percentF);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        p.dimAmount = 0.5f;
        p.flags = p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.y = 5;

        w.setAttributes(p);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FrameLayout containerNFC = view.findViewById(R.id.fragment_child);
        Fragment nfcFragment = null;

        // An empty address, which is the default when the preference is unset, selects a reader on
        // the device instead of the bridge.
        String pbURLAddress = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "");

        if (!pbURLAddress.isEmpty()) {
            blockCard.setOnClickListener(v -> {
                Debug.d(TAG, "blockCard PROTOCOL_PAYBRIDGE");
                askNumberBlockCard();
            });

            PayBridgeManager pbManager = new PayBridgeManager(context);

            // bridgeNFC runs through the project's Observable helper. The result lambda acts only
            // while the dialog is still visible, so a result that arrives after block-card has
            // closed it is dropped.
            Observable.Companion.fromCallable(
                    pbManager::bridgeNFC,
                    res -> {
                        if (isVisible()) {
                            try {
                                dismiss();
                                // A null result or a negative "code" counts as failure; otherwise
                                // "response" holds the card number.
                                if (res == null || res.getInt("code") < 0) {
                                    callback.onFailed();
                                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.nfc_error_card), Toast.LENGTH_LONG).show();
                                } else {
                                    String cardNumber = res.getString("response");
                                    callback.onSuccess(cardNumber);
                                }
                            } catch (JSONException e) {
                                // A missing or mistyped "code" or "response" field lands here and
                                // is only logged, so neither callback runs.
                                Debug.e(TAG, "JSONException");
                            }
                        }
                        return null;
                    },
                    throwable -> {
                        Debug.e(TAG, "throwable");
                        Debug.e(TAG, "Throwable " + throwable.getMessage());
                        // The error path switches to the UI thread itself before dismissing. It
                        // notifies the failure callback and shows a toast.
                        context.runOnUiThread(() -> {
                            dismiss();
                            callback.onFailed();
                            Toast.makeText(context.getApplicationContext(), context.getString(R.string.nfc_error_card), Toast.LENGTH_LONG).show();
                        });
                        return null;
                    }
            );
        } else {
            // The listener below checks callback before reporting a read, but dismisses on failure
            // even when callback is null.
            if (POSDevices.INSTANCE.isPaxA920() || POSDevices.INSTANCE.isPaxA50() || POSDevices.INSTANCE.isPaxE()) {
                ResponseToMainDialogGlobal responseListener = new ResponseToMainDialogGlobal() {
                    @Override
                    public void onRead(String s) {
                        if (callback != null) {
                            dismiss();
                            callback.onSuccess(s);
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismiss();
                        if (callback != null)
                            callback.onFailed();
                    }
                };
                // The chosen reader is kept in nfcFragment so it can be attached below as a child,
                // and both buttons act on it.
                NFCFragment f = new NFCFragment(context, responseListener);
                nfcFragment = f;
                cancel.setOnClickListener(v -> f.onCancelButton(null));
                blockCard.setOnClickListener(v -> {
                    Debug.d(TAG, "blockCard isPaxA920");
                    // Listening stops before askNumberBlockCard dismisses this dialog.
                    f.onStopNfcListen();
                    askNumberBlockCard();
                });
            } else {
                // The local reader reports a card through onSuccess, and its timeout, cancel or
                // unavailable reader through onTimeout, which this dialog maps to onFailed.
                NfcFragment.ResponseToMainDialog responseListener = new NfcFragment.ResponseToMainDialog() {
                    @Override
                    public void onSuccess(String s) {
                        dismiss();
                        callback.onSuccess(s);
                    }

                    @Override
                    public void onTimeout() {
                        dismiss();
                        callback.onFailed();
                    }
                };
                NfcFragment f = new NfcFragment(context, responseListener);
                nfcFragment = f;
                cancel.setOnClickListener(v -> f.onCancelButton(null));
                blockCard.setOnClickListener(v -> {
                    Debug.d(TAG, "blockCard");
                    // Interrupting the fragment's sleeping timeout thread ends it without calling
                    // onTimeout, and reader mode is switched off.
                    f.closeThreadAndStopManager();
                    askNumberBlockCard();
                });
            }
        }

        // nfcFragment stays null on the bridge path, which needs no child view; replace swaps out
        // any fragment already in the container.
        if (nfcFragment != null) {
            FragmentManager childFragMan = getChildFragmentManager();
            FragmentTransaction childFragTrans = childFragMan.beginTransaction();
            childFragTrans.replace(containerNFC.getId(), nfcFragment);
            childFragTrans.commit();
        }
    }

    /**
     * Opens ClientNumberManagement in block-card mode and then dismisses this dialog, so its
     * NfcCallback gets no result on this path. Only onBlock and onDeblock act; the other callbacks
     * just log.
     */
    private void askNumberBlockCard() {
        Debug.d(TAG, "askNumberBlockCard() is called");
        CallbackForAskNumberPhone callbackForAskNumberPhone = new CallbackForAskNumberPhone() {
            @Override
            public void onGetClient(Client c) {
                Debug.d(TAG, "onGetClient() is called");
            }

            @Override
            public void onCancel() {
                Debug.d(TAG, "onCancel() is called");
            }

            @Override
            public void onTransfer(Client src, Client dst) {
                Debug.d(TAG, "onTransfer() is called");
            }

            @Override
            public void onUpdate(Client c) {
                Debug.d(TAG, "onUpdate() is called");
            }

            @Override
            public void onBlock(Client c) {
                Debug.d(TAG, "onBlock() is called");
                context.runOnUiThread(() -> {
                    Debug.d(TAG, "runOnUiThread() is called");
                    // insert reports whether the client row was stored, and the toast shows either
                    // outcome; runOnUiThread shows it from the main thread whichever thread calls
                    // onBlock.
                    if(MyApplication.getInstance().getDatabase().clientHelper.insert(c))
                        Toast.makeText(context, R.string.block_client_with_phone, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, R.string.block_client_with_phone_error, Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onDeblock(Client c) {
                Debug.d(TAG, "onDeblock() is called");
                context.runOnUiThread(() -> {
                    Debug.d(TAG, "runOnUiThread() is called");
                    // The same insert call as in onBlock is used, and only the message differs, so
                    // the blocked or unblocked state is carried by the Client passed in.
                    if(MyApplication.getInstance().getDatabase().clientHelper.insert(c))
                        Toast.makeText(context, R.string.deblock_client_with_phone, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, R.string.deblock_client_with_phone_error, Toast.LENGTH_LONG).show();
                });
            }
        };
        ClientNumberManagement clientNumber = new ClientNumberManagement(context, ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITH_NUMBER, null, callbackForAskNumberPhone);
        // It is shown through the activity's fragment manager, not this dialog's child manager, so
        // it stays open after the dismiss below.
        clientNumber.show(((AppCompatActivity)context).getSupportFragmentManager(), "AskPhoneNumber");

        dismiss();
    }
}
