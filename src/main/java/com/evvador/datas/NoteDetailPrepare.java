/*
 * Wraps an order detail sent to a preparation printer together with the send level, the print type
 * and whether it was already sent. The base level is copied from the order when the wrapper is
 * built.
 */
package com.evvador.datas;

import com.evvador.R;
import com.google.gson.annotations.Expose;

public class NoteDetailPrepare {

    private final static String TAG = "NoteDetailPrepare";

    public static int
            TYPE_RECLAM = 1,
            TYPE_INFORMATION = 0;

    @Expose
    private final OrderDetail order;
    @Expose
    private final boolean alreadySended;
    @Expose
    private final int sendingLevel, baseLevel;
    @Expose
    private final int printType;

    public NoteDetailPrepare(OrderDetail sendOrder, int level, int printType, boolean alreadySended){
        order = sendOrder;
        this.alreadySended = alreadySended;
        this.sendingLevel = level;
        // Copies the order's sent level at construction, so later changes to the order do not
        // change baseLevel.
        this.baseLevel = sendOrder.getSended();
        this.printType = printType;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public int getPrintType() {
        return printType;
    }

    public OrderDetail getOrder(){
        return this.order;
    }

    public boolean isAlreadySended() {
        return alreadySended;
    }

    public int getSendingText(){
        // Level 2 selects the reclam text; any other level, including 0 or 1, selects the
        // announcement text.
        if(this.sendingLevel == 2){
            // reclam sending
            return R.string.reclam;
        } else {
            return R.string.reclam_annonce;
        }
    }

}
