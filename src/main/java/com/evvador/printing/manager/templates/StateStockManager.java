/*
 * Prints a stock listing from a JSON array: the header, a centred title and the current time, then
 * one bold left-aligned line per entry built from its n_product and stock fields, followed by six
 * line feeds and a cut. An entry missing either field throws JSONException, which is caught per
 * entry, so that entry is skipped and the rest still print.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateStockManager extends PrinterManager {


    public static final String TAG = "StateStockManager";

    public StateStockManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.e(TAG, "StateStockManager is called");
        // INITIALISATION DE L'IMPRIMANTE
        printer.init();
    }

    public void print(JSONArray array) {
        // TITLE
        header(null);
        mediumSize();
        alignCenter();
        text(ctx.getString(R.string.state_stock));
        lineFeed();
        text(Tools.now());
        lineFeed();
        horizontalLine();

        for(int i=0; i<array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                String name = jsonObject.getString("n_product");
                String stock = jsonObject.getString("stock");

                alignLeft();
                boldOn();
                // The name gets the printer width minus the stock length, and the stock is
                // appended after it; a longer name is cut one character shorter. With width 32 and
                // stock "12", 30 columns remain, so a 35-character name is cut to 29 characters
                // and passed to Tools.padRight with 30 before "12".
                text(Tools.padRight(
                        name.length() > printer.device.getWidth()-stock.length() ?
                                name.substring(0, printer.device.getWidth()-stock.length()-1) :
                                name, printer.device.getWidth()-stock.length())+stock);
                lineFeed();
                boldOff();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }
}
