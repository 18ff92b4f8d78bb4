package fr.selranor.api.delegates.administration;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.API;
import fr.selranor.generated.enumeration.ControlledFunctions;
import fr.selranor.generated.enumeration.key.CanUserExecuteFunction;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import static fr.selranor.api.delegates.administration.AdministrationConstant.ADMINISTRATION;
import static fr.selranor.api.delegates.administration.AdministrationConstant.REFILL_CASH_BOX;
import static fr.selranor.api.delegates.administration.AdministrationConstant.STOCKS;

/**
 * SECURITY SYSTEM :
 * Cette classe permet de gérer l'accès aux éléments du menu selon les configurations de compte
 */
public class AccessDelegate
{
    /**
     * Suffixe de la fonction de permission sur le serveur
     */
    public final String PERMISSION_FUNC = ".canUserExecuteFunction_";

    /**
     * Job requesting accreditation
     */
    private final CopyOnWriteArrayList<String>  grantRequesting;
    /**
     * Panels
     */
    private final CopyOnWriteArrayList<IconPanel> panels;
    /**
     * Interface de dépendence concernant l'accréditation + status du hardware etc...
     */
    private final PermissionDependencyHandler observer;

    /**
     * The callback is used on every grant and revoke and by the cash box and stock checks, so it
     * must not be null.
     */
    public AccessDelegate(final PermissionDependencyHandler callback)
    {
        grantRequesting = new CopyOnWriteArrayList<>();
        panels = new CopyOnWriteArrayList<>();
        this.observer = callback;
    }

    /**
     * Révocation des accès utilisateur
     */
    public void revokeAccess()
    {
        // Clears pending requests and known panels before notifying, so managePanels does nothing
        // until access is granted again.
        grantRequesting.clear();
        panels.clear();
        observer.onPermissionRevoked();
    }

    /**
     * Fin de la demande d'accréditation utilisateur, on déverouille l'accès à l'administration
     */
    public synchronized void grantAccessForUser(final ArrayList<IconPanel> panels)
    {
        // Only the panels from the latest grant are kept; panels from an earlier grant no longer
        // respond to managePanels.
        this.panels.clear();

        for(final IconPanel panel : panels)
        {
            this.panels.add(panel);
            // Each panel stays in the checking state until every panel and button has been
            // processed, and is released in the second loop below.
            panel.setCheckingPermission(true);

            grantAdministrationPanel(panel);

            for(final IconButton btn : panel.getButtons())
            {
                // Buttons with no associated function keep their current enabled state and are
                // never sent to the server.
                if(btn.getAssociatedFunction() != null)
                {
                    Log.trace("REQUEST PERMISSION FOR BUTTON : " + btn.getId());

                    // The button id picks the rule: stocks and cash box refill have their own
                    // checks, and every other id is a plain permission lookup.
                    switch(btn.getId())
                    {
                        case STOCKS : grantStocksButtons(btn); break;
                        case REFILL_CASH_BOX : grantRefillCashBox(btn); break;

                        default: grantBasicButtons(btn);
                    }
                }
            }
        }

        /** On affiche les panels une fois les accréditation toutes terminées **/
        for(final IconPanel panel : panels)
        {
            // This runs even when a server error stopped a check early, so a panel can be shown
            // with some buttons left in their previous state.
            Log.trace("GRANTING PANEL : " + panel.getId());
            panel.setCheckingPermission(false);
        }

        // This is called once per grant, after every panel has left the checking state.
        observer.onPermissionGranted();
    }

    /**
     * On rétablit l'accès au panel d'administration si besoin
     *
     * @param panel : panel concerné
     */
    private void grantAdministrationPanel(final IconPanel panel)
    {
        // The comparison ignores case, so only the panel whose id matches the administration id is
        // checked; other panels are left unchanged.
        if(panel.getId().equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID))
        {
            Log.trace("REQUEST PERMISSION FOR ADMINISTRATION PANEL");

            try
            {
                // The list entry prevents a duplicate entry while this request is pending; it is
                // removed once the answer has been applied.
                if(isNotRequestingFor(ADMINISTRATION)) grantRequesting.add(ADMINISTRATION);

                // This polls once per second with no limit and ignores interruption, so the call
                // blocks for as long as the connection is being re-established.
                while(ApiManager.getInstance().isReconnecting())
                {
                    try{ Thread.sleep(1000); } catch (InterruptedException e){}
                }

                RequestStatus status = new API().canUserExecuteFunction(ControlledFunctions.SHOW_ADMINISTRATION);

                // Only a valid status sets the panel; an invalid one is requested again after a
                // one second pause, with no limit.
                while(!status.isValid())
                {
                    Thread.sleep(1000);
                    status = new API().canUserExecuteFunction(ControlledFunctions.SHOW_ADMINISTRATION);
                }
                panel.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));

                // The entry is removed once the valid answer has been applied.
                grantRequesting.remove(ADMINISTRATION);
            }
            catch (ServerException e) { e.handle(); }
            catch (InterruptedException e)
            {
                Log.warn(" REQUEST PERMISSION INTERRUPTED ");
            }
        }
    }

    /**
     * On rétablit l'accès aux boutons qui ne sont ni liés au rechargement caisse,
     * ni liés aux stocks
     *
     * @param btn : bouton sur lequel on check les droits d'utilisateur
     */
    private void grantBasicButtons(final IconButton btn)
    {
        try
        {
            // grant registers the button id as pending and waits out any reconnection before
            // asking the server.
            RequestStatus status = grant(btn);

            while(!status.isValid())
            {
                Thread.sleep(1000);
                status = grant(btn);
            }

            // The server result is read as text, so any value other than "true" in any case
            // disables the button.
            btn.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));

            grantRequesting.remove(btn.getId());
        }
        catch (ServerException e) { e.handle(); }
        catch (InterruptedException e)
        {
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }

    /**
     * Execution de l'accreditation sur le serveur
     *
     * @param btn : Bouton ciblé par la permission
     *
     * @return : status d'une requete recu du serveur lors de la demande d'une accréditation
     */
    private RequestStatus grant(final IconButton btn) throws ServerException, InterruptedException
    {
        // The id is added only if it is not already pending, so each button id appears at most
        // once in the list.
        if(isNotRequestingFor(btn.getId())) grantRequesting.add(btn.getId());

        while(ApiManager.getInstance().isReconnecting())
        {
            try{ Thread.sleep(1000); } catch (InterruptedException e){}
        }

        // The cast assumes the button's associated function is a ControlledFunctions value; any
        // other type throws ClassCastException, which is not caught here.
        return new API().canUserExecuteFunction((ControlledFunctions)btn.getAssociatedFunction());
    }

    /**
     * On rétablit l'accès au bouton du rechargement de la caisse si :
     *  - le chargeur est valide
     *  - l'utilisateur y as accès
     *
     * @param btn : bouton sur lequel on check les droits d'utilisateur
     */
    private void grantRefillCashBox(final IconButton btn)
    {
        try
        {
            RequestStatus status = grant(btn);

            while(!status.isValid())
            {
                Thread.sleep(1000);
                status = grant(btn);
            }

            // The button is enabled only if the user holds the permission and the loader
            // hardware is reported ready.
            final boolean granted = Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            // The hardware state is read only after a valid server answer, so it reflects the
            // moment of the last attempt.
            final boolean hardwareReady = observer.hasHardwareRequirement(PermissionDependencyHandler.SupportedHardware.LOADER);
            btn.setEnabled(granted && hardwareReady);

            grantRequesting.remove(btn.getId());
        }
        catch (ServerException e) { e.handle(); }
        catch (InterruptedException e)
        {
            Log.warn(" REQUEST PERMISSION INTERRUPTED " + e.getMessage());
        }
    }

    /**
     * On rétablit l'accès aux boutons de consultation des stocks :
     * - Si droits d'accès à l'inventaire actif elle prend la priorité sur la permission du stock
     * - Si l'affichage des stocks est autorisé seul s'affiche
     * - Sinon le manque de permission est indiqué
     *
     * @param btn : bouton sur lequel on check les droits d'utilisateur
     */
    private void grantStocksButtons(final IconButton btn)
    {
        try
        {
            if(isNotRequestingFor(btn.getId())) grantRequesting.add(btn.getId());

            while(ApiManager.getInstance().isReconnecting())
            {
                try{ Thread.sleep(1000); } catch (InterruptedException e){}
            }

            // Both permissions are requested on each attempt, and a retry asks again for both.
            RequestStatus status = new API().canUserExecuteFunction(ControlledFunctions.SHOW_STOCK);
            RequestStatus invStatus = new API().canUserExecuteFunction(ControlledFunctions.SHOW_INVENTORY);

            // Both answers must be valid; if either is invalid, both are requested again after a
            // one second pause.
            while(!status.isValid() || !invStatus.isValid())
            {
                Thread.sleep(1000);
                status = new API().canUserExecuteFunction(ControlledFunctions.SHOW_STOCK);
                invStatus = new API().canUserExecuteFunction(ControlledFunctions.SHOW_INVENTORY);
            }

            final boolean stocks = Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            final boolean inventory = Boolean.parseBoolean(invStatus.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());

            //Définition de s'il faut montrer les stocks ou l'inventaire
            if(inventory)
            {
                // Inventory takes precedence: when it is allowed, the button opens inventory
                // even if stocks are also allowed.
                observer.defineStockMode(MessageApp.INVENTORY.toString());
                btn.setOptionalParam("INVENTORY");
            }
            else if(stocks)
            {
                observer.defineStockMode(MessageApp.STOCKS.toString());
                btn.setOptionalParam(STOCKS);
            }
            else
            {
                /**
                 * Dans le cas ou l'utilisateur n'as pas accès à l'inventaire et aux stocks : on définis le message
                 * afin d'indiquer le manque de permission à l'utilisateur
                 */
                observer.defineStockMode(MessageApp.MSG_NO_PERMISSIONS.toString());
                btn.setOptionalParam("NO PERMISSIONS");
            }

            // The button stays enabled when either right is held, and is disabled only in the
            // no-permission case.
            btn.setEnabled(stocks || inventory);

            grantRequesting.remove(btn.getId());
        }
        catch (ServerException e) { e.handle(); }
        catch (InterruptedException e)
        {
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }


    /**
     * Nous permet de savoir si nous effectuons déjà une requete sur la même permission
     *
     * @param permission : nom de la permission que l'on recherche
     * @return (boolean) - TRUE Si nous demander la permission --:-- FALSE Si nous l'avons déjà demander
     */
    private synchronized boolean isNotRequestingFor(String permission)
    {
        // The comparison ignores case, so ids that differ only in case count as the same pending
        // request.
        for(final String reference : grantRequesting)
        {
            if(permission.equalsIgnoreCase(reference)) return false;
        }

        return true;
    }

    /**
     * Permet de lock les panels
     *
     * @param lock : TRUE si on lock les panels --:-- FALSE sinon
     */
    public void managePanels(final boolean lock)
    {
        // Only panels from the latest grant are affected; after revokeAccess the list is empty and
        // nothing changes.
        for(final IconPanel panel : panels)
        {
            panel.manageLocking(lock);
        }
    }
}
