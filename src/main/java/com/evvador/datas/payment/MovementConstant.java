/*
 * Builds the till's fixed, built-in payment means and assembles per-screen lists of them. Each
 * factory creates a new PaymentMean for one negative id. It gives the mean an upper-cased
 * localized name, an icon and a type, and most factories read its cash-drawer, favorite and enable
 * flags from local preferences keyed by that id. The list builders call the factories in a fixed
 * order and pass each result through launchStaticFilter, which uses the archived and favorite
 * flags to decide whether the mean joins the list. Some builders then append the means stored in
 * the database. getStaticPaymentMean turns a stored id back into a fresh mean, and
 * setPreferencesPM writes the true flags that the factories later read.
 */
package com.evvador.datas.payment;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MovementConstant {

    /**
     * Ids of the built-in means, all negative and all distinct. Each id is appended to preference
     * keys such as "drawer_payment_" + id, so cash reads "drawer_payment_-9". If a value here
     * changes, its flags already saved under the old key are no longer read.
     */
    public static final long CONSTANT_CREDIT_CARD = -18;
    public static final long CONSTANT_CASH = -9;
    public static final long CONSTANT_MONEY = -10;
    public static final long CONSTANT_TICKET_RESTAURANT = -11;
    public static final long CONSTANT_CASH_RECYCLER = -55;
    public static final long CONSTANT_CARTE_RESTAURANT = -50;
    public static final long CONSTANT_CHEQUE_CADEAU = -51;
    public static final long CONSTANT_CHECK = -19;
    public static final long CONSTANT_CHEQUE_DEJEUNER = -22;
    public static final long CONSTANT_CHEQUE_TABLE = -24;
    public static final long CONSTANT_CHEQUE_VACANCES = -23;
    public static final long CONSTANT_CHEQUE_INTERFLORA = -35;
    public static final long CONSTANT_CARTE_DEJEUNER_CALEDONIEN = -45;
    public static final long CONSTANT_CASHBACK = -46;
    public static final long CONSTANT_NORMERA = -56;
    public static final long CONSTANT_PASS_RESTAURANT = -25;
    public static final long CONSTANT_DINERS_CLUB = -26;
    public static final long CONSTANT_AMERICAN_EXPRESS = -28;
    public static final long CONSTANT_STRIPE = -42;
    public static final long CONSTANT_PAYPAL = -43;
    public static final long CONSTANT_TRANSFER = -27;
    public static final long CONSTANT_ONLINE = -13;
    public static final long CONSTANT_CREDIT_CLIENT = -30;
    public static final long CONSTANT_OVER_PAYMENT = -21;
    public static final long CONSTANT_DEPOSIT = -16;
    public static final long CONSTANT_CLIENT_ACCOUNT = -15;
    public static final long CONSTANT_SUMUP = -39;
    public static final long CONSTANT_ASSET = -20;
    public static final long CONSTANT_HOTEL = -49;
    public static final long CONSTANT_HOTEL_GEHO = -53;
    public static final long CONSTANT_LOCATION_PAYMENT = -54;

    public static final String BY_COIN_ACCEPTOR = "solvovex";
    public static final String BY_PROTOCOL_CONCERT = "protocol concert";

    /**
     * Cash is the only factory that copies the merchant currency values onto the mean, so
     * MerchantAccount's instance and its currency must be set before the call. It defaults all
     * three flags to true, so with no saved preferences cash is favorite, enabled and set to
     * trigger the drawer.
     */
    public static PaymentMean getCash(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CASH, "");
        // The name is upper-cased with the device's default locale, so case rules follow that
        // locale rather than a fixed one.
        pm.setName(context.getString(R.string.payment_mean_cash).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cash);
        pm.setValues(MerchantAccount.Companion.getInstance().currency.getValues());
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        // Archived is the negation of the enable flag. A stored false for "enable_payment_-9"
        // archives cash, while an absent key leaves it unarchived because the default here is
        // true.
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    /**
     * Reads no preference and sets no drawer, favorite or archived value, so those keep whatever
     * PaymentMean starts with. Only getStaticforOutputCashflow lists it, and only when the coin
     * acceptor is activated.
     */
    public static PaymentMean getCashRecycler(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CASH_RECYCLER, "");
        pm.setName(context.getString(R.string.cash_recycler).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cash);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        return pm;
    }

    /**
     * Change always triggers the drawer and reads no preference. No list builder in this class
     * adds it, but getStaticPaymentMean can rebuild it from its id.
     */
    public static PaymentMean getMoney(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_MONEY, "");
        pm.setName(context.getString(R.string.change).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_money);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(true);
        return pm;
    }

    /**
     * Favorite is forced false whatever is stored, and enable defaults to false, so the gift
     * cheque stays archived until "enable_payment_-51" is saved as true. Only getStatic lists it,
     * as the last entry.
     */
    public static PaymentMean getChequeCadeau(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHEQUE_CADEAU, "");
        pm.setName(context.getString(R.string.check_card).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_option_gift);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(false);
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }

    /**
     * The TYPE_SYSTEM_TITRE factories below share one pattern: drawer defaults to true, while
     * favorite and enable default to false. Until a preference is saved, each one is archived, and
     * launchStaticFilter drops it whenever appSettings is true.
     */
    public static PaymentMean getTicketRestaurant(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_TICKET_RESTAURANT, "");
        pm.setName(context.getString(R.string.lunch_ticket).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_lunch);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getCarteRestaurant(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CARTE_RESTAURANT, "");
        pm.setName(context.getString(R.string.carte_lunch_ticket).toUpperCase(Locale.getDefault()));
        // The card voucher reuses the credit card icon rather than a voucher icon.
        pm.setRessource(R.drawable.ic_pm_credit_card);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getChequeDejeuner(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHEQUE_DEJEUNER, "");
        pm.setName(context.getString(R.string.cheque_dejeuner).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cheque_dejeuner);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getChequeVacances(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHEQUE_VACANCES, "");
        pm.setName(context.getString(R.string.cheque_vacances).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cheque_vacances);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getChequeTable(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHEQUE_TABLE, "");
        pm.setName(context.getString(R.string.cheque_table).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cheque_table);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }

    /**
     * Listed only when Country reports New Caledonia, in place of the whole French voucher set.
     */
    public static PaymentMean getCarteDejeunerCaledonien(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CARTE_DEJEUNER_CALEDONIEN, "");
        pm.setName(context.getString(R.string.carte_dejeuner_caledonien).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.chequedejeunercaledonien);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getChequeInterflora(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHEQUE_INTERFLORA, "");
        pm.setName(context.getString(R.string.cheque_interflora).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cheque_interflora);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getPassRestaurant(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_PASS_RESTAURANT, "");
        pm.setName(context.getString(R.string.pass_restaurant).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_cheque_restaurant);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }

    public static PaymentMean getDinersClub(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_DINERS_CLUB, "");
        // The name is a fixed literal rather than a string resource, so it does not change with
        // the device language. The same holds for American Express.
        pm.setName("DINERS CLUB");
        pm.setRessource(R.drawable.ic_pm_diners);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getTransfer(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_TRANSFER, "");
        pm.setName(context.getString(R.string.transfer).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_virement);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        // Transfer defaults the drawer flag to false, unlike cash or card, so triggerCashDrawer
        // stays false unless "drawer_payment_-27" is saved as true.
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), false));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getAmericanExpress(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_AMERICAN_EXPRESS, "");
        pm.setName("AMERICAN EXPRESS");
        pm.setRessource(R.drawable.ic_pm_amex);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    /**
     * Client credit and client account both default drawer, favorite and enable to false, so they
     * stay archived until enabled. getStatic adds both only when withClients is true.
     */
    public static PaymentMean getCreditClient(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CREDIT_CLIENT, "");
        pm.setName(context.getString(R.string.client_credit).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_client);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), false));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    /**
     * Stripe, PayPal, online and deposit set only id and name. They get no icon, type or
     * preference flags, and no list builder here adds them, so they are built only through
     * getStaticPaymentMean.
     */
    public static PaymentMean getStripe(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_STRIPE, "");
        pm.setName(context.getString(R.string.online_payment_stripe).toUpperCase(Locale.getDefault()));
        return pm;
    }
    public static PaymentMean getPaypal(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_PAYPAL, "");
        pm.setName(context.getString(R.string.online_payment_paypal).toUpperCase(Locale.getDefault()));
        return pm;
    }
    public static PaymentMean getOnline(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_ONLINE, "");
        pm.setName(context.getString(R.string.online_payment).toUpperCase(Locale.getDefault()));
        return pm;
    }
    public static PaymentMean getClientAccount(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CLIENT_ACCOUNT, "");
        pm.setName(context.getString(R.string.client_account).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_client);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), false));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), false));
        return pm;
    }
    public static PaymentMean getDeposit(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_DEPOSIT, "");
        pm.setName(context.getString(R.string.deposit).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * Credit card and check default all three flags to true, like cash, so with no saved
     * preferences they are enabled, favorite and set to trigger the drawer.
     */
    public static PaymentMean getCreditCard(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CREDIT_CARD, "");
        pm.setName(context.getString(R.string.payment_mean_credit_card).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_credit_card);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    public static PaymentMean getCheck(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_CHECK, "");
        pm.setName(context.getString(R.string.payment_mean_check).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_check);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + pm.getId(), true));
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    /**
     * Asset always triggers the drawer. Enable defaults to true but favorite to false, so in
     * favorites mode it fails the filter unless its favorite flag is saved as true.
     */
    public static PaymentMean getAsset(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_ASSET, "");
        pm.setName(context.getString(R.string.asset).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_pm_asset);
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        pm.setTriggerCashDrawer(true);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), false));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    /**
     * Only type and name are set, and no list builder in this class adds over payment.
     */
    public static PaymentMean getOverPayment(Context context) {

        PaymentMean pm = new PaymentMean(CONSTANT_OVER_PAYMENT, "");
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setName(context.getString(R.string.over_payment).toUpperCase(Locale.getDefault()));

        return pm;
    }

    /**
     * Cashback reuses the change icon, always triggers the drawer and reads no preference. It is
     * reachable through getStaticPaymentMean.
     */
    public static PaymentMean getCashback(Context context) {

        PaymentMean pm = new PaymentMean(CONSTANT_CASHBACK, "");
        pm.setName(context.getString(R.string.cashback).toUpperCase(Locale.getDefault()));
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setRessource(R.drawable.ic_pm_money);
        pm.setTriggerCashDrawer(true);

        return pm;
    }

    /**
     * Interface means default to favorite. SumUp and Normera read no enable flag, while the hotel
     * interfaces do, defaulting to enabled.
     */
    public static PaymentMean getSumUp(Context context){
        // getStatic adds SumUp only when the SUM_UP_GESTION preference is true.
        PaymentMean pm = new PaymentMean(CONSTANT_SUMUP, "");
        pm.setName(context.getString(R.string.payment_sumup).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.sumup_logo);
        pm.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        return pm;
    }

    public static PaymentMean getNormera(Context context){
        PaymentMean pm = new PaymentMean(CONSTANT_NORMERA, "");
        pm.setName(context.getString(R.string.payment_normera).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.logo_normera);
        pm.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        return pm;
    }

    /**
     * getStatic adds this mean only when withHotels is true and the merchant account has the Thais
     * option; the Geho mean below is gated by its own Geho option.
     */
    public static PaymentMean getHotelThais(Context context){
        PaymentMean pm = new PaymentMean(CONSTANT_HOTEL, "");
        pm.setName(context.getResources().getString(R.string.payment_hotel).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.logo_thais);
        pm.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    public static PaymentMean getHotelGeho(Context context){
        PaymentMean pm = new PaymentMean(CONSTANT_HOTEL_GEHO, "");
        pm.setName(context.getResources().getString(R.string.payment_geho).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.logo_thais);
        pm.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }


    // Adds the payment mean to the list when it passes the enabled/favorite filter; the asset mean is also
    // added when asset settings define payment means, but then false is returned.
    private static boolean launchStaticFilter(ArrayList<PaymentMean> list, PaymentMean paymentMean, boolean appSettings, boolean isPrefFavoris){
        // With both flags false every mean is added whatever its archived or favorite state; this
        // is the unfiltered mode.
        if(!appSettings && !isPrefFavoris) {
            list.add(paymentMean);
            return true;
        }else if(appSettings && isPrefFavoris && !paymentMean.isArchived() && paymentMean.isFavorite()) {
            list.add(paymentMean);
            return true;
        }else if(appSettings && !isPrefFavoris && !paymentMean.isArchived()) {
            list.add(paymentMean);
            return true;
        }else if(!isPrefFavoris) {
            if (paymentMean.getId() == MovementConstant.CONSTANT_ASSET) {
                // The database is queried only for the asset mean, and only in this archived case.
                if (!MyApplication.getInstance().getDatabase().assetSettingHelper.getPaymentMeans().isEmpty()) {
                    list.add(paymentMean);
                    return false;
                }
            }
        }
        // This branch is also reached when appSettings is false and isPrefFavoris is true, which
        // adds nothing for any mean. Callers in this class ignore the returned value, so only the
        // list contents matter.
        return false;
    }
    /**
     * Each fixed mean goes through the filter with appSettings true and isPrefFavoris false, so
     * archived ones are dropped. The order of the calls is the order of the returned list,
     * starting with cash.
     */
    public static ArrayList<PaymentMean> getStaticforOrderPayment(Context context){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        launchStaticFilter(staticPM, MovementConstant.getCash(context), true, false);
        // Normera is listed only for merchant accounts with the Normera option. It defaults to
        // favorite, and its factory sets no archived flag.
        if(MerchantAccount.Companion.getInstance().hasNormeraOption()){
            launchStaticFilter(staticPM, MovementConstant.getNormera(context), true, false);
        }

        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), true, false);
        // Check is skipped when Country reports Switzerland; the same gate appears in every
        // builder below.
        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), true, false);
        }
        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), true, false);

        // The French voucher set and the New Caledonian card are exclusive through else-if, so if
        // both country checks were true, only the French set would be added.
        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getCarteRestaurant(context), true, false);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), true, false);
        }

        // Database means are appended after the fixed ones and bypass launchStaticFilter, so their
        // archived and favorite flags are not checked here.
        staticPM.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));

        return staticPM;
    }
    /**
     * Matches the order payment list, with the client account added after check. Since the client
     * account defaults to disabled, it appears only once "enable_payment_-15" is saved as true.
     */
    public static ArrayList<PaymentMean> getStaticforCreditPayment(Context context){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        launchStaticFilter(staticPM, MovementConstant.getCash(context), true, false);
        if(MerchantAccount.Companion.getInstance().hasNormeraOption()){
            launchStaticFilter(staticPM, MovementConstant.getNormera(context), true, false);
        }

        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), true, false);

        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), true, false);
        }
        launchStaticFilter(staticPM, MovementConstant.getClientAccount(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), true, false);

        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getCarteRestaurant(context), true, false);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), true, false);
        }


        staticPM.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));

        return staticPM;
    }

    /**
     * Gift cheque purchase list: no Normera, no vouchers and no client means, only general means
     * plus database means.
     */
    public static ArrayList<PaymentMean> getStaticforGiftCheck(Context context){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        launchStaticFilter(staticPM, MovementConstant.getCash(context), true, false);

        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), true, false);

        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), true, false);
        }
        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), true, false);


        // Database means are appended last, unfiltered, as in the order payment list.
        staticPM.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));

        return staticPM;
    }

    /**
     * Matches the order payment list, plus the asset mean in the same non-Swiss block as check.
     */
    public static ArrayList<PaymentMean> getStaticforAdvancePayment(Context context){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        launchStaticFilter(staticPM, MovementConstant.getCash(context), true, false);
        if(MerchantAccount.Companion.getInstance().hasNormeraOption()){
            launchStaticFilter(staticPM, MovementConstant.getNormera(context), true, false);
        }

        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), true, false);


        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), true, false);
            // Asset defaults to enabled, so it is listed unless disabled. Even when disabled, it
            // still joins through the fourth branch of launchStaticFilter if asset settings define
            // payment means.
            launchStaticFilter(staticPM, MovementConstant.getAsset(context), true, false);
        }

        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), true, false);

        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getCarteRestaurant(context), true, false);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), true, false);
        }

        staticPM.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));

        return staticPM;
    }

    /**
     * The cash-flow output list has no Normera, no client means and no database means.
     */
    public static ArrayList<PaymentMean> getStaticforOutputCashflow(Context context){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        launchStaticFilter(staticPM, MovementConstant.getCash(context), true, false);

        // When the coin acceptor is activated, the cash recycler follows cash. It reads no enable
        // flag, so whether it passes depends on PaymentMean's initial archived value.
        if(MyApplication.getInstance().isCoinAcceptorActivated(context)){
            launchStaticFilter(staticPM, MovementConstant.getCashRecycler(context), true, false);
        }

        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), true, false);
        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), true, false);
        }
        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), true, false);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), true, false);
        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), true, false);
            launchStaticFilter(staticPM, MovementConstant.getCarteRestaurant(context), true, false);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), true, false);
        }

        // Nothing from the database is appended, unlike the payment lists above.
        return staticPM;
    }

    /**
     * Both flags go straight to launchStaticFilter, so the caller chooses between unfiltered,
     * enabled-only and enabled-favorite lists. Client account, carte restaurant, asset, gift
     * cheque and database means are not included.
     */
    public static ArrayList<PaymentMean> getStaticforOrderFastPay(Context context, boolean appSettings, boolean isFavoris){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();
        launchStaticFilter(staticPM, MovementConstant.getCash(context), appSettings, isFavoris);

        // Card, Amex and Diners are left out on devices that POSDevices identifies as Pax A920 or
        // Pax E; cash and the rest are still offered.
        if (!POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxE()) {
            launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), appSettings, isFavoris);
        }


        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), appSettings, isFavoris);
        }

        // Client credit is offered here without any withClients-style gate, but it defaults to
        // archived, so in filtered modes it appears only once enabled.
        launchStaticFilter(staticPM, MovementConstant.getCreditClient(context), appSettings, isFavoris);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), appSettings, isFavoris);
        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), appSettings, isFavoris);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), appSettings, isFavoris);
        }

        return staticPM;
    }

    /**
     * Hotel interfaces come first, then SumUp, cash, card, check, client means, asset, Amex,
     * Diners, transfer, country vouchers and the gift cheque. No database means are appended.
     * withClients and withHotels only gate their groups; the two other flags go to the filter.
     */
    public static ArrayList<PaymentMean> getStatic(Context context, boolean withClients, boolean appSettings, boolean isFavoris, boolean withHotels){
        ArrayList<PaymentMean> staticPM = new ArrayList<>();

        if(withHotels) {
            // Each hotel mean also needs its own merchant option, so with withHotels true but
            // neither option set, nothing is added here.
            if(MerchantAccount.Companion.getInstance().hasThaisOption()){
                launchStaticFilter(staticPM, MovementConstant.getHotelThais(context), appSettings, isFavoris);
            }
            if(MerchantAccount.Companion.getInstance().hasGehoOption()){
                launchStaticFilter(staticPM, MovementConstant.getHotelGeho(context), appSettings, isFavoris);
            }
        }

        // SUM_UP_GESTION defaults to false, so SumUp is absent until that preference is saved as
        // true.
        if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)){
            launchStaticFilter(staticPM, MovementConstant.getSumUp(context), appSettings, isFavoris);
        }

        launchStaticFilter(staticPM, MovementConstant.getCash(context), appSettings, isFavoris);
        launchStaticFilter(staticPM, MovementConstant.getCreditCard(context), appSettings, isFavoris);
        if(Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getCheck(context), appSettings, isFavoris);
        }

        if(withClients) {
            launchStaticFilter(staticPM, MovementConstant.getClientAccount(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getCreditClient(context), appSettings, isFavoris);
        }

        // This guard drops the asset in favorites mode even when its favorite flag is saved as
        // true, and always drops it in Switzerland.
        if(!isFavoris && Country.Companion.isSuisse() == false) {
            launchStaticFilter(staticPM, MovementConstant.getAsset(context), appSettings, isFavoris);
        }

        launchStaticFilter(staticPM, MovementConstant.getAmericanExpress(context), appSettings, isFavoris);
        launchStaticFilter(staticPM, MovementConstant.getDinersClub(context), appSettings, isFavoris);
        launchStaticFilter(staticPM, MovementConstant.getTransfer(context), appSettings, isFavoris);
        if(Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(staticPM, MovementConstant.getTicketRestaurant(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeDejeuner(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeVacances(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeTable(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getPassRestaurant(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getChequeInterflora(context), appSettings, isFavoris);
            launchStaticFilter(staticPM, MovementConstant.getCarteRestaurant(context), appSettings, isFavoris);
        }else if(Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(staticPM, MovementConstant.getCarteDejeunerCaledonien(context), appSettings, isFavoris);
        }

        // The gift cheque is added last. Its favorite is forced false, so with appSettings and
        // isFavoris both true it never passes the filter.
        launchStaticFilter(staticPM, MovementConstant.getChequeCadeau(context), appSettings, isFavoris);

        return staticPM;
    }

    /**
     * Maps a stored id back to a freshly built mean with current preferences and localized name.
     * Ids without a branch here, such as the cash recycler, Normera, the hotel interfaces, over
     * payment and location payment, fall through to the bare fallback below.
     */
    public static PaymentMean getStaticPaymentMean(Context mContext, long paymentId) {
        // Ids are compared one branch at a time. Because all constants are distinct, the branch
        // order does not change which factory runs, and each call rebuilds the mean with the
        // current preferences.
        if(paymentId == MovementConstant.CONSTANT_CASH){
            return MovementConstant.getCash(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CREDIT_CARD){
            return MovementConstant.getCreditCard(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHECK){
            return MovementConstant.getCheck(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_TICKET_RESTAURANT){
            return MovementConstant.getTicketRestaurant(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHEQUE_CADEAU){
            return MovementConstant.getChequeCadeau(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CARTE_RESTAURANT){
            return MovementConstant.getCarteRestaurant(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHEQUE_DEJEUNER){
            return MovementConstant.getChequeDejeuner(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHEQUE_TABLE){
            return MovementConstant.getChequeTable(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHEQUE_VACANCES){
            return MovementConstant.getChequeVacances(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CHEQUE_INTERFLORA){
            return MovementConstant.getChequeInterflora(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_PASS_RESTAURANT){
            return MovementConstant.getPassRestaurant(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_MONEY){
            return MovementConstant.getMoney(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_ASSET){
            return MovementConstant.getAsset(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_ONLINE){
            return MovementConstant.getOnline(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_STRIPE){
            return MovementConstant.getStripe(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_PAYPAL){
            return MovementConstant.getPaypal(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_DEPOSIT){
            return MovementConstant.getDeposit(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CREDIT_CLIENT){
            return MovementConstant.getCreditClient(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
            return MovementConstant.getClientAccount(mContext);
        }else if(paymentId ==  MovementConstant.CONSTANT_TRANSFER){
            return MovementConstant.getTransfer(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_DINERS_CLUB){
            return MovementConstant.getDinersClub(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_AMERICAN_EXPRESS){
            return MovementConstant.getAmericanExpress(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_SUMUP){
            return MovementConstant.getSumUp(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CARTE_DEJEUNER_CALEDONIEN){
            return MovementConstant.getCarteDejeunerCaledonien(mContext);
        }else if(paymentId == MovementConstant.CONSTANT_CASHBACK){
            return MovementConstant.getCashback(mContext);
        }else{
            // The fallback mean carries only the given id and an empty string, with no name, icon,
            // type or flags. Any id without a branch above, including non-negative ones, ends
            // here.
            PaymentMean pm;
            pm = new PaymentMean(paymentId, "");
            return pm;
        }
    }

    /**
     * For each id in defaultJson, writes true under preference_name + "_" + id. For example,
     * "favorite_payment" with [-9, -18] writes favorite_payment_-9 and favorite_payment_-18, which
     * getCash and getCreditCard then read. The separator is added here, so preference_name should
     * not end with "_". Keys for ids not in the array keep their stored value, because nothing is
     * set to false.
     */
    public static void setPreferencesPM(Context context, String preference_name, JSONArray defaultJson) throws JSONException {
        Debug.d("setPreferencesPM", "setPreferencesPM "+preference_name+" / "+ defaultJson.toString());

        for(int i = 0; i< defaultJson.length(); i++){
            // getLong throws JSONException for an element that cannot be read as a number. Flags
            // already written for earlier elements stay written.
            long paymentId = defaultJson.getLong(i);
            LocalPreferenceManager.getInstance(context).putBoolean(preference_name+"_" + paymentId, true);
        }
    }
}
