package fr.selranor.api.delegates.administration;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.CurrencyAmount;
import fr.selranor.generated.structure.NumericStatus;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Nous proposons à travers cette classe d'envoyer des signaux vers le front qui sont liés à tout ce qui à attrait à la caisse
 *
 */
public class AdministrationSignals
{
    /**
     * Completed : Recharge des cassettes
     *
     * @param cassettes : global list of cassettes
     * @param status : status de l'opération
     */
    public static void sendRefillSignal(final ArrayList<Amount> cassettes, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                // Every signal gets a new random job id, so the front cannot tie it to any earlier
                // request.
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalRefilled\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    // Each element's JSON is wrapped in braces by getJsonForAmountList and placed
                    // inside the array brackets, for example [{...},{...}].
                    msg.append(String.format("\"amounts\":[%s],\"status\":{%s}", getJsonForAmountList(cassettes), status.toJson()));
                // The session id is the one held by HandShakeDelegate when the message is built.
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            // The message is passed straight to the local message handler as if it had been
            // received, not sent over a socket.
            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Completed : Sortie d'argent
     *
     * @param cassettes : montants des cassettes
     * @param dispensed : montants à distribuer
     * @param status : status de l'opération
     */
    public static void sendPickupSignal(final ArrayList<Amount> cassettes, final ArrayList<CurrencyAmount> dispensed, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalPickedUp\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    msg.append(String.format("\"amounts\":[%s],\"to_dispense\":[%s],\"status\":{%s}", getJsonForAmountList(cassettes), getJsonForAmountList(dispensed), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }


    /**
     * Completed : Envoie d'un signal au front dans le cadre d'un remboursement
     *
     * @param transactionId : origine du remboursement
     * @param cassettes : montants des cassettes
     * @param toChange : montants à distribuer
     * @param status : status de l'opération
     */
    public static void sendRefundSignal(final String transactionId, final ArrayList<Amount> cassettes, ArrayList<CurrencyAmount> toChange, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalRefunded\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    // The transaction id is inserted as is, without JSON escaping, so a quote in
                    // it would break the message.
                    msg.append(String.format("\"origin\":\"%s\",\"amounts\":[%s],\"to_dispense\":[%s],\"status\":{%s}", transactionId, getJsonForAmountList(cassettes), getJsonForAmountList(toChange), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Completed : Réapprovisionnement des cassettes
     *
     * @param cassettes : les cassettes chargé
     * @param status : status de l'opération
     */
    public static void sendReplenishmentSignal(final ArrayList<Amount> cassettes, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalReplenishment\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    msg.append(String.format("\"amounts\":[%s],\"status\":{%s}", getJsonForAmountList(cassettes), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Completed : Transfert de cassettes
     *
     * @param cassettes : les cassettes qui ont été transféré
     * @param status : status de l'opération
     */
    public static void sendTransferSignal(final ArrayList<Amount> cassettes, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalTransferred\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                msg.append(String.format("\"amounts\":[%s],\"status\":{%s}", getJsonForAmountList(cassettes), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Completed : Envoie d'un signal au front dans le cadre de l'ejection de billets d'une cassette
     *
     * @param cassette : montants concernés
     * @param drawn : emplacement de la cassette
     * @param status : status de l'opération
     */
    public static void sendEjectionSignal(final ArrayList<Amount> cassette, final CassetteLocation drawn, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                // This uses the same function name as the transfer signal, so the front tells the
                // two apart only by the extra "location" field.
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalTransferred\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    // The location is written as its numeric value, without quotes.
                    msg.append(String.format("\"amounts\":[%s],\"location\":%d,\"status\":{%s}", getJsonForAmountList(cassette), drawn.getValue(), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Completed : Envoie d'un signal au front dans le cadre de la libération des montants à distribuer
     *
     * @param dispensed : montants à distribuer
     * @param status : status de l'opération
     */
    public static void sendReleasedSignal(final ArrayList<CurrencyAmount> dispensed, final NumericStatus status)
    {
        try
        {
            final StringBuilder msg = new StringBuilder();

            msg.append("{\"cm_ws_rpc_call\":{");
                msg.append(String.format("\"function\":\"ApiManager.crCashRecycler.signalReleased\",\"job_id\":\"%s\",\"params\":{", UUID.randomUUID().toString()));
                    msg.append(String.format("\"to_dispense\":[%s],\"status\":{%s}", getJsonForAmountList(dispensed), status.toJson()));
                msg.append(String.format("},\"session_id\":\"%s\"", HandShakeDelegate.getSessionId()));
            msg.append("}}");

            ApiManager.getInstance().onMessage(msg.toString());
        }
        catch (ServerException e)
        {
            e.handle();
        }
    }

    /**
     * Structure transformer en format JSON
     *
     * @param list : List of ObjectForJSon structure to extract informations
     *
     * @return : Valid JSON structure
     */
    private static String getJsonForAmountList(final ArrayList<?> list)
    {
        final StringBuilder json = new StringBuilder();

        // An empty list gives an empty string, so the array is written as [].
        if(list.size() > 0)
        {
            for(final Object c : list)
            {
                // A comma is written before every element except the first one.
                if(json.length() > 0) json.append(",");
                json.append("{");
                    try
                    {
                        // toJson is looked up only on the element's own class, not inherited; a
                        // null element is written as {}.
                        if(c != null) json.append(c.getClass().getDeclaredMethod("toJson").invoke(c));
                    }
                    catch (Exception e)
                    {
                        // On failure the braces are still written, giving {} for that element; for
                        // a null element this log line would itself throw.
                        Log.error("EXCEPTION ON GENERATING JSON FOR LIST OF STRUCTURES : " + c.getClass().getName());
                    }
                json.append("}");
            }
        }

        return json.toString();
    }
}
