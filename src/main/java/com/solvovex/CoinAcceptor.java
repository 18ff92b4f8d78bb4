package com.solvovex;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solvovex.solviTec.ControllerSolviTec;
import com.solvovex.solviTec.TransactionParametersSolviTec;
import com.solvovex.renvovex.ControllerRenvovex;
import com.solvovex.renvovex.PreferenceManagerRenvovex;
import com.solvovex.glory.ControllerGlory;
import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.PreferenceManagerGlory;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.broadcast.BroadcastUtility;
import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.preference.ReadWritePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the Glory, Renvovex and SolviTec drivers. Each public method switches on
 * typeOfCoinAcceptor and only the matching controller is built, so the other controllers stay null
 * and methods do nothing for device types they do not list.
 */
public class CoinAcceptor {
    private final String TAG = "CoinAcceptor";

    private Handler callback;

    private HandlerRenvovex renvovex;
    private HandlerGlory glory ;
    private HandlerSolviTecEvvador handlerSolviTecEvvador ;

    private Context ctx ;

    private BroadcastUtility broadcastUtility;

    private CoinAcceptorModel modelTypeCoinAcceptor;
    private Currency currency ;

    private CoinAcceptorTypeConstant typeOfCoinAcceptor;

    private ReadWritePreference readWritePreference ;

    //list of all the piece to be banned
    private List<Denomination> listPieceToBan = new ArrayList<>();

    private List<Stacker> stackers;
    private StackerCollect[] stackerCollect ;

    private ControllerRenvovex controllerRenvovex ;
    private ControllerGlory controllerGlory;
    private ControllerSolviTec controllerSolviTec ;

    private String userConnected ;


    /**
     * The device actually built is chosen from the model stored in jsonObject, while later calls
     * switch on typeCoinAcceptor. If the two disagree, the controller a method uses can be null.
     */
    public CoinAcceptor(Context ctx, JSONObject jsonObject, HandlerCoinAcceptor callback, CoinAcceptorTypeConstant typeCoinAcceptor){
        this.ctx = ctx ;

        // Device events reach the caller through this Handler; each device handler below forwards
        // its messages to it.
        Handler handler = new Handler(callback);

        this.typeOfCoinAcceptor = typeCoinAcceptor;

        // Base preference reader, used to read the model and, for SolviTec, the IP address, port
        // and currency. The Glory and Renvovex branches replace it with their own manager.
        readWritePreference = new ReadWritePreference(jsonObject) {
            @Override
            public void getAllPreferences() {}
        };

        CoinAcceptorTypeConstant storedModelType = CoinAcceptorTypeConstant.fromModel(readWritePreference.getModelTypeCoinAcceptor());

        switch ( storedModelType ){
            case GLORY:
                glory = new HandlerGlory(handler);
                controllerGlory = new ControllerGlory(this.ctx, new Handler(glory), jsonObject);

                // From here on, preferences come from the Glory controller's manager, so
                // getPreference returns Glory's view.
                readWritePreference = controllerGlory.getPreferenceManagerGlory();

                modelTypeCoinAcceptor = readWritePreference.getModelTypeCoinAcceptor();

                this.listPieceToBan.clear();
                this.listPieceToBan.addAll(((PreferenceManagerGlory)readWritePreference).getListPieceToBan());

                break;

            case RENVOVEX:
                modelTypeCoinAcceptor = CoinAcceptorModel.RENVOVEX_1F;

                readWritePreference = new PreferenceManagerRenvovex(jsonObject) ;
                userConnected = readWritePreference.getUserConnected();
                renvovex = new HandlerRenvovex(handler);
                // The port is stored as a String; Integer.valueOf throws NumberFormatException on
                // a blank or non-numeric port.
                controllerRenvovex = new ControllerRenvovex(this.ctx, readWritePreference.getIpServerAddress(), Integer.valueOf(readWritePreference.getPortServerAddress()), userConnected, typeOfCoinAcceptor, new Handler(renvovex), (PreferenceManagerRenvovex) readWritePreference);
                break;

            case SolviTec :

                modelTypeCoinAcceptor = CoinAcceptorModel.SolviTec_CK900 ;
                handlerSolviTecEvvador = new HandlerSolviTecEvvador(handler);
                controllerSolviTec = new ControllerSolviTec(this.ctx, readWritePreference.getIpServerAddress(), Integer.valueOf(readWritePreference.getPortServerAddress()), handlerSolviTecEvvador) ;

                break;
        }

        // Runs after the switch, so it reads the currency from whichever preference manager the
        // chosen branch installed.
        currency = readWritePreference.getCurrency();
        typeOfCoinAcceptor.setDefaultCurrency(currency);

        // Stackers come from the model, so they are fixed by the device type, not by the live
        // inventory.
        stackers = this.modelTypeCoinAcceptor.getStackers();
        stackerCollect = this.modelTypeCoinAcceptor.getStackerCollect();
    }

    /* *************************************************************************************+
    ************************            getter and setter                  ****************
     *************************************************************************************+*/

    public List<Denomination> getListPieceToBan(){return listPieceToBan ;}

    public Currency getCurrency(){return this.currency;}

    public  List<Stacker> getStackers(){
        return stackers;
    }

    /*
        Function use to set the preference for the connection
     */
    public static JSONObject setConnectionParameters(String ipAddress, String port, String currency, CoinAcceptorModel typeCoinAcceptorModel, String isTicketOutSolviTec, String isTicketInSolviTec) throws JSONException {
        return ReadWritePreference.createPreference(ipAddress, port, currency, typeCoinAcceptorModel, isTicketOutSolviTec, isTicketInSolviTec );
    }

    public JSONObject setPreferenceRenvovex(boolean hasWidget, int widgetPositionVertical, int widgetPositionHorizontal){
        // Only valid for RENVOVEX; controllerRenvovex is null for the other types.
        controllerRenvovex.setWidgetparameter(hasWidget?1:0, widgetPositionVertical, widgetPositionHorizontal);
        return getPreference();
    }

    public void setUserConnected(String user){
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                controllerRenvovex.setUserConnected(user);
                break;
        }
    }

    /*
    ***********************************************************************************************+
                         Note : les methodes de remplissage!!!
     *************************************************************************************************+

     */

    /*
   Function use to request a collect of the given quantity for each denomination.
    */
    public void collectRequest(Map<Denomination, Integer> listToFill){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.collectRequest(listToFill);
                break;
        }
    }

    /*
    This function is used to check again the denominations whose stacker has generated an error
     */
    public void collectVerificationRequest(){
        List<Denomination> listDenominationHasErrorOccur = new ArrayList<>();

        // Only stackers flagged with an error are sent again; an empty list is still passed to the
        // Glory controller.
        for(Stacker stacker : getStackers()){
            if (stacker.getHasErrorOccur()){
                listDenominationHasErrorOccur.add(stacker.getDenomination());
            }
        }

        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.collectVerificationRequest(listDenominationHasErrorOccur);
                break;
            case RENVOVEX:
                break;
        }
    }

    /*
        retrun the total of amount in StackerCollect
    */
    public float getValueInStackerCollect(){

        float amount = 0 ;

        switch (typeOfCoinAcceptor){
            case GLORY:
                for (StackerCollect stackerCollect : this.stackerCollect){
                    amount += stackerCollect.getTotalInStackerCollect() ;
                }

                // Rounds to cents to remove float drift, e.g. 12.3499997 becomes 12.35.
                amount = (float) Math.rint(amount * 100.f) / 100.f;

                break;

            case RENVOVEX:
                amount = controllerRenvovex.getAmountInserted();
                break;
        }


        return amount ;
    }

    /*
                ############# Note : fonction de base ###############################
         */

    /*
       Return the preference
     */
    public JSONObject getPreference(){
        return readWritePreference.getPreferences();
    }

    public View getViewForControlPanel(){
        View view = null ;
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                view = (View) controllerRenvovex.getControlPanel().buildForAndroid() ;
                break;
        }

        return view ;
    }

    /*
    Get the status coin Acceptor
     */
    public boolean isIdle(){
        boolean isIdle = false;

        switch (typeOfCoinAcceptor){
            case GLORY:
                Log.e(TAG, "is idle : " + controllerGlory.getIsIdle()) ;
                isIdle = controllerGlory.getIsIdle();
                break;
        }

        return isIdle;
    }

    public void setAndroidActivity(Activity activity){
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                controllerRenvovex.setAdnroidActivity(activity);
                break;
        }
    }

    /*
        List of all denomination managed by the coinAcceptor
    */
    public List<Stacker> getListDenominationManageByCoinAcceptor(){

        List<Stacker> stackers = null ;

        stackers = modelTypeCoinAcceptor.getStackers();

        return stackers;
    }

    /*
    Get the status online of the CoinAcceptor
     */
    public boolean coinAcceptorIsOnline(){
        boolean isOnline = true;

        switch (typeOfCoinAcceptor){
            case GLORY:
                // Glory counts as online whenever its controller exists, with no check of the
                // link; SolviTec always reports true.
                isOnline = ( controllerGlory != null );
                break;

            case RENVOVEX:

                isOnline = controllerRenvovex.isOnline();

                break ;
        }

        return isOnline;
    }


    /*
    Forwards the touch event to the gesture detector of the Renvovex control panel
     */
    public boolean getMotionEventFromSolvovex(MotionEvent event){

        boolean isSolvovexEvent = false;
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                GestureDetector solvovexMotionEvent = (GestureDetector)controllerRenvovex.getControlPanel().getGestureDetector();
                isSolvovexEvent = solvovexMotionEvent.onTouchEvent(event);
                break;
        }

        return isSolvovexEvent;
    }

    public void getStatusCoinAcceptor(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.getStatus();
                break;
        }
    }

    /*
    ************************************************************************
    '                           setter and getter                            '
     *************************************************************************
     */

    public boolean getIsWidgetEvent(MotionEvent event){
        boolean isWidgetEvent = false ;

        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                isWidgetEvent = controllerRenvovex.isWidgetEvent(event);
                break;
        }

        return isWidgetEvent;
    }

    public CoinAcceptorTypeConstant getTypeCoinAcceptor(){return this.typeOfCoinAcceptor;}

    /*
    *********************************************************************************+
                                Note : LES METHODES "RAW"
     *********************************************************************************+
     */

    /*
    Return if the coinAcceptor is a Glory device
     */
    public boolean isGlory(){
        // True only when the GLORY branch of the constructor ran, independent of
        // typeOfCoinAcceptor.
        return (glory != null) ;
    }

    /*
    Return the controllerGlory
     */
    public ControllerGlory getControllerGlory(){
        return controllerGlory;
    }

    /*
    Accept the payment on a Glory device
     */
    public void acceptPayment(){
        if (isGlory())
            controllerGlory.acceptPayment();
    }

    /*
    Set Callback
     */
    public void setHandlerCoinAccpetor(HandlerCoinAcceptor callback){
        // Replaces the receiver of device events without rebuilding the controllers; the case must
        // match the handler that was created.
        switch (typeOfCoinAcceptor){
            case GLORY:
                glory.setCallback(new Handler(callback));
                break;
            case RENVOVEX:
                renvovex.setCallback(new Handler(callback));
                break;
            case SolviTec:
                handlerSolviTecEvvador.setCallback(new Handler(callback));
                break;
        }
    }

    /*
    Init the payment process
     */
    public void payment(float amountToPay){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.changeRequest(amountToPay);
                break;

            case RENVOVEX:
                controllerRenvovex.executePayTransaction(amountToPay);
                break;

            case SolviTec :

                TransactionParametersSolviTec transactionParametersSolviTec = new TransactionParametersSolviTec(amountToPay);

                controllerSolviTec.sendTransaction(transactionParametersSolviTec);

                break;
        }
    }

    /*
    Return the missing amount.
     */
    public float getRestToPay(){
        float amountLeftToPay = 0;

        switch (typeOfCoinAcceptor){
            case GLORY:
                amountLeftToPay = controllerGlory.getRestToPay();
                break;
            case RENVOVEX:
                amountLeftToPay = controllerRenvovex.getRestToPay();
                break;
        }

        return amountLeftToPay;
    }

    /*
    Cancel Payment Request
     */
    public void cancelPayment(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.changeCancelRequest();
                break;

            case RENVOVEX:
                break;

            case SolviTec :

                controllerSolviTec.cancelTranasaction();

                break;
        }
    }

    /*
    Method Perform an inventory Request  with denomination type
     */
    public void getInventory(){
        if (isGlory())
            controllerGlory.getStatus();
    }

    /*
    Method use to unRegister order between the coinAcceptor and the server
     */
    public void deconnect(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.unregisterEventRequest();
                break;
            case RENVOVEX:
                controllerRenvovex.executeStop();
                break;
        }

    }

    /*
    Method enable the user to set the device in order to fill the device
     */
    public void fillCoinAcceptor(){
        if (isGlory())
            controllerGlory.startReplenishmentFromEntranceRequest();
    }

    /*
    'Method use to end the replenishment
     */
    public void endFillCoinAcceptor(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.endReplenishmentFromEntranceRequest(); ;
                break;
        }

    }

    /*
    Stop the fill process.
     */
    public void terminateToFillCoinAcceptor(){
        if (isGlory())
            controllerGlory.endReplenishmentFromEntranceRequest();

    }

    /*
        this method is used to ban the given pieces.
         */
    public void prohibitCoins(List<Denomination> pieceToBan){
        switch (typeOfCoinAcceptor) {

             /*
            Glory method to prohibit bill and coin
             */
            case GLORY:

                // create and register the broadcast.
                this.broadcastUtility = new BroadcastUtility(ctx, this) ;

                this.ctx.registerReceiver(broadcastUtility, new IntentFilter("com.solvovex.PieceToBan"));

                List<DenominationGlory> listToProhibit = new ArrayList<>();

                for(Denomination piece : pieceToBan){
                    listToProhibit.add(new DenominationGlory(piece));
                }

                // The result arrives asynchronously through the broadcast receiver registered
                // above.
                controllerGlory.disableDenomRequest(listToProhibit);

                break;

            case RENVOVEX:
                break;

        }

    }

    /*
    this method is used to reauthorize the given bills and coins.
     */
    public void authorizeCoins(List<Denomination> pieceToAccept){
        switch (typeOfCoinAcceptor) {

            /*
            Glory method to authorize bill and coin
             */
            case GLORY:

                // create and register the broadcast.
                this.broadcastUtility = new BroadcastUtility(ctx, this);

                this.ctx.registerReceiver(broadcastUtility, new IntentFilter("com.solvovex.PieceToBan"));

                List<DenominationGlory> listToAuthorize = new ArrayList<DenominationGlory>() ;

                for(Denomination piece : pieceToAccept){
                    listToAuthorize.add(new DenominationGlory(piece));
                }

                controllerGlory.enableDenomRequest(listToAuthorize);

                break;

            case RENVOVEX:
                break;
        }
    }

    /*
    Reset the coinAcceptor.
     */
    public void resetCoinAcceptor(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.resetFCC();
                break;
        }
    }

    /*
    Perform a registerEvent request
     */
    public void save_Device(){
        if (this.isGlory()) {
            controllerGlory.registerEventRequest(null);
        }
    }

    /*
    Open the exit cover closer
     */
    public void openExitCoverRequest(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.openExitCoverRequest();
                break;

        }
    }

    public void lockUnitDoor(int id){
        switch (typeOfCoinAcceptor){
            case GLORY:
                // No break; this is harmless only while GLORY is the last case.
                controllerGlory.lockUnit(id);
        }
    }

    public void unlockUnitDoor(int id){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.unlockUnit(id);
        }
    }

    /*
    Close the exit cover closer
     */
    public void closeExitCoverRequest(){
        switch (typeOfCoinAcceptor){
            case GLORY:
                controllerGlory.closeExitCoverRequest();
                break;
        }
    }

    /*
    Return the coin reject
     */
    public void returnCoins(){
        if (this.isGlory()){
            controllerGlory.returnCoins();
        }

    }

    /*
    will replace the current list with a copy of the one placed as a parameter
     */
    public void setListPieceToBan (List<Denomination> list){

        // Copies the list, so later changes by the caller do not affect it.
        listPieceToBan = new ArrayList<Denomination>(list);

        try {
            // Throws IllegalArgumentException if no receiver is registered, or if broadcastUtility
            // is null; the exception is caught so that a double call does not crash.
            ctx.unregisterReceiver(broadcastUtility);
        }catch (Exception e){e.printStackTrace();}

    }

}
