/*
 * Shows the coin acceptor settings screen and connects its buttons to the coin acceptor controller
 * shared through MyApplication. The view hosts three child fragments (configuration, inventory and
 * maintenance), and these call the public request methods here. Most requests either show the
 * progress dialog and send a device command, or open an interactive dialog kept in dialogToShow.
 * The device answers through the inner HandlerInventory, which dismisses those dialogs, fills the
 * inventory child, writes tracing events and saves the controller's preferences. onCreateView must
 * run first, because it creates progressDialog and installs the handler. startConnection leads to
 * onSuccessConnection or onErrorConnection.
 */
package com.evvador.fragments.devices;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.databinding.FragmentEditGloryBinding;
import com.evvador.datas.SolvovexBind;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.devices.glory.EditGloryConfigurationFragment;
import com.evvador.fragments.devices.glory.EditGloryInventoryFragment;
import com.evvador.fragments.devices.glory.EditGloryMaintenanceFragment;
import com.evvador.interfaces.Connections;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerInventoryCoinAcceptor;
import com.solvovex.dialog.DialogCollect;
import com.solvovex.dialog.DialogCollectFull;
import com.solvovex.dialog.DialogEnableCoinBanned;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogFragmentCoinToBan;
import com.solvovex.dialog.DialogGetCollectionBox;
import com.solvovex.dialog.DialogLockUnlockUnitDoor;
import com.solvovex.dialog.DialogStartFillCoins;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.shedding.HistoricSheddingDialog;
import com.solvovex.shedding.ManagerHistoricShedding;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGloryFragment extends Fragment implements Connections {

    private String TAG = EditGloryFragment.class.getSimpleName();

    /**
     * Shared controller taken from MyApplication. It is null while no device is connected, is
     * refreshed in onCreateView and onSuccessConnection, and is cleared by onErrorConnection and
     * by the error 23 branch of the handler.
     */
    private CoinAcceptor coinAcceptor;

    /**
     * Connection JSON built by startConnection and handed to initControllerCoinAcceptor.
     */
    private JSONObject preferenceToSave;


    /**
     * Set only when the transaction in onCreateView adds the children.
     */
    private EditGloryConfigurationFragment configurationFragment;
    private EditGloryInventoryFragment inventoryFragment;
    private EditGloryMaintenanceFragment maintenanceFragment;

    /**
     * Busy indicator shown by most device requests and dismissed by the matching handler callback,
     * closeDialog or finishTransaction.
     */
    private ProgressDialog progressDialog;



    /**
     * The one interactive dialog that device callbacks may target. Handler methods check its type
     * or visibility before they dismiss it or forward results to it.
     */
    private Dialog dialogToShow;

    private HandlerInventory handlerInventory;

    /**
     * Bound to the layout. Its connected flag reflects the controller state, and startConnection
     * reads the IP and model from it.
     */
    private SolvovexBind solvovexBind;


    private FragmentContainerView fragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the root itself and the framework
        // attaches it.
        FragmentEditGloryBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_glory, container, false);

        // Created before any request method can run, since nearly all of them call show() on it.
        progressDialog = new ProgressDialog(getActivity(), getActivity().getResources().getString(R.string.coin_acceptor));


        binding.setSolvovex(solvovexBind = new SolvovexBind());


        fragmentContainerView = binding.getRoot().findViewById(R.id.edit_glory_configuration_fragment);

        // The children are added once through the child fragment manager, so their lifecycle
        // follows this fragment.
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        // When the view is recreated, the child manager already holds the restored children, so
        // they are not added a second time.
        if (fm.findFragmentById(R.id.edit_glory_configuration_fragment) == null) {
        FragmentTransaction ft = fm.beginTransaction();

        // Each child reaches this fragment as its parent, so its buttons can call back into the
        // request methods below.
        ft.add(R.id.edit_glory_configuration_fragment, configurationFragment = new EditGloryConfigurationFragment());
        ft.add(R.id.edit_glory_inventory_fragment, inventoryFragment = new EditGloryInventoryFragment());
        ft.add(R.id.edit_glory_maintenance_fragment, maintenanceFragment = new EditGloryMaintenanceFragment());
        ft.commit();
        }


        handlerInventory = new HandlerInventory(getActivity());


        // If the application already holds a controller, the handler is attached and an inventory
        // is fetched at once to fill the inventory child. Otherwise the screen stays disconnected
        // until startConnection succeeds.
        coinAcceptor = MyApplication.getInstance().getCoinAcceptor(getActivity());
        if(coinAcceptor != null) {
            coinAcceptor.setHandlerCoinAccpetor(handlerInventory);
            solvovexBind.setConnected(true);
            inventoryRequest();
        }
        else
            solvovexBind.setConnected(false);


        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the handler stops device callbacks from reaching dialogs and child views that
        // belong to the destroyed view.
        if (coinAcceptor != null)
            coinAcceptor.setHandlerCoinAccpetor(null);
    }


    public SolvovexBind getSolvovexBind() {
        return solvovexBind;
    }


    /**
     * Builds the connection JSON from the IP and model typed in the bound form, port "80", the
     * logged operator's reference, the merchant currency code and the stored device name ("" when
     * unset). It then starts the controller with this fragment as listener, so the result arrives
     * in onSuccessConnection or onErrorConnection.
     */
    public void startConnection(SolvovexBind solvovexBind) {

        try {
            String operatorsReference = MyApplication.getInstance().getUserLogManager().getLoggedOperator().getReference();
            String materialName = LocalPreferenceManager.getInstance(requireContext()).getString(LocalPreferenceConstant.DEVICE_NAME, "");
            preferenceToSave= CoinAcceptor.setConnectionParameters(solvovexBind.getIp(), "80",
                    operatorsReference, solvovexBind.getModelToSave(),
                    MerchantAccount.Companion.getInstance().currency.getCode(), materialName);

        } catch (JSONException e) {
            // The exception is only printed, and initialisation below still runs with whatever
            // preferenceToSave holds.
            e.printStackTrace();
        }
        
        MyApplication.getInstance().initControllerCoinAcceptor(requireActivity(), preferenceToSave, this);
    }


 

    /**
     * The answer arrives in HandlerInventory.status, which opens a dialog listing the stackers.
     */
    public void statusRequest() {
        progressDialog.show();
        MyApplication.getInstance().getCoinAcceptor(requireActivity()).getStatusCoinAcceptor();
    }


    /**
     * Sent only when a controller exists. The handler's resetCoinAcceptor shows the reply and
     * stores the online flag.
     */
    public void resetRequest() {
        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(requireActivity());
        if(coinAcceptor != null) {
            progressDialog.show();
            coinAcceptor.resetCoinAcceptor();
        }
    }

    /**
     * The handler's disconnectCoinAccetor then resets the application's controller and marks the
     * screen disconnected.
     */
    public void disconnectRequest() {
        progressDialog.show();
        MyApplication.getInstance().getCoinAcceptor(requireActivity()).deconnect();
    }

    /**
     * Same DialogCollect as collectRequestRequest but with the flag true. Collect results reach it
     * through collectDenomination, collectVerification and statusEvent.
     */
    public void collectVerificationRequest() {
        dialogToShow = new DialogCollect(getActivity(), coinAcceptor, true);
        dialogToShow.show();
    }


    public void openOperationUnitDoorRequest() {
        if(getActivity() != null) {
            dialogToShow = new DialogLockUnlockUnitDoor(getActivity(), coinAcceptor);
            dialogToShow.show();
        }
    }


    /**
     * The openExitCover callback shows a toast and dismisses the progress dialog.
     */
    public void openShutterBillsModuleRequest() {
        coinAcceptor.openExitCoverRequest();
        progressDialog.show();
    }

    public void closeShutterBillsModuleRequest() {
        coinAcceptor.closeExitCoverRequest();
        progressDialog.show();
    }

    public void returnCoinsActionRequest() {
        coinAcceptor.returnCoins();
        progressDialog.show();
    }



    public void collectRequestRequest() {
        dialogToShow = new DialogCollect(getActivity(), coinAcceptor, false);
        dialogToShow.show();
    }


    /**
     * The history dialog is shown on the parent fragment manager under the tag
     * "HistoricSheddingDialog".
     */
    public void historicCollectButtonRequest()
    {
        androidx.fragment.app.FragmentManager fm = getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

        HistoricSheddingDialog historicSheddingDialog = new HistoricSheddingDialog();
        historicSheddingDialog.show(fm, "HistoricSheddingDialog");
    }

    /**
     * After the device applies the change, prohibitBillsAndCoins closes this dialog and saves the
     * new preferences.
     */
    public void dialogDisableDenominationRequest() {
        dialogToShow = new DialogFragmentCoinToBan(getActivity(), coinAcceptor);
        dialogToShow.show();
    }

    public void dialogEnableDenominationRequest() {
        dialogToShow = new DialogEnableCoinBanned(getActivity(), coinAcceptor);
        dialogToShow.show();
    }

    /**
     * The reply comes back through listInventory, which sorts the stackers and passes them to
     * updateList.
     */
    public void inventoryRequest() {

        progressDialog.show();
        MyApplication.getInstance().getCoinAcceptor(getActivity()).getInventory();
    }




    /**
     * Writes the controller's current preference JSON to an encrypted file named by
     * FILE_COIN_ACCEPTOR, then confirms with a toast. It runs after a successful connection and
     * after a denomination is banned or unbanned.
     */
    private void saveInPreferenceFile() {
        JSONObject jsonToSave = coinAcceptor.getPreference();
        Tools.createCryptedJSONFile(getActivity(), jsonToSave, LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parameters_coin_acceptor_saved), Toast.LENGTH_LONG).show();
    }


    /**
     * Passes both lists to the inventory child for display.
     */
    public void updateList(List<Stacker> stackerList, List<StackerCollect> stackerCollectList) {
        inventoryFragment.updateList(stackerList, stackerCollectList);
    }


    /**
     * Progress then follows the handler's fillCoinAcceptor callbacks.
     */
    public void startFillCoinAcceptorRequest() {
        MyApplication.getInstance().getCoinAcceptor(getActivity()).fillCoinAcceptor();
        progressDialog.show();
    }

    /**
     * The controller is fetched again because initControllerCoinAcceptor has just created it. The
     * handler must be attached before saving so that later events reach this screen.
     */
    @Override
    public void onSuccessConnection() {
        solvovexBind.setConnected(true);

        coinAcceptor = MyApplication.getInstance().getCoinAcceptor(getActivity());
        coinAcceptor.setHandlerCoinAccpetor(handlerInventory);
        saveInPreferenceFile();
    }

    @Override
    public void onErrorConnection() {
        // Only the reference is dropped. The bound connected flag keeps its value.
        coinAcceptor = null;
    }



    // on ferme le dialogue soit le progress, soit une dialogue quelconque
    private void closeDialog() {
        if(dialogToShow != null && dialogToShow.isShowing()) {
            dialogToShow.dismiss();
        }
        else if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Inner class, so each device callback can reach the fragment's dialogs, bound state and
     * controller.
     */
    private class HandlerInventory extends HandlerInventoryCoinAcceptor {

        /**
         * Kept between calls so that the final fill callback can dismiss the dialog opened by an
         * earlier one.
         */
        private DialogStartFillCoins dialogStartFillCoins;
        private DialogStatusCoinAcceptor dialogStatusCoinAcceptor;

        private HandlerInventory(Context ctx) {
            super(ctx);
        }


        /**
         * A call without isEnd opens a fill dialog. The end call, once a dialog exists, logs a
         * CASH_RECYCLER tracing line with the amount now in the collect stacker and dismisses the
         * dialog. An end call that arrives before any dialog exists opens one instead.
         */
        @Override
        public void fillCoinAcceptor(String message, Map<Denomination, Integer> mapCombinaison, boolean isEnd) {

            if(isEnd && dialogStartFillCoins != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_refill, String.valueOf(coinAcceptor.getValueInStackerCollect())));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                dialogStartFillCoins.dismiss();
            }else {
                dialogStartFillCoins = new DialogStartFillCoins(getActivity(), coinAcceptor);
                dialogStartFillCoins.show();
            }
        }

        @Override
        public void disconnectCoinAccetor(String message) {
            // Clears the application's controller so the next getCoinAcceptor no longer returns
            // this device.
            MyApplication.getInstance().resetControllerCoinAcceptor(getActivity());
            solvovexBind.setConnected(false);
        }

        @Override
        public void resetCoinAcceptor(String message) {
            Toast.makeText(this.ctx, message, Toast.LENGTH_LONG).show();
            // A successful reset marks the acceptor as online in local preferences.
            LocalPreferenceManager.getInstance(getActivity()).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
        }


        @Override
        public void prohibitBillsAndCoins(Bundle savedInstanceState) {
            if(dialogToShow != null && dialogToShow.isShowing())
                dialogToShow.dismiss();

            saveInPreferenceFile();
        }


        @Override
        public void returnCoins(String message) {
            // The device message is not shown; the toast uses a fixed text.
            Toast.makeText(getActivity(), "Les pièces ont été rendu", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

        @Override
        public void openExitCover(String message) {
            Toast.makeText(getActivity(), "Le volet du module billet c'est ouvert "  , Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

        @Override
        public void closeExitCover(String message) {
            Toast.makeText(getActivity(), "Le volet du module billet c'est fermé "  , Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }


        @Override
        public void lockUnlockUnit(String message) {
            dialogToShow.dismiss();
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }


        /**
         * Sorts ascending by denomination value, so a 0.50 stacker comes before a 2.00 stacker in
         * the inventory child.
         */
        @Override
        public void listInventory(String message, List<Stacker> listStacker, List<StackerCollect> listStackerCollect) {

            // on ordonne les coins par valeur
            Collections.sort(listStacker, new Comparator<Stacker>() {
                @Override
                public int compare(final Stacker item1, final Stacker item2) {

                    return (item1.getDenomination().getValue() > item2.getDenomination().getValue() ? 1 : -1);
                }
            });

            updateList(listStacker, listStackerCollect);
        }


        @Override
        public void collectDenomination(Map<Denomination, Integer> denominationIntegerMap, float collectValue) {

            // Each collect is recorded in the shedding history with the current time and the value
            // as a string, for example 12.5f stored as "12.5". The breakdown is shown only if the
            // open dialog is a DialogCollect.
            ManagerHistoricShedding managerHistoricShedding = new ManagerHistoricShedding(ctx);
            managerHistoricShedding.addSheddingEvent(Tools.now(), String.valueOf(collectValue));


            if (dialogToShow instanceof DialogCollect)
                ((DialogCollect)dialogToShow).showDialogDenominationCollected(denominationIntegerMap, collectValue);
        }

        /**
         * Replaces the collect dialog with the dialog for a full collection box.
         */
        @Override
        public void collectDenominationFull() {
            dialogToShow.dismiss();
            new DialogCollectFull(ctx).show();
        }


        @Override
        public void cassetteInserted(String cassetteInserted) {
            Toast.makeText(getActivity(), cassetteInserted, Toast.LENGTH_LONG).show();
        }

        /**
         * Logs the box insertion (isFull true) or removal (false) to tracing and opens the
         * collection box dialog. This new dialog is not stored in dialogToShow, so later callbacks
         * do not target it.
         */
        @Override
        public void cassetteCollectionInventory(StackerCollect stackerCollect, boolean isFull) {

            HashMap<String, String> data = new HashMap<>();
            if(isFull)
                data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_collection_box_inserted));
            else
                data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_collection_box_take_off));
            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());

            new DialogGetCollectionBox(getActivity(), coinAcceptor, stackerCollect, isFull).show();

            if(dialogToShow != null && dialogToShow.isShowing()) {
                dialogToShow.dismiss();
            }
        }


        /**
         * Passes the collected amounts, their total and the verification counts to the open
         * collect dialog.
         */
        @Override
        public void collectVerification(Map<Denomination, Integer> denominationIntegerMap,
                                        float value,
                                        Map<Denomination, Integer> denominationCollectVerificationMap) {

            ((DialogCollect)dialogToShow).showDialogDenominationCollectedVerification(denominationIntegerMap, value, denominationCollectVerificationMap);
        }


        /**
         * Code 3 replaces any interactive dialog with an alert whose HTML string is reduced to
         * plain text. Code 23 shows the device message, drops the controller and marks the screen
         * disconnected. Any other code closes one dialog through closeDialog and opens the error
         * animation dialog when no interactive dialog is still visible.
         */
        @Override
        public void error(int code, String message) {

            switch(code) {

                case 3:
                    if(dialogToShow != null && dialogToShow.isShowing())
                        dialogToShow.dismiss();
                    new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString(), ctx, null).show();

                    break;



                case 23:
                    // dans tout les cas on affiche l'erreur quoi qu'il arrive !!!
                    MyAlertDialog alertDialog = new MyAlertDialog(R.string.coin_acceptor,
                        message,
                        ctx, null);
                    alertDialog.show();


                    MyApplication.getInstance().resetControllerCoinAcceptor(getActivity());
                    solvovexBind.setConnected(false);

                    coinAcceptor = null;

                    // closeDialog may close only the interactive dialog, so finishTransaction
                    // follows to make sure the progress dialog is dismissed as well.
                    closeDialog();

                    finishTransaction(message);
                    break;

                default:
                    closeDialog();
                    if(dialogToShow == null || !dialogToShow.isShowing()) {
                        dialogToShow = new DialogErrorGif(ctx, coinAcceptor);
                        dialogToShow.show();
                    }

            }
        }

        /**
         * Only statuses 1 and 26 are handled, and only while a DialogCollect is the current
         * dialog: 1 dismisses it and 26 passes the message to its cassette-removal wait. Other
         * statuses are ignored.
         */
        @Override
        public void statusEvent(int statut, String message) {

            switch(statut) {
                case 1:
                    if (dialogToShow != null && dialogToShow instanceof DialogCollect) {
                        ((DialogCollect) dialogToShow).dismiss();
                    }
                    break;

                case 26:
                    if (dialogToShow != null && dialogToShow instanceof DialogCollect) {
                        ((DialogCollect) dialogToShow).waitingRetireCassette(message);
                    }
                    break;
            }
        }

        /**
         * Opens at most one status dialog at a time, built from the controller's stackers. The
         * message text is not displayed.
         */
        @Override
        public void status(String message) {

            if(dialogStatusCoinAcceptor == null || !dialogStatusCoinAcceptor.isShowing()) {
                dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor(getActivity(), coinAcceptor.getStackers());
                dialogStatusCoinAcceptor.show();
            }


        }

        /**
         * Ends a request by dismissing the progress dialog if it is visible.
         */
        @Override
        public void finishTransaction(String message) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

}
