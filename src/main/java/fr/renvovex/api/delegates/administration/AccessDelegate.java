/*
 * Asks the server, one request at a time, whether the current user may run the function tied to
 * each icon button, and enables or disables the buttons and the administration panel from the
 * answers. grantAccessForUser walks the panels and sends each button to a handler chosen by its
 * id. Only then does it clear the checking flag on every panel and call the observer. Ids awaiting
 * an answer sit in grantRequesting, and the panels last given are kept for managePanels;
 * revokeAccess empties both. Each request waits while the API manager reconnects and retries
 * invalid answers every second without limit.
 */
package fr.renvovex.api.delegates.administration;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.core.logs.Log;
import fr.renvovex.generated.RenvovexConnectAPI;
import fr.renvovex.generated.enumeration.ControlledFunctions;
import fr.renvovex.generated.enumeration.key.CanUserExecuteFunction;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *   Classe permettant de s'assurer que les permissions d'accès de l'utilisateur
 * sont correctement définies sur l'ensemble de l'application
 *
 */

public class AccessDelegate {

    public final String PERMISSION_FUNC = ".canUserExecuteFunction_";
    /**
     * Ids whose permission answer is still pending, compared without regard to case; an id stays
     * here when its request ends with an exception.
     */
    private final CopyOnWriteArrayList<String> grantRequesting = new CopyOnWriteArrayList<>();
    /**
     * Panels from the last grantAccessForUser call, used by managePanels.
     */
    private final CopyOnWriteArrayList<IconPanel> panels = new CopyOnWriteArrayList<>();
    private final PermissionDependencyHandler observer;

    public AccessDelegate(PermissionDependencyHandler observer) {
        this.observer=observer;
    }

    /**
     * Clears pending ids and the stored panels, then notifies the observer of the revocation.
     */
    public void revokeAccess(){
        grantRequesting.clear();
        panels.clear();
        observer.onPermissionRevoked();
    }

    /**
     * Blocks the calling thread until every button with an associated function has a valid answer;
     * buttons whose associated function is null keep their current enabled state. Panels are
     * flagged as checking before any request and are released only after all panels are done.
     */
    public synchronized void grantAccessForUser(ArrayList<IconPanel> iconPanels){
        panels.clear();
        for (IconPanel p :iconPanels){
            panels.add(p);
            p.setCheckingPermission(true);
            grantAdministrationPanel(p);
            for (IconButton b : p.getButtons()){
                if (b.getAssociatedFunction()!=null){
                    Log.trace("REQUEST PERMISSION FOR BUTTON : "+b.getId());
                    // STOCKS and REFILL_CASH_BOX need extra checks; every other id is a single
                    // permission request.
                    switch (b.getId()){
                        case AdministrationConstant.STOCKS : grantStocksButtons(b); break;
                        case AdministrationConstant.REFILL_CASH_BOX : grantRefillCashBox(b); break;
                        default : grantBasicButtons(b);
                    }
                }
            }
        }
        for (IconPanel p : iconPanels){
            Log.trace("GRANTING PANEL : "+p.getId());
            p.setCheckingPermission(false);
        }
        observer.onPermissionGranted();
    }

    /**
     * Acts only when the panel id equals the administration panel id, ignoring case; other panels
     * pass through untouched.
     */
    private void grantAdministrationPanel(IconPanel panel){
        if (panel.getId().equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)){
            Log.trace("REQUEST PERMISSION FOR ADMINISTRATION PANEL");
            try {
                // The id is recorded only once, even across retries.
                if (isNotRequestingFor(AdministrationConstant.ADMINISTRATION)) {
                    grantRequesting.add(AdministrationConstant.ADMINISTRATION);
                }
                // Interrupts during this wait are swallowed, so the loop ends only when
                // reconnection finishes.
                while (RenvovexConnectApiManager.getInstance().isReconnecting()){
                    try{
                        Thread.sleep(1000);
                    } catch (InterruptedException e){ }
                }
                RequestStatus status = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_ADMINISTRATION);
                // An invalid status is retried after a pause, with no limit.
                while (!status.isValid()) {
                    Thread.sleep(1000);
                    status = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_ADMINISTRATION);
                }
                // The result field is read as text; only "true", in any case, enables the panel,
                // and any other value disables it.
                panel.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));
                grantRequesting.remove(AdministrationConstant.ADMINISTRATION);
            } catch (ServerException serverException) {
                serverException.handle();
            } catch (InterruptedException interruptedException){
                Log.warn(" REQUEST PERMISSION INTERRUPTED ");
            }
        }
    }

    private void grantBasicButtons(IconButton button){
        try{
            RequestStatus status = grant(button);
            while (!status.isValid()){
                Thread.sleep(1000);
                status = grant(button);
            }
            button.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));
            grantRequesting.remove(button.getId());
        } catch (ServerException serverException) {
            serverException.handle();
        } catch (InterruptedException interruptedException){
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }

    /**
     * Records the button id as pending, waits out any reconnection, then asks about the button's
     * associated function. That function must be a ControlledFunctions value, or the cast throws a
     * ClassCastException.
     */
    private RequestStatus grant(IconButton button) throws ServerException, InterruptedException{
        if (isNotRequestingFor(button.getId())) {
            grantRequesting.add(button.getId());
        }
        while (RenvovexConnectApiManager.getInstance().isReconnecting()){
            try{
                Thread.sleep(1000);
            } catch (InterruptedException e){ }
        }
        return new RenvovexConnectAPI().canUserExecuteFunction((ControlledFunctions) button.getAssociatedFunction());
    }

    /**
     * The button is enabled only when the user has the permission and the observer reports a
     * LOADER; for example, permission true with no loader gives a disabled button.
     */
    private void grantRefillCashBox(IconButton button){
        try {
            RequestStatus status = grant(button);
            while (!status.isValid()) {
                Thread.sleep(1000);
                status = grant(button);
            }
            boolean result = Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            boolean hasLoader = observer.hasHardwareRequirement(PermissionDependencyHandler.SupportedHardware.LOADER);
            button.setEnabled(result && hasLoader);
            grantRequesting.remove(button.getId());
        } catch (ServerException serverException) {
            serverException.handle();
        } catch (InterruptedException interruptedException){
            Log.warn(" REQUEST PERMISSION INTERRUPTED "+ interruptedException.getMessage());
        }
    }

    /**
     * Checks both stock and inventory permissions, and inventory wins when both are granted. For
     * example, stock and inventory both true sets the INVENTORY mode, stock true alone sets
     * STOCKS, and both false sets the no-permission mode and disables the button.
     */
    private void grantStocksButtons(IconButton button){
        try{
            if (isNotRequestingFor(button.getId())) {
                grantRequesting.add(button.getId());
            }
            while (RenvovexConnectApiManager.getInstance().isReconnecting()){
                try{
                    Thread.sleep(1000);
                } catch (InterruptedException e){ }
            }
            RequestStatus stockAccess = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_STOCK);
            RequestStatus inventoryAccess = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_INVENTORY);
            // Both answers must be valid; if either is invalid, both requests are sent again after a pause.
            while (!(stockAccess.isValid() && inventoryAccess.isValid())){
                Thread.sleep(1000);
                stockAccess = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_STOCK);
                inventoryAccess = new RenvovexConnectAPI().canUserExecuteFunction(ControlledFunctions.SHOW_INVENTORY);
            }
            boolean stocks = Boolean.parseBoolean(stockAccess.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            boolean inventory = Boolean.parseBoolean(inventoryAccess.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            if (inventory) {
                observer.defineStockMode(MessageApp.INVENTORY.toString());
                button.setOptionalParam("INVENTORY");
            } else if (stocks) {
                observer.defineStockMode(MessageApp.STOCKS.toString());
                button.setOptionalParam(AdministrationConstant.STOCKS);
            } else {
                observer.defineStockMode(MessageApp.MSG_NO_PERMISSIONS.toString());
                button.setOptionalParam("NO PERMISSIONS");
            }
            button.setEnabled(stocks || inventory);
            grantRequesting.remove(button.getId());
        } catch (ServerException serverException) {
            serverException.handle();
        } catch (InterruptedException interruptedException){
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }

    /**
     * Case-insensitive search, so "stocks" and "STOCKS" count as the same pending id.
     */
    private synchronized boolean isNotRequestingFor(String id){
        for (String request : grantRequesting){
            if (id.equalsIgnoreCase(request)) return false;
        }
        return true;
    }

    /**
     * Applies the lock state to the panels from the last grant; after revokeAccess the list is
     * empty and nothing changes.
     */
    public void managePanels(boolean locked){
        for (IconPanel panel : panels){ panel.manageLocking(locked); }
    }

}
