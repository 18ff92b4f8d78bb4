/*
 * Holds one ticket's total together with the cumulative totals up to it, its document number and
 * its per-rate tax lines. Signature strings are set after construction through setters.
 * getTaxesString flattens the tax lines to text, and getDate formats the ticket time with the
 * shared dateFormat.
 */
package com.evvador.datas;

import com.evvador.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TotalTicket {

    public static final int ID_UNKNOW = -99;
    private Calendar calendar;
    private String nDocument;
    private long idTicket;
    private long id;
    private ArrayList<NoteTaxe> taxes = new ArrayList<NoteTaxe>();
    /**
     * cumulTotal and cumulTotalPerpetual are floats here, while TotalPeriod holds them as doubles.
     */
    private float total, cumulTotal, cumulTotalPerpetual;


    /**
     * Static, so every instance shares the same two formatters.
     */
    public static DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()),
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String signature;
    private String firstSignature;
    private String lastSignature;

    /**
     * The taxes list is stored as the same reference the caller passed, not a copy.
     */
    public TotalTicket(long id, long idTicket, String nDocument, Calendar calendar, float total, float cumulTotal, float cumulTotalPerpetual, ArrayList<NoteTaxe> taxes) {
        this.id = id;
        this.idTicket = idTicket;
        this.nDocument = nDocument;
        this.calendar = calendar;
        this.total = total;
        this.cumulTotal = cumulTotal;
        this.cumulTotalPerpetual = cumulTotalPerpetual;
        this.taxes = taxes;
    }

    public void setCumulTotal(float cumulTotal) {
        this.cumulTotal = cumulTotal;
    }

    public float getCumulTotal() {
        return cumulTotal;
    }

    public float getCumulTotalPerpetual() {
        return cumulTotalPerpetual;
    }

    public void setCumulTotalPerpetual(float cumulTotalPerpetual) {
        this.cumulTotalPerpetual = cumulTotalPerpetual;
    }

    public String getnDocument() {
        return nDocument;
    }

    public long getIdTicket() {
        return idTicket;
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

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstSignature() {
        return firstSignature;
    }

    public void setFirstSignature(String firstSignature) {
        this.firstSignature = firstSignature;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns the calendar time as yyyy-MM-dd HH:mm:ss, formatted with the default locale.
     */
    public String getDate() {
        return dateFormat.format(calendar.getTime());
    }

    public float getTotal() {
        return total;
    }

    public ArrayList<NoteTaxe> getTaxes() {
        return taxes;
    }

    public String getTaxesString() {
        return Tools.implode(";", getTaxesArrayString());
    }

    /**
     * Each line is name,percent,HT,TVA,TTC,discount, with the amounts written exactly as held,
     * whereas TotalPeriod rounds them to 2 places. getTaxesString joins the lines with semicolons.
     */
    private ArrayList<String> getTaxesArrayString() {
        ArrayList<String> taxes = new ArrayList<>();

        for(NoteTaxe ntv : this.taxes) {
            taxes.add(
                    ntv.getTvaRate().getName()+","+
                            ntv.getTvaRate().getPercent()+","+
                            ntv.getTotalHT()+","+
                            ntv.getTotalTVA()+","+
                            ntv.getTotalTTC()+","+
                            ntv.getTotalDiscount());
        }
        return taxes;
    }
}
