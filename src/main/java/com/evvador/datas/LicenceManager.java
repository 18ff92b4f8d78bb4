/*
 * Maps the merchant account's licence level to feature limits and feature flags through static
 * methods. Each call reads the level again from the MerchantAccount singleton, so a change of
 * licence takes effect on the next call with no cached state. Checks come in two kinds.
 * Premium-only features need the level to equal "premium". The other features are open to anything
 * but "basic", which includes standard and any unknown level.
 */
package com.evvador.datas;

import android.app.Activity;
import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.branono.devicerecognizer.POSDevices;

public class LicenceManager {

    public static final String LICENCE_BASIC = "basic";
    public static final String LICENCE_STANDARD = "standard";
    public static final String LICENCE_PREMIUM = "premium";


    /**
     * A null licence level makes the switch statements and equals calls below throw
     * NullPointerException.
     */
    private static String getCurrentLicence() {
        MerchantAccount merchantAccount = MerchantAccount.Companion.getInstance();
        return merchantAccount.getLicence().getLevel();
    }

    public static int MAX_TICKETS_TRIAL = 50;

    /**
     * Premium and any level other than basic or standard get 10000.
     */
    public static int getTicketsMax(Context context) {
        switch (getCurrentLicence()) {
            case LICENCE_BASIC:
                return 200;
            case LICENCE_STANDARD:
                return 500;
        }
        return 10000;
    }

    /**
     * Premium gets 8 printers when Tools.hasEnoughRAM(context, 2.5F) holds, otherwise 5. An
     * unknown level gets 0, so no printer is allowed.
     */
    public static int getPrintersMax(Context context) {
        switch (getCurrentLicence()) {
            case LICENCE_PREMIUM:
                return Tools.hasEnoughRAM(context, 2.5F) ? 8 : 5;
            case LICENCE_BASIC:
                return 1;
            case LICENCE_STANDARD:
                return 2;
        }
        return 0;
    }

    public static boolean hasAssetManagement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasAdvancePaymentManagement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasCreditManagement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasNotePictureMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasJoinNoteMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasMultiposManagment(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasPricePeriodMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasTicketNoPriceMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasRoomPlanMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }

    public static boolean hasStockMangement(Context context) {
        return getCurrentLicence().equals(LICENCE_PREMIUM);
    }


    /**
     * This is a negated test, so standard, premium and any unrecognized level all pass.
     */
    public static boolean hasKitchenLevelManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasBackOfficeManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasCashFlowManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasPrepareManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasIngenicoManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasSumUpManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasStatisticAccess(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasMailTicketsAccess(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    public static boolean hasSplitNoteManagement(Context context) {
        return !getCurrentLicence().equals(LICENCE_BASIC);
    }

    /**
     * Reads the integer resource id_version. Value 5 enables the mode unconditionally. Value 2
     * enables it only for agency id 178, and only when POSDevices reports one of the two device
     * models checked here. Every other case returns false.
     */
    public static boolean enableFreeMode(Activity context) {
        int type = context.getResources().getInteger(R.integer.id_version);
        if(type == 5) return true;
        if(type == 2) {
            MerchantAccount merchantAccount = MerchantAccount.Companion.getInstance();
            if(merchantAccount.getIdAgency() == 178){
                boolean isPax = (POSDevices.INSTANCE.isPaxA920() || POSDevices.INSTANCE.isPaxA50());
                return isPax;
            }
        }
        return false;
    }
}
