/*
 * Runs cash-recycler administration actions started from the UI and reports each result through
 * AdministrationSignals. Automatic procedures run on a daemon thread that waits until ApiManager
 * is idle, claims the device, runs the transfer or ejection, releases the device and sends a
 * signal. Manual procedures claim the device and open a StockDialog, then leave it claimed. The
 * dialog callbacks onValid and onCancel do the refill, pickup, replenishment or refund, and both
 * end in onDismiss, which releases the device. A volatile lock flag taken in tryLockForProcedure
 * and a 750 ms swipe flag decide whether a click may start work, while AccessDelegate disables
 * panels during it.
 */
package fr.selranor.api.delegates.administration;

import fr.renvovex.android.libraries.model.DialogObserver;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.dialogs.ErrorDialog;
import fr.renvovex.widgets.dialogs.StockDialog;
import fr.renvovex.widgets.model.StockDataType;
import fr.renvovex.widgets.model.StockRow;
import fr.renvovex.widgets.shared.IconClickHandler;
import fr.renvovex.widgets.shared.MessageApp;
import fr.renvovex.widgets.shared.SwipeObserver;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.ClientEventType;
import fr.selranor.api.signal.ClientState;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.enumeration.FundType;
import fr.selranor.generated.enumeration.key.EjectCassette;
import fr.selranor.generated.enumeration.key.Pickup;
import fr.selranor.generated.enumeration.key.Refill;
import fr.selranor.generated.enumeration.key.RefundAll;
import fr.selranor.generated.enumeration.key.ReleaseDevice;
import fr.selranor.generated.enumeration.key.Replenishment;
import fr.selranor.generated.enumeration.key.TransferFromRecyclerToCassette;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.Level;
import fr.selranor.generated.structure.NumericStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Governs the administration layout which changes depending on underlying state of the connected device
 * and shows pertinent buttons to user
 *
 */
public class AdministrationManager implements IconClickHandler, PermissionDependencyHandler, DialogObserver, SwipeObserver {

    /**
     * Built with this manager; managePanels(true) disables panels while an action runs, and every
     * finishing path calls managePanels(false) to enable them again.
     */
    private final AccessDelegate accessDelegate = new AccessDelegate(this);
    private final StockDataDelegate stockData = new StockDataDelegate();
    /**
     * False until the first onPermissionGranted; because that method acts only while
     * requiresCheckAccess returns true, repeated grants do not reload the machine data or resend
     * the client signal.
     */
    private boolean hasCheckAccess = false;
    /**
     * Starts true and becomes false on the first setHasCheckAccess call, whether access is granted
     * or removed.
     */
    private boolean isInitializingWidget = true;
    private boolean checkingAccess = false;
    /**
     * Volatile because click threads, procedure threads and dialog callbacks all read and write
     * it; it is set only through tryLockForProcedure but cleared on many paths.
     */
    private volatile boolean lockedForProcedureExecution = false;
    /**
     * Set once a deposit has been added to an open REFILL_MANUAL dialog; onValid then refills and
     * onCancel refunds, and both clear it afterwards; while false, the next deposit first calls
     * initDeposit.
     */
    private boolean hasPendingDeposit = false;
    /**
     * Set by onSwipeDetected; cleared by its 750 ms timer or by the first procedure start it
     * blocks, so one swipe cancels at most one start.
     */
    private boolean hasDetectedSwipe = false;

    /**
     * There are a lot of requests incoming/outgoing with CashRecycler
     * we're only interested in user specific ones
     */
    public boolean isExternalRequest(MessageRequest request){
        // Plain substring tests on the function name: a request counts as external only when none
        // of the listed fragments appear, e.g. a function containing ".cashLevels" gives false.
        return !request.getFunction().contains(".canUserExecuteFunction_")
                && !request.getFunction().contains(".enumLoaders")
                && !request.getFunction().contains(".cashUnitsInformations")
                && !request.getFunction().contains(".cashLevels")
                && !request.getFunction().contains(".cassetteName")
                && !request.getFunction().contains(".cashInventory")
                && !request.getFunction().contains(".cassettesList")
                && !request.getFunction().contains(".releaseDevice")
                && !request.getFunction().contains(".totalExchanged")
                && !request.getFunction().contains(".mainCurrency")
                && !request.getFunction().contains(".exchangeRates")
                && !request.getFunction().contains(".licenseStatus");
    }

    /**
     * @return the inverse of hasCheckAccess : post-start requires a checkAccess
     */
    public boolean requiresCheckAccess(){
        return !hasCheckAccess;
    }

    public void setHasCheckAccess(boolean hasAccess) {
        // Any change of access, granted or removed, also ends the widget initialization state.
        this.hasCheckAccess = hasAccess;
        //si on donne/enleve un access check, la configuration n'est plus en cours
        setInitializingWidget(false);
    }

    public boolean isCheckingAccess(){
        return checkingAccess;
    }
    public void setCheckingAccess(boolean checking){
        this.checkingAccess = checking;
    }

    public boolean isInitializingWidget() {
        return isInitializingWidget;
    }

    public void setInitializingWidget(boolean initializing) {
        this.isInitializingWidget = initializing;
    }

    public AccessDelegate getAccessDelegate() {
        return accessDelegate;
    }

    /**
     * Reloads the stock dialog data according to the current stock mode
     */
    public void refreshStock(){
        // Compared case-insensitively: inventory mode loads INVENTORY data, PICKUP_MANUAL loads
        // OUTPUT, and REFILL_MANUAL as well as any other mode load READ.
        if(stockData.getCurrentStockMode().equalsIgnoreCase(MessageApp.INVENTORY.toString())){
            stockData.initDataForDialog(StockDataType.INVENTORY);
        }
        else if(stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_MANUAL")){
            stockData.initDataForDialog(StockDataType.READ);
        }
        else if (stockData.getCurrentStockMode().equalsIgnoreCase("PICKUP_MANUAL")){
            stockData.initDataForDialog(StockDataType.OUTPUT);
        }
        else {
            stockData.initDataForDialog(StockDataType.READ);
        }
    }


    /**
     * Claims the device, runs the procedure in a background thread, then releases the device
     * and sends the matching signal
     * @param procedureType TRANSFER_CASHBOX or PICKUP_CASHBOX
     */
    private void executeProcedure(String procedureType) {


        // Starts only when no swipe is pending and the lock is free; otherwise the else branch
        // clears the swipe flag, so the next click after a swipe can proceed.
        if(!hasDetectedSwipe && tryLockForProcedure()){

            //used to stop availability on panels when a procedure is being executed
            accessDelegate.managePanels(true);
            // Runs off the caller's thread because it polls ApiManager and blocks on device
            // requests.
            Thread execute = new Thread(() -> {

                CashRecycler recycler=new CashRecycler();
                String finalErrorDialogMessage;
                RequestStatus claim;
                try{

                    // Polls every 100 ms until ApiManager is no longer busy; an interrupted sleep
                    // is only logged and the loop keeps waiting.
                    while(ApiManager.getInstance().isBusy()){
                        try{
                            Thread.sleep(100);
                        }catch(Exception ex){
                            Log.warn("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                        }
                    }

                    // executeManualProcedure passes true here only for REFILL_MANUAL; automatic
                    // procedures always pass false.
                    claim = recycler.claimDevice(false);
                    if(claim.isValid()){
                        Log.trace("DEVICE CLAIMED FOR PROCEDURE "+procedureType);
                        RequestStatus finalStatus=null;
                        finalErrorDialogMessage = "";
                        // finalStatus stays null when no request is sent (unknown location or
                        // unsupported type), so neither a success log nor an error dialog follows;
                        // the error label is chosen before the request.
                        switch (procedureType){

                            case "TRANSFER_CASHBOX":
                                finalErrorDialogMessage = MessageApp.ERR_TRANSFER.toString();
                                finalStatus = recycler.transferFromRecyclerToCassette();
                                break;
                            case "PICKUP_CASHBOX":
                                finalErrorDialogMessage = MessageApp.ERR_EJECT.toString();
                                // An UNKNOWN location shows a cancellation dialog and skips
                                // ejection, but the device is still released further down.
                                CassetteLocation mainLocation = stockData.getLocationToEject();
                                if(mainLocation.equals(CassetteLocation.UNKNOWN)){
                                    new ErrorDialog().show(
                                            MessageApp.ERR_EJECT.toString(),
                                            MessageApp.ACTION_CANCELLED.toString());
                                }else{
                                    finalStatus = recycler.ejectCassette(mainLocation);
                                }
                                break;
                            default:
                                Log.fatal("UNSUPPORTED PROCEDURE");
                        }

                        if(finalStatus!=null){
                            if(finalStatus.isValid()){
                                Log.trace("END PROCEDURE "+procedureType);
                            }else {
                                new ErrorDialog().show(finalErrorDialogMessage, finalStatus.getErrorMessage());
                                Log.trace("SHOW ERROR DIALOG "+finalStatus.getErrorMessage());
                                // A failed procedure frees the lock at once; it is set false again
                                // after the release in every claimed case.
                                lockedForProcedureExecution = false;
                            }
                        }


                        //la procédure est asynchrone, il faut attendre que l'API manager soit libéré pour relascher le device

                        while(ApiManager.getInstance().isBusy() || ApiManager.getInstance().isOffline()){
                            try{
                                Thread.sleep(100);
                            }catch(Exception ex){
                                Log.error("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                            }
                        }
                        // Runs only after the wait above has seen ApiManager neither busy nor
                        // offline; a failed release only shows a dialog, and the lock is cleared
                        // either way.
                        RequestStatus release = recycler.releaseDevice();
                        if(release.isValid()){
                            Log.trace("DEVICE RELEASED FOR PROCEDURE "+procedureType);
                        }else{
                            new ErrorDialog().show(MessageApp.ERR_RELEASE.toString(), release.getErrorMessage());
                        }

                        lockedForProcedureExecution =false;

                        // Any exception while reading the result fields or sending the signal is
                        // logged here, so the panel reset after this block still runs.
                        try{
                            //envoi du signal automatique
                            switch (procedureType) {
                                case "TRANSFER_CASHBOX":
                                    AdministrationSignals.sendTransferSignal((ArrayList) finalStatus.getResult().getFieldValues().get(TransferFromRecyclerToCassette.LIST_AMOUNTS_EJECTED.getId()),
                                            new NumericStatus(finalStatus.getErrorMessage(), finalStatus.getWarnings(), finalStatus.getCode()));
                                    break;
                                case "PICKUP_CASHBOX":
                                    // If the first send throws, for example when the location
                                    // field is not a CassetteLocation, the ejection signal is sent
                                    // again with CASHBOX_1 as the location.
                                    try{
                                        AdministrationSignals.sendEjectionSignal((ArrayList) finalStatus.getResult().getFieldValues().get(EjectCassette.LIST_AMOUNTS_EJECTED.getId()),
                                                (CassetteLocation) finalStatus.getResult().getFieldValues().get(EjectCassette.CASSETTE_LOCATION.getId()),
                                                new NumericStatus(finalStatus.getErrorMessage(), finalStatus.getWarnings(), finalStatus.getCode()));
                                    }catch(Exception ignored){
                                        AdministrationSignals.sendEjectionSignal((ArrayList) finalStatus.getResult().getFieldValues().get(EjectCassette.LIST_AMOUNTS_EJECTED.getId()),
                                                CassetteLocation.CASHBOX_1,
                                                new NumericStatus(finalStatus.getErrorMessage(), finalStatus.getWarnings(), finalStatus.getCode()));
                                    }
                                    break;
                            }
                        }catch(Exception e){
                            Log.error(" EXCEPTION ON SENDING SIGNAL FOR PROCEDURE : " + procedureType + "  WITH ERROR : " + e.getMessage(), e);
                        }
                    }else{
                        // Claim refused: nothing was sent to the device, so only the dialog and
                        // the lock reset are needed before panels are enabled below.
                        new ErrorDialog().show(MessageApp.ERR_CLAIM.toString(), claim.getErrorMessage());
                        lockedForProcedureExecution = false;

                    }
                    // Reached on both claim success and failure; an exception thrown above skips
                    // it, so server and runtime exceptions reset the lock and panels in their catch.
                    accessDelegate.managePanels(false);
                }catch(ServerException ex){
                    // ServerException does its own handling; the lock and panels are reset here
                    // because the shared reset line above is skipped.
                    ex.handle();
                    lockedForProcedureExecution = false;
                    accessDelegate.managePanels(false);
                }catch(InterruptedException ex){
                    // This branch and the reflection branch only log, leaving the lock and panels
                    // as they are until releaseIfRequired or another path resets them.
                    Log.warn("PROCEDURE "+procedureType+" HAS BEEN INTERRUPTED");
                }catch(IllegalAccessException | InstantiationException ex){
                    Log.error("PROCEDURE "+procedureType+" REFLECTION EXCEPTION : "+ex.getMessage());
                }catch(Exception ex){
                    Log.error("PROCEDURE "+procedureType+" EXCEPTION : "+ex.getMessage());
                    lockedForProcedureExecution = false;
                    accessDelegate.managePanels(false);
                }
            });

            // Daemon threads do not keep the JVM running if the application exits mid-procedure.
            execute.setDaemon(true);
            execute.start();
        }else{
            hasDetectedSwipe=false;
        }
    }

    /**
     * Claims the device and opens the matching stock dialog without releasing it; release happens
     * later in onDismiss, reached through the dialog callbacks.
     */
    private void executeManualProcedure(String procedureType){

        if(!hasDetectedSwipe && tryLockForProcedure()){
            //used to stop availability on panels when a procedure is being executed
            accessDelegate.managePanels(true);
            // The observer is set before the background work starts so dialog callbacks reach this
            // manager; each case below sets it again before opening its dialog.
            StockDialog.getInstance().setDialogObserver(this);

            Thread execute = new Thread(()->{
                CashRecycler recycler = new CashRecycler();
                try{
                    while(ApiManager.getInstance().isBusy()){
                        try{
                            Thread.sleep(100);
                        }catch(Exception ex){
                            Log.warn("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                        }
                    }
                    //short pause before claiming the device
                    try{
                        // Adds a fixed 250 ms pause after ApiManager becomes idle and before the
                        // claim.
                        Thread.sleep(250);
                    }catch(Exception ex){
                        Log.warn("WAIT FOR LOCKING HAS BEEN INTERRUPTED !!! ");
                    }

                    // The claim flag uses a case-insensitive test for REFILL_MANUAL, while the
                    // switch below matches the exact strings passed by performClick.
                    RequestStatus claim = recycler.claimDevice(procedureType.equalsIgnoreCase("REFILL_MANUAL"));
                    if(claim.isValid()){
                        Log.trace("DEVICE CLAIMED FOR PROCEDURE "+procedureType);
                        switch (procedureType) {
                            case "REFILL_MANUAL":
                                StockDialog.getInstance().setDialogObserver(this);
                                stockData.initRefillManualDialog();
                                break;
                            case "PICKUP_MANUAL":
                                StockDialog.getInstance().setDialogObserver(this);
                                stockData.initPickUpManualDialog();
                                break;
                            case "REFILL_CASHBOX":
                                StockDialog.getInstance().setDialogObserver(this);
                                stockData.initRefillCashBoxDialog();
                                break;
                            default:
                                Log.fatal("UNSUPPORTED PROCEDURE");
                        }
                    }else {
                        // On a refused claim no dialog was opened, so no onDismiss will follow;
                        // lock and panels are reset here instead.
                        new ErrorDialog().show(MessageApp.ERR_CLAIM.toString(), claim.getErrorMessage());
                        //called before panels are reset to ensure they're re-enabled
                        lockedForProcedureExecution = false;
                        accessDelegate.managePanels(false);
                    }
                }catch(ServerException ex){
                    ex.handle();
                    lockedForProcedureExecution = false;
                    accessDelegate.managePanels(false);
                }catch(InterruptedException ex){
                    Log.warn("PROCEDURE " + procedureType + " HAS BEEN INTERRUPTED");
                    lockedForProcedureExecution = false;
                    accessDelegate.managePanels(false);
                }
            });
            execute.setDaemon(true);
            execute.start();
        }else{
            hasDetectedSwipe=false;
        }
    }


    /**
     * called when an amount is received
     * @param amount the amount that was detected at the recycler
     * @param isRecyclable whether it is recyclable
     */
    public void onDepositReceived(Amount amount, boolean isRecyclable){
        // Each deposit is handled on its own daemon thread. The first deposit after a refill or
        // refund resets the deposit data, but it is added only while the dialog is open in
        // REFILL_MANUAL mode. Adding it enables the validate button and marks a deposit as
        // pending.
        Thread deposit = new Thread(() -> {
            if (!hasPendingDeposit) {
                stockData.initDeposit();
            }
            if (StockDialog.getInstance().isOpened() && stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_MANUAL")) {
                stockData.addDeposit(amount, isRecyclable);
                StockDialog.getInstance().enableValidButton(true);
                hasPendingDeposit = true;
            }
        });

        deposit.setDaemon(true);
        deposit.start();
    }

    /**
     * called when levels change to update stockDataDelegate
     * @param levels the list of levels to reflect on UI
     */
    public void onLevelsChanged(List<Level> levels){
        // Forwards levels to the stock delegate on the caller's thread.
        stockData.updateLevels(levels);
    }

    /**
     * frees access to panels if they are locked for a procedure
     */
    public void releaseIfRequired(){
        // Only unlocks and enables panels; it sends no release request to the device.
        if(lockedForProcedureExecution){
            lockedForProcedureExecution =false;
            accessDelegate.managePanels(false);
        }
    }


    /**
     * Synchronized test-and-set, so two threads that start a procedure together cannot both see
     * the lock free and both take it.
     */
    private synchronized boolean tryLockForProcedure(){
        if(lockedForProcedureExecution){
            return false;
        }
        lockedForProcedureExecution = true;
        return true;
    }

    public StockDataDelegate getStockData(){
        return stockData;
    }

   /**
    * Builds one Amount per dialog row from the row's cash type, numeric value and currency, plus
    * the user's input converted with intValue; FundType.valueOf throws IllegalArgumentException
    * for a cash type with no matching constant, which the onValid callers catch and log.
    */
   private ArrayList<Amount> getAmountList(){
        ArrayList<Amount> amounts = new ArrayList<>();
        for(StockRow row : StockDialog.getInstance().getUserInputs().keySet()) {
            amounts.add(new Amount(
                    FundType.valueOf(row.getCashType()),
                    row.getNumericValue(),
                    row.getCurrencyCode(),
                    StockDialog.getInstance().getUserInputs().get(row).intValue(),
                    false,
                    ""
            ));
        }
        return amounts;
    }







/*********************************************************************************************************************/
/* ########################################## OVERRIDE HANDLERS ####################################################*/
/*********************************************************************************************************************/


    @Override
    public void performClick(String actionName) {
        //si déjà confirmé pas besoin d'accepter clicks sur icones boutons
        if(!lockedForProcedureExecution){
            // Clicks are ignored while a procedure holds the lock; accepted ones are dispatched on
            // a daemon thread so polling and device calls do not block the caller.
            Thread asyncClick = new Thread(()->{
                switch (actionName){
                    case "TRANSFER_CASHBOX":
                    case "PICKUP_CASHBOX":
                        executeProcedure(actionName);
                        break;
                    case "REFILL_MANUAL":
                    case "PICKUP_MANUAL":
                    case "REFILL_CASHBOX":
                        executeManualProcedure(actionName);
                        break;
                    case "STOCKS":
                        // Stock inventory disables panels without taking the lock; panels come
                        // back when the dialog reaches onDismiss.
                        StockDialog.getInstance().setDialogObserver(this);
                        accessDelegate.managePanels(true);
                        stockData.initStockInventoryDialog();
                        break;
                    default:Log.fatal("To do action for : NOT IMPLEMENTED");
                        break;
                }

            });

            asyncClick.setDaemon(true);
            asyncClick.start();

        }
    }

    @Override
    public void onPermissionGranted() {
        // Order matters: the flag is set first, so a repeated grant skips this block; the machine
        // data is then loaded before ApiManager is told access was checked, post-start ends, and
        // the client is told it is no longer busy.
        Log.trace("PERMISSION GRANTED");
        //si déjà donné pas besoin de retraiter
        if(requiresCheckAccess()){
            setHasCheckAccess(true);
            stockData.initCashMachineData();
            ApiManager.getInstance().onAccessChecked();
            ApiManager.getInstance().getStartDelegate().setDoingPostStart(false);

            //demande de permettre intéraction avec appli
            ApiManager.getInstance().sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
        }
    }

    @Override
    public void onPermissionRevoked() {
        // Unlike a grant, a revoke always clears the flag and the machine data, whatever the
        // current state.
        Log.trace("PERMISSION REVOKED");
        setHasCheckAccess(false);
        stockData.clearCashMachineData();
        ApiManager.getInstance().onAccessChecked();
    }

    @Override
    public boolean hasHardwareRequirement(SupportedHardware hardwareType) {
        // Only LOADER is answered from the stock data; every other hardware type reports false.
        if(hardwareType==SupportedHardware.LOADER){
            return stockData.hasLoader();
        }
        return false;
    }

    @Override
    public void defineStockMode(String mode) {
        // Inventory visibility is true only for the inventory mode; the raw mode string is kept
        // for refreshStock and for the dialog callbacks, which compare it case-insensitively.
        this.stockData.setCanSeeInventory(mode.equalsIgnoreCase(MessageApp.INVENTORY.toString()));
        this.stockData.setCurrentStockMode(mode);
    }


    @Override
    public void onDismiss() {
        // Only the three manual modes claimed the device, so only they wait for ApiManager and
        // release it; panels are enabled for every mode, including stock inventory.
        if(
                stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_MANUAL")
                        || stockData.getCurrentStockMode().equalsIgnoreCase("PICKUP_MANUAL")
                        || stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_CASHBOX")){
           try{
               // Runs on the caller's thread, usually the onValid or onCancel worker, and blocks
               // while ApiManager is busy or offline.
               while(ApiManager.getInstance().isBusy() || ApiManager.getInstance().isOffline()){
                   try{
                       Thread.sleep(100);
                   }catch(Exception ex){
                       Log.warn("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                   }
               }
               RequestStatus release = new CashRecycler().releaseDevice();
               // The released signal goes out before the validity check, so a failed release is
               // reported with its error status as well.
               AdministrationSignals.sendReleasedSignal((ArrayList) release.getResult().getFieldValues().get(ReleaseDevice.HASH_REST_TO_DISPENSE.getId()),
                       new NumericStatus(release.getErrorMessage(), release.getWarnings(), release.getCode()));
               if(release.isValid()){
                   Log.trace("DEVICE RELEASED FOR PROCEDURE "+stockData.getCurrentStockMode());
               }else{
                   new ErrorDialog().show(MessageApp.ERR_RELEASE.toString(), release.getErrorMessage());
               }
           }catch(Exception ex){
               Log.error("EXCEPTION ON DISMISS DIALOG : "+ex.getMessage());
           }

            // Cleared even when the release threw, so a failed release does not keep panels
            // locked.
            lockedForProcedureExecution = false;
        }
        accessDelegate.managePanels(false);
    }

    @Override
    public void onValid() {
        // Works on a daemon thread and picks the device request from the current stock mode, then
        // always ends in onDismiss.
        Thread refill= new Thread(()-> {
            if(stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_MANUAL")){
                // Without a pending deposit nothing is refilled; the flag is cleared after the
                // attempt even when the request threw.
                if(hasPendingDeposit){
                    try{

                        RequestStatus status = new CashRecycler().refill();
                        AdministrationSignals.sendRefillSignal((ArrayList) status.getResult().getFieldValues().get(Refill.LIST_DEPOSITS.getId()),
                                new NumericStatus(status.getErrorMessage(), status.getWarnings(), status.getCode()));
                        if(!status.isValid()){
                            new ErrorDialog().show(MessageApp.ERR_REFILL.toString(),status.getErrorMessage());
                        }
                    }catch(Exception ex){
                        Log.error("EXCEPTION ON REFILL : "+ex.getMessage(), ex);
                    }
                    hasPendingDeposit=false;
                }
            }
            else if(stockData.getCurrentStockMode().equalsIgnoreCase("PICKUP_MANUAL")){
                try{
                    // Pickup amounts come from the quantities typed in the dialog, through
                    // getAmountList.
                    ArrayList<Amount> amounts = getAmountList();
                    RequestStatus pickup = new CashRecycler().pickup(amounts);
                    AdministrationSignals.sendPickupSignal((ArrayList) pickup.getResult().getFieldValues().get(Pickup.LIST_AMOUNTS_DISPENSED.getId()),
                            (ArrayList) pickup.getResult().getFieldValues().get(Pickup.HASH_REST_TO_DISPENSE.getId()),
                            new NumericStatus(pickup.getErrorMessage(), pickup.getWarnings(), pickup.getCode()));
                    if(!pickup.isValid()){
                        new ErrorDialog().show(MessageApp.ERR_PICKUP.toString(), pickup.getErrorMessage());
                    }
                }catch(Exception ex){
                    Log.error("EXCEPTION ON PICKUP : "+ex.getMessage(), ex);
                }
            }
            else if(stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_CASHBOX")){
                try{
                    ArrayList<Amount> amounts = getAmountList();
                    String id = stockData.getLoaderId();
                    // An empty loader id cancels the replenishment with a dialog and sends no
                    // request.
                    if(id.isEmpty()){
                        new ErrorDialog().show(MessageApp.ERR_REPLENISHMENT.toString(), MessageApp.ACTION_CANCELLED.toString());
                    }else{
                        RequestStatus replenish = new CashRecycler().replenishment(id,amounts);

                        // Unlike refill and pickup, the error dialog is shown before the signal is
                        // sent.
                        if(!replenish.isValid()){
                            new ErrorDialog().show(MessageApp.ERR_REPLENISHMENT.toString(), replenish.getErrorMessage());
                        }

                        AdministrationSignals.sendReplenishmentSignal(
                                (ArrayList) replenish.getResult().getFieldValues().get(Replenishment.LIST_CONTENT.getId()),
                                new NumericStatus(replenish.getErrorMessage(), replenish.getWarnings(), replenish.getCode()));
                    }
                }catch(Exception ex){
                    Log.error("EXCEPTION ON REPLENISHMENT : "+ex.getMessage(), ex);
                }
            }
            // Releases the device, unlocks and enables panels whatever the branch above did.
            onDismiss();
        });
        refill.setDaemon(true);
        refill.start();
    }
    @Override
    public void onCancel() {

        // Only REFILL_MANUAL with a pending deposit needs a refund of the inserted cash; every
        // other mode goes straight to onDismiss.
        Thread refund = new Thread(()-> {
            if(stockData.getCurrentStockMode().equalsIgnoreCase("REFILL_MANUAL")){
                if(hasPendingDeposit){
                    try{
                        RequestStatus refundAll = new CashRecycler().refundAll();
                        AdministrationSignals.sendRefundSignal(
                                "REFILL_MANUAL",
                                (ArrayList) refundAll.getResult().getFieldValues().get(RefundAll.LIST_AMOUNTS_DISPENSED.getId()),
                                (ArrayList) refundAll.getResult().getFieldValues().get(RefundAll.HASH_REST_TO_DISPENSE.getId()),
                                new NumericStatus(refundAll.getErrorMessage(), refundAll.getWarnings(), refundAll.getCode())
                        );
                        if(refundAll.isValid()){
                            Log.trace("REFUND OK");
                        }else{
                            new ErrorDialog().show(MessageApp.ERR_REFUND.toString(), refundAll.getErrorMessage());
                        }
                    }catch(Exception ex){
                        Log.error("EXCEPTION ON REFUND AFTER REFILL MANUAL CANCELLED", ex);
                    }
                    hasPendingDeposit=false;
                }
            }
            onDismiss();
        });
        refund.setDaemon(true);
        refund.start();

    }


    /*********************************************************************************************************************/
    /* ##### swipe detection and forced cancellation if swipe detected while waiting for user input ####*/
    /*********************************************************************************************************************/
    @Override
    public void onSwipeDetected(){
        // Marks a swipe so that a click arriving during the same gesture does not start a
        // procedure.
        hasDetectedSwipe=true;


        // An open dialog is dismissed only when no procedure holds the lock, so a running
        // procedure's dialog stays open.
        if(!lockedForProcedureExecution&&StockDialog.getInstance().isOpened()){
            StockDialog.getInstance().dismiss();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                hasDetectedSwipe=false;
            }
        };

        // A new daemon timer per swipe clears the flag after 750 ms, so the swipe blocks clicks
        // only for that window.
        Timer t = new Timer("CONFLICT SWIPE CLICK MANAGER", true);
        t.schedule(task, 750);
    }
}
