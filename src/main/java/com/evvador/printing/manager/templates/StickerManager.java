/*
 * Renders a delivery sticker from an order JSON and sends it to the label printer. print reads the
 * copy count from local preferences and draws one text line per ordered item. It then draws an
 * address block, the execution date and the reference, and prints all copies in one call.
 * Afterwards it reports the task as finished and disconnects, whatever the print call returned.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.norvazo.sdk.labelprint.LabelDesign;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerManager extends PrinterManager {
    public final static String TAG = "StickerManager";

    public StickerManager(Context ctx, PrintingTask task){
        super(ctx, task);
    }

    public void print(JSONObject json) throws JSONException {
        int printCount = 2;

        try {
            // The count is stored as a string; a non-numeric value is logged and the default of 2
            // copies is kept.
            printCount = Integer.valueOf(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PREFERENCE_NB_PRINT_STICKER, "2"));
        }  catch ( NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException " + e.getMessage());
        }

        LabelDesign objLabelDesign = new LabelDesign();

        // y is the vertical position of the next line and only grows. With two details, the items
        // land at y=30 and 45, the address block at 70, 85, 105 and 120, and the date at 140.
        int y = 20;

        // We print all details
        JSONArray details = json.getJSONArray("details");
        for (int i =0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            y += 10;
            objLabelDesign.drawTextPtrFont(detail.getInt("quantity") + " " +detail.getString("product_name"),0,9,1,1,1,4,20,y);
            y += 5;
        }

        // We print all contract informations
        if (json.has("shipping_address") && !json.isNull("shipping_address") && !json.getString("shipping_address").isEmpty()) {
            y += 20;
            objLabelDesign.drawTextPtrFont(json.getString("shipping_postal") + ", " + json.getString("shipping_city"),0,9,1,1,1,4,20,y);
            y += 15;
            objLabelDesign.drawTextPtrFont(json.getString("shipping_address"),0,9,1,1,1,4,20,y);
            y += 20;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_phones"),0,10,1,1,1,4,20,y);
            y += 15;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_name"),0,10,1,1,1,4,20,y);
        }else {
            y += 20;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_postal") + ", " + json.getString("client_receiver_city"),0,9,1,1,1,4,20,y);
            y += 15;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_address"),0,9,1,1,1,4,20,y);
            y += 20;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_phones"),0,10,1,1,1,4,20,y);
            y += 15;
            objLabelDesign.drawTextPtrFont(json.getString("client_receiver_name"),0,10,1,1,1,4,20,y);
        }

        y += 20;
        // An empty n_time_slot falls back to hour_execution_text; the reference line below is
        // drawn 20 lower without moving y.
        objLabelDesign.drawTextPtrFont(json.getString("date_execution_text") +", " + ((json.getString("n_time_slot").isEmpty())? json.getString("hour_execution_text") : json.getString("n_time_slot")),0,10,1,1,1,4,20,y);
        objLabelDesign.drawTextPtrFont(json.getString("reference") +" / " + json.getString("n_sale_method"),0,9,1,1,1,4,20,y+20);

        int ret = this.printer.labelPrinter.print(objLabelDesign, printCount);
        // A non-zero result is only logged; the end-of-task and disconnect steps still run.
        if (ret!=0) {
            // ERROR
            Debug.e(TAG, "Print Error :"+ret);
        }

        printingTask.getPrinter().onEndPrintingTask(printingTask);
        this.printer.disconnect(printingTask, false);
    }

}
