/*
 * Builds one tax summary line per tax rate for a ticket and serialises it. process walks the
 * ticket's details, and each detail's attributes recursively, running a TaxCalculator on each
 * detail to split its price into up to two tax parts. add then merges each non-zero part into the
 * entry with the same percent, or appends a new numbered entry. Gson serialises the fields under
 * one-letter names, while toJSON and writeJSON build two differently keyed JSON shapes.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.tools.TaxCalculator;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteTaxe implements Cloneable {

    private static final String TAG = "NoteTaxe";

    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private int line;
    @Expose
    @SerializedName("d")
    private String code;
    @Expose
    @SerializedName("c")
    private String document;
    @Expose
    @SerializedName("e")
    private Tax tvaRate;
    @Expose
    @SerializedName("f")
    private float totalHT;
    @Expose
    @SerializedName("g")
    private float totalTVA;
    @Expose
    @SerializedName("h")
    private float totalTTC;
    @Expose
    @SerializedName("i")
    private float totalDiscount;

    /**
     * Used as the id of entries built by add and as the tax id in the String[] constructor.
     */
    public static final long UNDEFINED = -99;

    public NoteTaxe(long id, int line, String document, String code, Tax tvaRate, float totalHT, float totalTVA, float totalTTC, float totalDiscount){
        this.id = id;
        this.line = line;
        this.code = code;
        this.document = document;
        this.tvaRate = tvaRate;
        // Each total is rounded to two decimals here; the setters store values unrounded, so add
        // rounds before calling them.
        this.totalHT = Tools.round(totalHT, 2);
        this.totalTVA = Tools.round(totalTVA, 2);
        this.totalTTC = Tools.round(totalTTC, 2);
        this.totalDiscount = Tools.round(totalDiscount, 2);
    }

    /**
     * Reads, in order, the tax name, percent, HT, TVA, TTC and discount from indexes 0 to 5. A
     * shorter array throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
     * NumberFormatException.
     */
    public NoteTaxe(String[] dataTax){
        this(0, 0, "", "", new Tax(UNDEFINED, String.valueOf(dataTax[0]), Float.valueOf(dataTax[1])), Float.valueOf(dataTax[2]), Float.valueOf(dataTax[3]), Float.valueOf(dataTax[4]), Float.valueOf(dataTax[5]));
    }

    @Override
    public NoteTaxe clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same Tax instance.
        return (NoteTaxe) super.clone();
    }

    public String getCode() {
        return this.code;
    }

    public long getId() {
        return this.id;
    }

    public void setLine(int line){
        this.line = line;
    }

    public int getLine(){
        return this.line;
    }

    public String getDocument() {
        return this.document;
    }

    public Tax getTvaRate() {
        return this.tvaRate;
    }

    public float getTotalHT() {
        return this.totalHT;
    }

    public float getTotalTVA() {
        return this.totalTVA;
    }

    public float getTotalTTC() {
        return this.totalTTC;
    }

    public float getTotalDiscount() {
        return this.totalDiscount;
    }

    public void setTotalHT(float value){
        this.totalHT = value;
    }

    public void setTotalTVA(float value){
        this.totalTVA = value;
    }

    public void setTotalTTC(float value){
        this.totalTTC = value;
    }

    public void setTotalDiscount(float value){
        this.totalDiscount = value;
    }

    public JSONObject toJSON(){
        JSONObject data = new JSONObject();
        try {
            data.put("n_line", this.line);
            data.put("tax", this.tvaRate.toJSON());
            data.put("total_ttc", this.totalTTC);
            data.put("total_ht", this.totalHT);
            // The tax amount goes under "total_tax" here but under "total_tva" in writeJSON.
            data.put("total_tax", this.totalTVA);
            data.put("total_discount", this.totalDiscount);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        return data;
    }

    public JSONObject writeJSON(){
        JSONObject data = new JSONObject();
        try {
            data.put("local_id", this.id);
            data.put("n_line", this.line);
            data.put("n_document", this.document);
            data.put("id_tva", tvaRate.getId());
            data.put("n_tva", tvaRate.getName());
            data.put("rate", tvaRate.getPercent());
            data.put("total_ht", totalHT);
            data.put("total_tva", this.totalTVA);
            data.put("total_ttc", this.totalTTC);
            data.put("total_discount", this.totalDiscount);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        return data;
    }

    @Override
    public String toString() {
        return this.line +" - "+ this.document +" / "+ this.tvaRate.getName() +" "+ this.tvaRate.getPercent() +" / HT "+ this.totalHT +" TVA "+ this.totalTVA +" TTC "+ this.totalTTC+" DISCOUNT "+ totalDiscount;
    }

    private static void add(Context context, NoteTicket note, ArrayList<NoteTaxe> notesTaxes, Tax tva, float totalTTC, float tax, float priceHT, float discount){
        boolean exist = false;
        for(NoteTaxe noteTaxe : notesTaxes){
            // Entries are matched by float percent equality, not by tax id, so two taxes with the
            // same percent merge into one entry. For example, an existing 10% entry with TTC 11.00
            // that receives TTC 5.50 becomes 16.50.
            if(noteTaxe.getTvaRate().getPercent() == tva.getPercent()){
                noteTaxe.setTotalTTC(Tools.round(noteTaxe.getTotalTTC()+totalTTC, 2));
                noteTaxe.setTotalTVA(Tools.round(noteTaxe.getTotalTVA()+tax, 2));
                noteTaxe.setTotalHT(Tools.round(noteTaxe.getTotalHT()+priceHT, 2));
                noteTaxe.setTotalDiscount(Tools.round(noteTaxe.getTotalDiscount()+discount, 2));
                exist = true;
                break;
            }
        }
        if(!exist){
            // The new line number is the list size plus one, so entries are numbered 1, 2, 3 in
            // the order their rates first appear.
            notesTaxes.add(new NoteTaxe(UNDEFINED, notesTaxes.size()+1, note.getIdentification(), "", tva, priceHT, tax, totalTTC, discount));
        }
    }

    private static void processD(Context context, ArrayList<NoteTaxe> notesTaxes, NoteTicket note, List<OrderDetail> orders){
        for(OrderDetail order : orders) {
            // A new calculator per detail takes the orderable's tax code, the undiscounted price,
            // the discount and the dynamic TTC total.
            TaxCalculator taxCalculator = new TaxCalculator(order.getOrderable().getTvaCode(), order.getPriceWithoutDiscount(), order.getDiscount(), order.getDynamicTotalTTC(false));
            taxCalculator.execute();

            // A part with zero TTC is skipped, so a single-rate code adds only one entry.
            if(taxCalculator.getPriceTTC_1() != 0) {
                add(context, note, notesTaxes, taxCalculator.getTvaCode().getTva1(), taxCalculator.getPriceTTC_1(), taxCalculator.getPriceTVA_1(), taxCalculator.getPriceHT_1(), taxCalculator.getPriceDiscount_1());
            }
            if(taxCalculator.getPriceTTC_2() != 0) {
                add(context, note, notesTaxes, taxCalculator.getTvaCode().getTva2(), taxCalculator.getPriceTTC_2(), taxCalculator.getPriceTVA_2(), taxCalculator.getPriceHT_2(), taxCalculator.getPriceDiscount_2());
            }

            // Recursing into attributes folds their taxes into the same list, under the same rate
            // matching.
            processD(context, notesTaxes, note, order.getAttributes());
        }
    }

    public static ArrayList<NoteTaxe> process(Context context, NoteTicket note){
        // Starts a fresh list on each call; a ticket with no details gives an empty list.
        ArrayList<NoteTaxe> notesTaxes = new ArrayList<>();
        processD(context, notesTaxes, note, note.getDetails());
        return notesTaxes;
    }

}
