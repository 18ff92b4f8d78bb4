/*
 * Holds a receipt for an amount out of a ticket's total: the number of people, the amount, a
 * label, and a copy of the ticket's taxes scaled to that amount. The creation date is captured
 * once at construction. The number, the ticket and the three signatures can be set afterwards.
 * Fields marked @Expose are written by Gson under the short names a to f.
 */
package com.evvador.printing.model;

import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Justificatif {

    public static final String TAG = "Justificatif";
    @Expose
    @SerializedName("a")
    private final int people;
    @Expose
    @SerializedName("b")
    private final float amount;
    @Expose
    @SerializedName("c")
    private final String libelle;
    @Expose
    @SerializedName("d")
    private int number;
    private NoteTicket ticket;
    @Expose
    @SerializedName("e")
    private final  ArrayList<NoteTaxe> taxes;
    @Expose
    @SerializedName("f")
    private final String date;

    private String lastSignature = "";
    private String reportSignature = "";
    private String signature = "";

    public String getDate() {
        return date;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTicket(NoteTicket ticket) {
        this.ticket = ticket;
    }

    public ArrayList<NoteTaxe> getTaxes() {
        return taxes;
    }

    public NoteTicket getTicket() {
        return ticket;
    }

    public Justificatif(NoteTicket ticket, int people, float amount, String libelle) {
        this.ticket = ticket;
        this.people = people;
        this.amount = amount;
        this.libelle = libelle;
        date = Tools.now();

        taxes = new ArrayList<>();
        // Taxes are cloned before being scaled; a tax whose clone fails is logged and left out of
        // the list.
        for (NoteTaxe taxe: ticket.getTaxes()) {
            try {
                taxes.add(taxe.clone());
            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
            }
        }

        // Each total is divided by ticket TTC / amount and rounded to 2 decimals. For a ticket of
        // 100 and an amount of 25 the rate is 4, so a tax TTC of 60 becomes 15.00.
        float rate = ticket.getTotalTTC() / amount;
        for (NoteTaxe taxe: taxes) {
            taxe.setTotalHT(Tools.round(taxe.getTotalHT() / rate, 2));
            taxe.setTotalTTC(Tools.round(taxe.getTotalTTC() / rate, 2));
            taxe.setTotalTVA(Tools.round(taxe.getTotalTVA() / rate, 2));
            taxe.setTotalDiscount(Tools.round(taxe.getTotalDiscount() / rate, 2));
        }
    }

    public int getPeople() {
        return people;
    }

    public float getAmount() {
        return amount;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLastSignature(String lastSignature) {
        this.lastSignature = lastSignature;
    }

    public String getLastSignature() {
        return lastSignature;
    }

    public void setReportSignature(String reportSignature) {
        this.reportSignature = reportSignature;
    }

    public String getReportSignature() {
        return reportSignature;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
