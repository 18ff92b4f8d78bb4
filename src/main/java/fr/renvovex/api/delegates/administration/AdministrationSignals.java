/*
 * Builds JSON RPC messages for cash recycler events (refill, pickup, refund, replenishment,
 * transfer, ejection, release) and passes each to the API manager's onMessage. Every message wraps
 * a function name, a fresh random job id, the params and the current handshake session id inside a
 * cashmag_ws_rpc_call object. Lists of amount structures are serialized by getJsonForAmountList,
 * and the status by its own toJson. A ServerException from delivery goes to its handle method
 * instead of reaching the caller.
 */
package fr.renvovex.api.delegates.administration;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.websocket.handshake.HandShakeDelegate;
import fr.renvovex.core.logs.Log;
import fr.renvovex.generated.enumeration.CassetteLocation;
import fr.renvovex.generated.structure.Amount;
import fr.renvovex.generated.structure.CurrencyAmount;
import fr.renvovex.generated.structure.NumericStatus;

import java.util.ArrayList;
import java.util.UUID;

/**
 *   Classe permettant d'envoyer les signaux associés à l'administration
 * de la borne
 *
 */

public class AdministrationSignals {

    /**
     * Envoie le signal "Refilled" au gestionnaire de l'API
     *
     * @param recycled la liste de codes et d'équivalent monnaie des CashUnits associés
     * @param status status de la requête
     */

    public static void sendRefillSignal(ArrayList<Amount> recycled, NumericStatus status){
        try {
            // The JSON is assembled by concatenation, and the braces around the status and around
            // each list item are added here. So status.toJson and each item's toJson must return
            // object members without their own enclosing braces.
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalRefilled\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"amounts\":["+ getJsonForAmountList(recycled) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            // Delivery goes through the API manager singleton, so a signal can only be sent once
            // that singleton is reachable.
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Sends both the recycled amounts and the currency amounts to dispense, under "amounts" and
     * "to_dispense".
     */
    public static void sendPickupSignal(ArrayList<Amount> recycled, ArrayList<CurrencyAmount> dispensed, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalPickedUp\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"amounts\":["+ getJsonForAmountList(recycled) +"],"+
                    "\"to_dispense\":["+ getJsonForAmountList(dispensed) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Same shape as the pickup signal plus an origin string, which is inserted verbatim between
     * quotes.
     */
    public static void sendRefundSignal(String origin, ArrayList<Amount> recycled,
                                        ArrayList<CurrencyAmount> dispensed, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalRefunded\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"origin\":\""+ origin +"\","+
                    "\"amounts\":["+ getJsonForAmountList(recycled) +"],"+
                    "\"to_dispense\":["+ getJsonForAmountList(dispensed) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Carries only the replenished amounts and the status.
     */
    public static void sendReplenishmentSignal(ArrayList<Amount> replenishments, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalReplenishment\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"amounts\":["+ getJsonForAmountList(replenishments) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    public static void sendTransferSignal(ArrayList<Amount> transferred, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalTransferred\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"amounts\":["+ getJsonForAmountList(transferred) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Adds the cassette location as a bare JSON value from location.getValue(), written without
     * quotes.
     */
    public static void sendEjectionSignal(ArrayList<Amount> ejected, CassetteLocation location, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalTransferred\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"amounts\":["+ getJsonForAmountList(ejected) +"],"+
                    "\"location\":"+ location.getValue() +","+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Carries only the currency amounts to dispense, with no recycled amounts.
     */
    public static void sendReleasedSignal(ArrayList<CurrencyAmount> released, NumericStatus status){
        try {
            String json = "{\"cashmag_ws_rpc_call\":{"+
                    "\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalReleased\","+
                    "\"job_id\":\"" + UUID.randomUUID().toString() + "\","+
                    "\"params\":{"+
                    "\"to_dispense\":["+ getJsonForAmountList(released) +"],"+
                    "\"status\":{"+ status.toJson() + "}"+
                    "},"+
                    "\"session_id\":\""+ HandShakeDelegate.getSessionId()+"\""+
                    "}}";
            RenvovexConnectApiManager.getInstance().onMessage(json);
        } catch (ServerException serverException){
            serverException.handle();
        }
    }

    /**
     * Joins the toJson output of each element, wrapped in braces, with commas; the element type is
     * known only at run time, so toJson is called by reflection. For example, two amounts give
     * {a},{b}, and an empty list gives an empty string, so the caller's brackets produce []. A
     * null element, or one whose toJson cannot be called, yields {} and the failure is only
     * logged.
     */
    private static String getJsonForAmountList(ArrayList<?> amounts){
        StringBuilder json = new StringBuilder();
        if (amounts.size()>0) {
            boolean first = true;
            for (Object o : amounts) {
                if (!first) json.append(",");
                first = false;
                json.append("{");
                if (o != null) {
                    try{
                        // getDeclaredMethod finds a no-argument toJson only if it is declared on
                        // that exact class; one defined only in a superclass is not found and
                        // falls into the catch.
                        json.append(o.getClass().getDeclaredMethod("toJson").invoke(o));
                    } catch (Exception e){Log.error("EXCEPTION ON GENERATING JSON FOR LIST OF STRUCTURES : "+o.getClass().getName());}
                }
                json.append("}");
            }
        }
        return json.toString();
    }

}
