/*
 * Records one send to a kitchen printer: the printer identifier and name, the Prepare payload and
 * a date string. All of these are fixed at construction and exposed to Gson. toStringDetails turns
 * the payload into readable lines.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.printing.model.Prepare;
import com.evvador.tools.Tools;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class KitchenHistory {

    @Expose
    private final long id;
    @Expose
    private final String printer;
    @Expose
    private final String printerName;
    @Expose
    private final Prepare prepare;
    @Expose
    private final String date;

    public KitchenHistory(long id, String printer, String printerName, Prepare prepare, String date) {
        this.id = id;
        this.printer = printer;
        this.printerName = printerName;
        this.prepare = prepare;
        this.date = date;
    }

    public Prepare getPrepare() {
        return prepare;
    }

    public long getId() {
        return id;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getPrinter() {
        return printer;
    }

    public String getDate() {
        return date;
    }

    /**
     * Preparations are split by their order's claimed flag into claims and announces, and
     * cancellations form a third group. Each non-empty group becomes one line: a localized label
     * followed by the short names joined by ", ". The lines are then joined with newlines. For
     * example, A claimed, B not claimed and C cancelled give three lines in that fixed order. A
     * null prepare makes this throw.
     */
    public String toStringDetails(Context context) {
        ArrayList<String> claims = new ArrayList<>();
        ArrayList<String> announces = new ArrayList<>();
        for(NoteDetailPrepare o : this.prepare.getPreparations()) {
            if(o.getOrder().isClaimed()) {
                claims.add(o.getOrder().getShortName());
            } else {
                announces.add(o.getOrder().getShortName());
            }
        }
        ArrayList<String> cancels = new ArrayList<>();
        for(NoteDetailPrepare o : this.prepare.getCancellations()) {
            cancels.add(o.getOrder().getShortName());
        }
        ArrayList<String> out = new ArrayList<>();
        if(!claims.isEmpty()) {
            out.add(context.getString(R.string.reclam)+" "+Tools.implode(", ", claims));
        }
        if(!announces.isEmpty()) {
            out.add(context.getString(R.string.reclam_annonce)+" "+Tools.implode(", ", announces));
        }
        if(!cancels.isEmpty()) {
            out.add(context.getString(R.string.cancel_1)+" "+Tools.implode(", ", cancels));
        }
        return Tools.implode("\n", out);
    }

}
