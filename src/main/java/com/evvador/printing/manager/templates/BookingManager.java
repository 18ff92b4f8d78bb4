/*
 * Prints a bookings ticket: a centred title with the first booking's execution date and a rule,
 * then one block per booking, then blank lines and a cut. Each block shows hour and service,
 * client name and mobile, reference and level, people count and an optional comment. The people
 * label comes from a single info-note lookup keyed by the merchant's people attribute. A private
 * recursive helper prints nested JSON items with growing indentation.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingManager extends PrinterManager {

    public static final String TAG = "OrderManager";


    public BookingManager(Context context, PrintingTask task) {
        super(context, task);
        printer.init();
    }

    /**
     * The list needs at least one booking, because its first element supplies the date under the
     * title; bookings print in list order.
     */
    public void print(ArrayList<Booking> bookingList) throws JSONException {
        header(null);
        mediumSize();
        alignCenter();

        text(ctx.getString(R.string.bookings));
        lineFeed();
        text(bookingList.get(0).getDateExecution());
        lineFeed();
        horizontalLine();
        lineFeed();

        // Looked up once before the loop; its name follows every booking's people count.
        InfoNote peopleInfo = MyApplication.getInstance().getDatabase().infoNoteHelper
                .getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute());

        standardSize();
        alignLeft();
        for(Booking b : bookingList) {
            mediumSize();
            // Bold is switched off only after the client line, so both the hour/service line and
            // the client line print bold.
            boldOn();
            text(b.getHourExecutionText() + " - " + b.getServiceName());
            lineFeed();

            standardSize();
            text(b.getClient().getFullName() + " - " + b.getClient().getMobile());
            boldOff();
            lineFeed();
            text(b.getReference() + " - " + b.getBookingLevel().getName());
            lineFeed();

            text(b.getN_people()+ " " + peopleInfo.getName());
            lineFeed();

            if(!b.getComment().isEmpty()) {
                text(b.getComment());
                lineFeed();
            }
            lineFeed();
        }

        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }


    /**
     * Prints each item of a, then recurses into its details array with blank extended by two
     * spaces, so nesting depth shows as indentation; recursion stops at items whose details array
     * is empty.
     */
    private void detail(JSONArray a, String blank) throws JSONException {

        for (int i = 0; i < a.length(); i++) {

            mediumSize();

            JSONObject obj = a.getJSONObject(i);

            // A quantity_decimal of 0.5 prints "0.5 name" as given; a value equal to 1 prints the
            // integer quantity field instead.
            if(Float.valueOf(obj.getString("quantity_decimal")) != 1) {
                text(blank + obj.getString("quantity_decimal") + " " + obj.getString("name"));
            } else {
                text(blank +  obj.getInt("quantity") + " " + obj.getString("name"));
            }

            lineFeed();
            standardSize();

            if(!obj.getString("comment").isEmpty()) {
                text(blank + "     " + obj.getString("comment"));
                lineFeed();
            }

            detail(obj.getJSONArray("details"), blank  + "  ");


        }
    }



}
