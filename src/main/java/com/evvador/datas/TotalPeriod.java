/*
 * Holds the totals of one daily, monthly or yearly period: a ticket count, totals with and without
 * tax, an absolute total and a list of per-rate tax lines. fromArray folds a list of periods into
 * a new one by summing counts and totals and merging tax lines that share a rate. getParameters
 * then packs the period into ContentValues for an add request, with the taxes flattened to text by
 * getTaxesString. Archive id, date period, signatures and cumulative totals are not set by the
 * constructor but through setters afterwards.
 */
package com.evvador.datas;

import android.content.ContentValues;
import android.content.Context;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TotalPeriod {
    public static final int TYPE_DAILY = 1;
    public static final int TYPE_MONTHLY = 2;
    public static final int TYPE_YEARLY = 3;

    /**
     * fromArray gives this id to the periods it builds, until a real id is set with setId.
     */
    public static final int ID_UNKNOW = -99;

    private final int count;
    private final float totalTTC;
    private final float totalHT;
    private final float totalAbsolute;

    private final int codeEvent;
    private final String period; // return code like this : D-1 or M-6 or Y-2022
    private final Calendar calendar;
    private ArrayList<NoteTaxe> taxes = new ArrayList<>();
    private long id, idArchive;
    private String datePeriod;

    public static final String DAY = "D-";
    public static final String MONTH = "M-";
    public static final String YEAR = "Y-";

    private double cumulTotal;
    private double cumulTotalPerpetual;


    /**
     * Both formatters are static, so every instance shares them; dateFormat shapes the value that
     * getDate returns and getParameters sends.
     */
    public static DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()),
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String signature;
    private String firstSignature;
    private String lastSignature;

    public double getCumulTotal() {
        return cumulTotal;
    }

    public void setCumulTotal(double cumulTotal) {
        this.cumulTotal = cumulTotal;
    }

    public double getCumulTotalPerpetual() {
        return cumulTotalPerpetual;
    }

    public void setCumulTotalPerpetual(double cumulTotalPerpetual) {
        this.cumulTotalPerpetual = cumulTotalPerpetual;
    }

    public long getIdArchive() {
        return idArchive;
    }

    public void setIdArchive(long idArchive) {
        this.idArchive = idArchive;
    }

    public String getDatePeriod() {
        return datePeriod;
    }

    public void setDatePeriod(String datePeriod) {
        this.datePeriod = datePeriod;
    }

    public long getId() {
        return id;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getLastSignature() {
        return lastSignature;
    }

    public void setLastSignature(String lastSignature) {
        this.lastSignature = lastSignature;
    }

    /**
     * An empty list gives a zero count, zero totals and no tax lines. For example, two periods
     * whose lines at the same percent have totalHT 10 and 5 end up as one line with totalHT 15. A
     * rate seen only once keeps its single copied line.
     */
    public static TotalPeriod fromArray(ArrayList<TotalPeriod> totalPeriodArrayList, Calendar calendar, String period, int codeEvent) {
        // Calcul des valeurs
        int count = 0;
        float totalTTC=0, totalHT=0, totalAbsolute=0;
        ArrayList<NoteTaxe> taxes = new ArrayList<>();

        for(TotalPeriod totalPeriod : totalPeriodArrayList) {
            count += totalPeriod.getCount();
            totalTTC += totalPeriod.getTotalTTC();
            totalHT += totalPeriod.getTotalHT();
            totalAbsolute += totalPeriod.getTotalAbsolute();

            for(NoteTaxe noteTaxe : totalPeriod.getTaxes()) {
                boolean isTaxeFound = false;
                for(NoteTaxe noteTaxeComparaison : taxes) {
                    // Rates are matched on percent alone with ==. Two rates with different names
                    // but the same percent are therefore merged, and the merged line keeps the
                    // name of the first one seen.
                    if(noteTaxeComparaison.getTvaRate().getPercent() == noteTaxe.getTvaRate().getPercent()) {
                        noteTaxeComparaison.setTotalHT(noteTaxeComparaison.getTotalHT()+noteTaxe.getTotalHT());
                        noteTaxeComparaison.setTotalTVA(noteTaxeComparaison.getTotalTVA()+noteTaxe.getTotalTVA());
                        noteTaxeComparaison.setTotalTTC(noteTaxeComparaison.getTotalTTC()+noteTaxe.getTotalTTC());
                        noteTaxeComparaison.setTotalDiscount(noteTaxeComparaison.getTotalDiscount()+noteTaxe.getTotalDiscount());
                        isTaxeFound = true;
                        break;
                    }
                }

                // The first NoteTaxe seen for a rate is copied, so the later sums for that rate are
                // written into the copy and not into the input period's own tax.
                if(!isTaxeFound) {
                    try {
                        taxes.add(noteTaxe.clone());
                    } catch (CloneNotSupportedException e) {
                        Debug.e("TotalPeriod", "CloneNotSupportedException " + e.getMessage());
                    }
                }
            }
        }

        return new TotalPeriod(ID_UNKNOW, codeEvent, calendar, period, count, totalTTC, totalHT, totalAbsolute, taxes);
    }

    /**
     * idArchive starts at -1 and datePeriod at null. The taxes list is kept as the same reference,
     * so later changes the caller makes to it show up here.
     */
    public TotalPeriod(long id, int codeEvent, Calendar calendar, String period, int count, float totalTTC, float totalHT, float totalAbsolute, ArrayList<NoteTaxe> taxes) {
        this.id = id;
        idArchive = -1;
        this.codeEvent = codeEvent;
        this.period = period;
        this.calendar = calendar;
        this.count = count;
        this.totalTTC = totalTTC;
        this.totalHT = totalHT;
        this.totalAbsolute = totalAbsolute;
        this.taxes = taxes;
        datePeriod = null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCodeEvent() {
        return codeEvent;
    }

    public ContentValues getParameters(Context context) {
        ContentValues params = new ContentValues();
        params.put("action", "add");
        params.put("type", "total_period");
        params.put("LOGIN", MyApplication.getInstance().getLogin());
        // The device number comes from the local preferences under the prefix key, or is 1 when
        // the key is absent.
        params.put("device", String.valueOf(LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1)));

        params.put("id", id);
        params.put("period", period);
        params.put("date", getDate());
        params.put("count", count);
        params.put("total", totalTTC);
        params.put("total_ht", totalHT);
        // total_perpetual carries totalAbsolute, and taxes carries the text built by
        // getTaxesString.
        params.put("total_perpetual", totalAbsolute);
        params.put("taxes", getTaxesString());

        return params;
    }

    public String getFirstSignature() {
        return firstSignature;
    }

    public void setFirstSignature(String firstSignature) {
        this.firstSignature = firstSignature;
    }

    public int getCount() {
        return count;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPeriod() {
        return period;
    }

    public String getDate() {
        return dateFormat.format(calendar.getTime());
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public float getTotalAbsolute() {
        return totalAbsolute;
    }

    public ArrayList<NoteTaxe> getTaxes() {
        return taxes;
    }

    public String getTaxesString() {
        return Tools.implode(";", getTaxesArrayString());
    }

    /**
     * Each line becomes name,percent,HT,TVA,TTC,discount, with the four amounts passed through
     * Tools.round to 2 places. getTaxesString then joins the lines with semicolons.
     */
    private ArrayList<String> getTaxesArrayString() {
        ArrayList<String> taxes = new ArrayList<>();

        for(NoteTaxe ntv : this.taxes) {
            taxes.add(
                    ntv.getTvaRate().getName()+","+
                            ntv.getTvaRate().getPercent()+","+
                            Tools.round(ntv.getTotalHT(),2)+","+
                            Tools.round(ntv.getTotalTVA(),2)+","+
                            Tools.round(ntv.getTotalTTC(),2)+","+
                            Tools.round(ntv.getTotalDiscount(),2));
        }
        return taxes;
    }
}
