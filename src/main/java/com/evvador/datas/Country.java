/*
 * Holds an immutable country record, as loaded by CountryHelper, plus static checks on the country
 * of the current point of sale. Each check reads MyApplication's point-of-sale infos on every
 * call, compares the country code with fixed ISO codes, and treats any exception, such as missing
 * infos, as no match. canInvoice and getFiscalTicketTerm build on isMaurice to switch behaviour
 * for that country.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.utility.MyApplication;

public class Country {

    private final int id;
    private final String name;
    private final String code;
    private final String phone_code;
    private final String flag;

    private static final String ISO_FRANCE = "FR";
    private static final String ISO_GUADELOUPE = "GP";
    private static final String ISO_GUYANE = "GF";
    private static final String ISO_MARTINIQUE = "MQ";
    private static final String ISO_REUNION = "RE";
    private static final String ISO_MAYOTTE = "YT";
    private static final String ISO_NOUVELLE_CALEDONIE = "NC";
    private static final String ISO_MAURICE = "MU";
    private static final String ISO_LUXEMBOURG = "LU";
    private static final String ISO_SUISSE = "CH";

    public Country(int id, String name, String code, String phone_code, String flag) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.phone_code = phone_code;
        this.flag = flag;
    }

    /**
     * Returns false rather than throwing when the point of sale, its country or its code is
     * unavailable.
     */
    public static boolean isNouvelleCaledonie(){
        try {
            return MyApplication.getPointOfSaleInfos().getCountry().getCode().equals(ISO_NOUVELLE_CALEDONIE);
        }
        catch (Exception e) { return false; }
    }

    public static boolean isMaurice(){
        try {
            return MyApplication.getPointOfSaleInfos().getCountry().getCode().equals(ISO_MAURICE);
        }
        catch (Exception e) { return false; }
    }

    public static boolean isLuxembourg(){
        try {
            return MyApplication.getPointOfSaleInfos().getCountry().getCode().equals(ISO_LUXEMBOURG);
        }
        catch (Exception e) { return false; }
    }

    public static boolean isSuisse(){
        try {
            return MyApplication.getPointOfSaleInfos().getCountry().getCode().equals(ISO_SUISSE);
        }
        catch (Exception e) { return false; }
    }

    /**
     * True for "FR" and the five other codes listed; any other code, or a failure while reading
     * it, gives false. For example, "RE" returns true and "NC" returns false.
     */
    public static boolean isFranceAndDomTom(){
        boolean result = false;

        try {
            String iso = MyApplication.getPointOfSaleInfos().getCountry().getCode();
            if(iso.equals(ISO_FRANCE)
                    || iso.equals(ISO_GUADELOUPE)
                    || iso.equals(ISO_MARTINIQUE)
                    || iso.equals(ISO_GUYANE)
                    || iso.equals(ISO_REUNION)
                    || iso.equals(ISO_MAYOTTE)
            ){
                result = true;
            }
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * False only when isMaurice holds; isMaurice already catches its own exceptions, so the outer
     * catch has nothing to handle.
     */
    public static boolean canInvoice(){
        boolean result = true;
        try {
            if(isMaurice()) result = false;
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Uses the app's ticket string resource except when isMaurice holds, where a fixed label is
     * returned; the context is needed only for the resource lookup.
     */
    public static String getFiscalTicketTerm(Context context){
        String term = context.getString(R.string.ticket);
        if(isMaurice()) term = "NUM VAT INVOICE";
        return term;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getFlag() {
        return flag;
    }
}
