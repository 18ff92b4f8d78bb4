/*
 * Exchanges basket data with the external app whose package is Tools.PACKAGE_EURESTO_OT, sending
 * JSON as the EXTRA_TEXT of an ACTION_SEND intent started for result. launchResa sends the
 * ticket's client contact and the login key. handle turns the returned "achat" JSON into new
 * OrderDetails, and each one's comment holds PREFIX plus its basket id. Later, getValidateBaskets
 * reads those ids back from the ticket's details, and launchValidResa sends them marked as paid.
 * The prefixed comment is what links an order detail to its basket.
 */
package com.evvador.alliance_reseaux;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.AlertView;
import com.evvador.manager.RequestCodeManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AllianceReseauxHandler {

    public static String TAG = "AllianceReseauxHandler";
    private final Activity ctx;
    /**
     * handle writes this prefix into comments, and isAllResProduct and getValidateBaskets search
     * for it, so all three depend on the same value.
     */
    public static String PREFIX = "AllRes_";

    public AllianceReseauxHandler(Activity ctx){
        this.ctx = ctx;
    }

    /**
     * This only checks that the package is installed; launchResa still checks separately that a
     * launch intent exists.
     */
    public static boolean isAvailable(Context ctx){
        return Tools.isApplicationInstalled(ctx, Tools.PACKAGE_EURESTO_OT);
    }

    /**
     * The prefix may appear anywhere in the comment, and the comment must not be null or contains
     * throws.
     */
    public static boolean isAllResProduct(String comment){
        return comment.contains(AllianceReseauxHandler.PREFIX) ;
    }

    /**
     * The other app's answer comes back to ctx's onActivityResult under request code
     * NEW_ALLIANCE_RESEAUX_BASKET, where it is meant to be passed to handle.
     */
    public void launchResa(NoteTicket noteTicket){

        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "launch", "euresto.ar");
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, in which case only an error is logged.
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(Tools.PACKAGE_EURESTO_OT);
        if (launchIntent != null) {
            try {
                JSONObject jsonTicket = new JSONObject();

                JSONObject jsonContact = new JSONObject();
                // Every contact field reads noteTicket.getClient(), so the ticket must have a
                // client attached.
                jsonContact.put("id", noteTicket.getClient().getId());
                jsonContact.put("nom", noteTicket.getClient().getLastName());
                jsonContact.put("prenom", noteTicket.getClient().getFirstName());
                jsonContact.put("cp", noteTicket.getClient().getPostalCode());
                jsonContact.put("adresse1", noteTicket.getClient().getAddress());
                jsonContact.put("ville", noteTicket.getClient().getCity());
                jsonContact.put("eMail", noteTicket.getClient().getMail());
                jsonContact.put("tel1", noteTicket.getClient().getMobile());
                jsonContact.put("codePays", "");
                jsonTicket.put("contact", jsonContact);
                jsonTicket.put("key", MyApplication.getInstance().getLogin());


                launchIntent.setAction(Intent.ACTION_SEND);
                // Clearing the flags removes the FLAG_ACTIVITY_NEW_TASK that a launch intent
                // carries; with that flag, startActivityForResult would get a cancelled result
                // straight away.
                launchIntent.setFlags(0);
                launchIntent.putExtra(Intent.EXTRA_TEXT, jsonTicket.toString());
                launchIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                launchIntent.setType("text/plain");
                ctx.startActivityForResult(launchIntent, RequestCodeManager.NEW_ALLIANCE_RESEAUX_BASKET);
            } catch (org.json.JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        } else {
            Debug.e(TAG, "launchIntent null");
        }
    }

    /**
     * Collects the distinct basket ids by stripping PREFIX from the comments. For example,
     * comments "AllRes_12", "AllRes_12" and "AllRes_7" give
     * [{"panier_id":"12","paid":true},{"panier_id":"7","paid":true}] in first-seen order; with no
     * tagged details the array is empty.
     */
    public static JSONArray getValidateBaskets(NoteTicket noteTicket){
        ArrayList<String> basketIds = new ArrayList();
        for(OrderDetail detail : noteTicket.getDetails()) {
            if (detail.getComment().contains(PREFIX)) {
                String borderId = detail.getComment().replace(PREFIX, "");
                // One basket yields one detail per product, so ids are deduplicated here.
                if(! basketIds.contains(borderId))
                    basketIds.add(borderId);
            }
        }
        JSONArray baskets = new JSONArray();
        try {
            for (String basketId : basketIds) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("panier_id", basketId);
                jsonItem.put("paid", true);
                baskets.put(jsonItem);
            }
        } catch (org.json.JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return baskets;
    }

    /**
     * Unlike launchResa, nothing is logged when the launch intent is null.
     */
    public void launchValidResa(JSONArray baskets){
        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "valid", "euresto.ar");
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(Tools.PACKAGE_EURESTO_OT);
        if (launchIntent != null) {

            JSONObject jsonTicket = new JSONObject();
            try {

                jsonTicket.put("key", MyApplication.getInstance().getLogin());
                jsonTicket.put("produits", baskets);


                launchIntent.setAction(Intent.ACTION_SEND);
                launchIntent.setFlags(0);
                launchIntent.putExtra(Intent.EXTRA_TEXT, jsonTicket.toString());
                launchIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // Paid status is sent both as an intent extra and inside each basket object.
                launchIntent.putExtra("paid", true);
                launchIntent.setType("text/plain");
                ctx.startActivityForResult(launchIntent, RequestCodeManager.VALID_ALLIANCE_RESEAUX_BASKET);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if any product is unknown locally, after showing an alert, so callers must tell
     * null apart from an empty list. On malformed JSON it shows error_retry and returns the
     * details built so far.
     */
    public ArrayList<OrderDetail> handle(NoteTicket noteTicket, String result) {

        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "handle", "euresto.ar");
        ArrayList<OrderDetail> newDetails = new ArrayList<>();
        Debug.e(TAG, result);
        try {
            JSONObject jsonRoot = new JSONObject(result);
            // "achat" is an array of baskets, each with a "panier_id" and its products.
            JSONArray jsonAchat = jsonRoot.getJSONArray("achat");
            for(int i = 0; i < jsonAchat.length(); i++){

                // the basket id, prefixed, is stored in each detail's comment
                JSONObject jsonBasket = jsonAchat.getJSONObject(i);
                String comment = PREFIX+jsonBasket.getString("panier_id");
                Debug.e(TAG, jsonBasket.toString());
                // "produits" is read as a string holding a JSON array, so it is parsed a second
                // time here.
                JSONArray jsonArrayProducts = new JSONArray(jsonBasket.getString("produits"));
                for(int j = 0; j < jsonArrayProducts.length(); j++) {
                    JSONObject jsonProduct = jsonArrayProducts.getJSONObject(j);
                    int quantity = jsonProduct.getInt("quantite");
                    // "prix" is a string treated as the line total and divided by quantity below;
                    // for example, "9.00" with quantite 3 gives a base price of 3.0.
                    float basePrice = Float.valueOf(jsonProduct.getString("prix"));
                    long productId = jsonProduct.getLong("produit_id");

                    // One missing product discards the whole result, including baskets already
                    // parsed.
                    Orderable newOrderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(-99, productId);
                    if(newOrderable == null) {
                        AlertView.showAlert("Alliance Réseaux", ctx.getString(R.string.error_alliance_reseaux), ctx, null);
                        return null;
                    }
                    newOrderable.setBasePrice(basePrice/(float) quantity);
                    // The line number is the ticket's current size + 1 for every new detail,
                    // because nothing is added to the ticket here; with 4 existing details, all
                    // new ones get 5. Each detail gets its own random UUID.
                    OrderDetail newOrderDetail = new OrderDetail(-99,
                            noteTicket.getCodeDevice(),
                            MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                            noteTicket.getDetails().size()+1,
                            Tools.now(),
                            newOrderable,
                            quantity,
                            0,
                            "Ex",
                            UUID.randomUUID().toString());
                    newOrderDetail.setComment(comment);
                    newDetails.add(newOrderDetail);
                }

            }
        } catch (org.json.JSONException e) {
            Debug.e(TAG, e.getMessage());
            AlertView.showError(R.string.error_retry, ctx);
        }
        return newDetails;
    }
}
