/*
 * Carries one preparation print job: the ticket, the target printer's name, a message, rubric ids,
 * the lists of preparation and cancellation details, and the order details to mark as sent. The
 * constructor starts with an empty message and empty lists, which callers fill through the
 * returned list references.
 */
package com.evvador.printing.model;

import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to set print data
 */
public class Prepare {
    @Expose
    private final NoteTicket ticket;
    /**
     * rubrics is not set by the constructor and stays null until assigned.
     */
    @Expose
    public ArrayList<Long> rubrics;
    @Expose
    private String message;
    @Expose
    private ArrayList<OrderDetail> toFlagSended;
    @Expose
    private final String printerName;
    @Expose
    private final boolean isReclamLight;

    @Expose
    private final List<NoteDetailPrepare> getPreparations;
    @Expose
    private final List<NoteDetailPrepare> getCancellations;

    public Prepare(NoteTicket ticket, String printerName, boolean isReclamLight) {
        this.ticket = ticket;
        this.message = "";
        this.printerName = printerName;
        this.isReclamLight = isReclamLight;

        getPreparations = new ArrayList<>();
        getCancellations = new ArrayList<>();
        toFlagSended = new ArrayList<>();
    }

    public boolean isReclamLight() {
        return isReclamLight;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<OrderDetail> getSended() {
        return toFlagSended;
    }

    /**
     * Replaces the list object itself rather than copying its contents.
     */
    public void setSended(ArrayList<OrderDetail> sended) {
        this.toFlagSended = sended;
    }

    public String getPrinterName() {
        return printerName;
    }

    public NoteTicket getTicket() {
        return ticket;
    }

    /**
     * Scans the preparations and stops at the first one whose print type is TYPE_RECLAM; an empty
     * list yields false.
     */
    public boolean hasPreparationsToReclam() {
        for (NoteDetailPrepare preparation: getPreparations) {
            if (preparation.getPrintType() == NoteDetailPrepare.TYPE_RECLAM) {
                return true;
            }
        }
        return false;
    }

    public List<NoteDetailPrepare> getPreparations() {
        return getPreparations;
    }

    public List<NoteDetailPrepare> getCancellations() {
        return getCancellations;
    }
}
