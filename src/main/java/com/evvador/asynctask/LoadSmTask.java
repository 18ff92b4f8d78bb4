/*
 * Rebuilds the home screen's column of action buttons. The background step refreshes the caller's
 * sale method list in place from the methods enabled in billing. The post step then clears the
 * layout and adds buttons in a fixed order: NFC when cashless NFC is available, room plan when
 * that preference is on, one button per sale method, and the gift cheque when its movement is not
 * archived. Each button's lambda checks service or licence state before starting an activity, a
 * dialog or the card manager.
 */
package com.evvador.asynctask;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.DragActivity;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodIcon;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.manager.CheckCardManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.nfc.NfcCallback;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.CustomBrands;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemFilledButton;
import com.evvador.utility.MyApplication;

import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

public class LoadSmTask {

    public static final String TAG = "LoadSmTask";

    private final HomeActivity activityWeakReference;
    private final LinearLayout smButtonsLayout;
    /**
     * Owned by the caller; doInBackground clears and refills this same list object, so the caller
     * sees the new content.
     */
    private final List<SaleMethod> saleMethodsList;

    public LoadSmTask(HomeActivity activityWeakReference, List<SaleMethod> list) {
        Debug.d(TAG, "LoadSmTask is called");
        this.activityWeakReference = activityWeakReference;
        // Looked up once here; if the layout is missing, onPostExecute adds no buttons at all.
        this.smButtonsLayout = activityWeakReference.findViewById(R.id.smButtonsLayout);
        this.saleMethodsList = list;
    }

    public void execute() {
        Debug.d(TAG, "execute() is called");
        // A throwable from either step is only logged, and the buttons are left as they were.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    private List<SaleMethod> doInBackground() {

        Debug.d(TAG, "doInBackground() is called");

        // Refilled in place rather than replaced, so the list returned is the same instance the
        // constructor received.
        saleMethodsList.clear();
        saleMethodsList.addAll(MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling());

        return saleMethodsList;
    }

    private Unit onPostExecute(List<SaleMethod> list) {

        Debug.d(TAG, "onPostExecute() is called");

        if (smButtonsLayout != null) {

            // Removes the previous buttons so that repeated executes do not stack duplicates.
            smButtonsLayout.removeAllViews();

            // add Nfc button
            try
            {
                // Any exception from the NFC check or button creation is logged, and the remaining
                // buttons are still added.
                if (NfcManager.isCashlessNFCAvailable(activityWeakReference))
                {
                    ItemFilledButton button = new ItemFilledButton(
                            activityWeakReference,
                            activityWeakReference.getString(R.string.nfc_title_dialog),
                            R.drawable.ic_action_contactless,
                            activityWeakReference.getResources().getColor(R.color.custom_home_nfc_button_background_color),
                            this::onNfcButton);
                    smButtonsLayout.addView(button.getRootView());
                }
            } catch (Exception error) {
                Debug.e(TAG, "Exception " + error.getMessage());
            }

            // add "ROOM PLAN" button
            if(LocalPreferenceManager.getInstance(activityWeakReference).getBoolean(LocalPreferenceConstant.ROOM_GESTION,false))
            {
                ItemFilledButton button = new ItemFilledButton(
                        activityWeakReference,
                        activityWeakReference.getString(R.string.room_plan),
                        R.drawable.ic_action_room_dark,
                        activityWeakReference.getResources().getColor(R.color.custom_home_room_plan_button_background_color),
                        () -> {
                            // Opening the plan needs either an active multipos client or a current
                            // service; otherwise an error dialog is shown and nothing starts.
                            if(!MultiPosClientService.isMultiposClientActive(activityWeakReference) && ServiceManager.getInstance().getCurrent() == null) {
                                new MyAlertDialog(R.string.error, R.string.error_open_service, activityWeakReference, () -> null).show();
                                return;
                            }

                            // Without the room plan licence, a restriction dialog is shown
                            // instead; with it, DragActivity starts with EDIT_MODE 0.
                            if(LicenceManager.hasRoomPlanMangement(activityWeakReference))
                            {
                                Intent intent = new Intent(activityWeakReference, DragActivity.class);
                                intent.putExtra("EDIT_MODE", 0);
                                activityWeakReference.startActivity(intent);
                            } else
                                new MyAlertDialog(R.string.error, R.string.restricted_room_plan, activityWeakReference, () -> null).show();

                        }
                );

                smButtonsLayout.addView(button.getRootView());

            }

            // add "VENTES RAPIDES" buttons
            for (int i=0; i < saleMethodsList.size(); i++)
            {
                // Captured per iteration, so each button's lambda launches its own sale method.
                SaleMethod method = saleMethodsList.get(i);
                ItemFilledButton button = new ItemFilledButton(
                        activityWeakReference,
                        method.getName(),
                        SaleMethodIcon.INSTANCE.getIconForName(method.getName()),
                        CustomBrands.INSTANCE.getSaleMethodListButtonsColor(activityWeakReference) ? saleMethodsList.get(i).getColorInt()  : Color.TRANSPARENT,
                        () -> {
                            activityWeakReference.launchOrderActivity(method, -99);
                        });
                smButtonsLayout.addView(button.getRootView());
            }

            // add "CHEQUE CADEAUX" button
            if(!MovementConstant.getChequeCadeau(activityWeakReference).isArchived()) {

                final ItemFilledButton chequeCadeauButton = new ItemFilledButton(
                        activityWeakReference,
                        MovementConstant.getChequeCadeau(activityWeakReference).getName(),
                        R.drawable.ic_action_giftcard,
                        activityWeakReference.getResources().getColor(R.color.yellow),
                        () -> {
                            // With no open service, the service handler runs first, and the card
                            // manager is launched from its completion lambda; otherwise it is
                            // launched directly.
                            if (!ServiceManager.getInstance().hasServiceOpened()) {
                                activityWeakReference.getServiceHandler()._execute(activityWeakReference, () -> {
                                    launchCheckCardManager();
                                    return null;
                                });
                            } else {
                                launchCheckCardManager();
                            }
                        }
                );

                smButtonsLayout.addView(chequeCadeauButton.getRootView());
            }
        }

        return null;
    }

    private void launchCheckCardManager() {
        // Both callbacks are empty, so the manager is used only for its prompt.
        new CheckCardManager(activityWeakReference) {
            @Override
            public void onValid(Asset asset) {
            }

            @Override
            public void onSaved(JSONObject jsonObject) {
            }
        }.prompt();
    }

    private void onNfcButton() {

        // création du Callback et définition des méthodes
        NfcCallback nfcCallback = new NfcCallback() {
            @Override
            public void onSuccess(String cardNumber) {
                // A read card number is handed to the activity for handling.
                activityWeakReference._handleNFC(cardNumber);
            }

            @Override
            public void onFailed() {
                // Posted with runOnUiThread so the toast is shown on the UI thread whichever
                // thread reports the failure.
                activityWeakReference.runOnUiThread(() -> Toast.makeText(activityWeakReference.getApplicationContext(), activityWeakReference.getString(R.string.nfc_error_card), Toast.LENGTH_SHORT).show());
            }
        };

        NfcManager.execute(activityWeakReference, nfcCallback);

    }

}
