/*
 * Holds a preparation-ticket layout parsed from JSON, along with text lines filled from an order
 * or a note ticket, and prints its header or footer sections through a PrinterManager. The
 * constructor or getDefault builds the fixed-role items and the header and footer lists. One of
 * the setDatas overloads should run before handle so that the line fields hold the current
 * ticket's values. handleSection matches each section item's type to one line field and lets that
 * item print it, while the getters expose the fixed-role items and paddings to callers.
 */
package com.evvador.printing.model;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepareTemplate
{
    public static final String TAG = "PrepareTemplate";
    private final Context ctx;
    /**
     * Fixed-role items read from required keys; if any of these objects is missing, the
     * constructor throws.
     */
    private final PrepareTemplateItem title;
    private final PrepareTemplateItem kitchenLevel;
    private final PrepareTemplateItem orderableInformation;
    private final PrepareTemplateItem orderableComment;
    private final PrepareTemplateItem orderable;
    private final PrepareTemplateItem orderableSended;
    private final PrepareTemplateItem orderableAttribute;
    private final PrepareTemplateItem orderableSuffix;
    /**
     * Top and bottom padding counts; they default to 5 and 3 when the keys are missing or not
     * integers.
     */
    private int paddingTop;
    private int paddingBottom;
    /**
     * Items printed in JSON order by handle for the HEADER and FOOTER sections.
     */
    private final ArrayList<PrepareTemplateItem> header;
    private final ArrayList<PrepareTemplateItem> footer;

    /**
     * Text for each item type, filled by setDatas and read by handleSection. An empty value makes
     * the matching item print nothing, not even its line feeds.
     */
    private String lineOperator = "";
    private String lineTable = "";
    private String linePeople = "";
    private String lineComment = "";
    private String lineDate = "";
    private String lineSaleMethod = "";
    private String lineClientName = "";
    private String lineClientAddress = "";
    private String lineClientPostal = "";
    private String lineClientPhones = "";
    private String lineOrderForWhen = "";
    /**
     * One printed line per entry, formatted as name : value; an attributes item prints each of
     * them in turn.
     */
    private ArrayList<String> lineAttributes;


    /**
     * Throws JSONException when any of the eight fixed-role objects is missing. Padding, header
     * and footer are optional, and their absence is only logged.
     */
    public PrepareTemplate(Context ctx, JSONObject template)
            throws JSONException {
        this.ctx = ctx;
        title = new PrepareTemplateItem(template.getJSONObject("title"));
        kitchenLevel = new PrepareTemplateItem(template.getJSONObject("kitchen_level"));
        orderableInformation = new PrepareTemplateItem(template.getJSONObject("orderable_information"));
        orderableComment = new PrepareTemplateItem(template.getJSONObject("orderable_comment"));
        orderable = new PrepareTemplateItem(template.getJSONObject("orderable"));
        orderableSended = new PrepareTemplateItem(template.getJSONObject("orderable_sended"));
        orderableAttribute = new PrepareTemplateItem(template.getJSONObject("orderable_attribute"));
        orderableSuffix = new PrepareTemplateItem(template.getJSONObject("orderable_suffix"));
        lineAttributes = new ArrayList<>();

        paddingTop = 5;
        // getInt fails when the key is missing or not numeric, which leaves the default in place.
        try {
            paddingTop = template.getInt("padding_top");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        paddingBottom = 3;
        try {
            paddingBottom = template.getInt("padding_bottom");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        header = new ArrayList<>();
        // A failing entry ends the loop, so items parsed before it stay in the list; a missing
        // header object leaves the list empty.
        try {
            for (int i = 0; i < template.getJSONObject("header").getJSONArray("list").length(); i++) {
                header.add(new PrepareTemplateItem(template.getJSONObject("header").getJSONArray("list").getJSONObject(i)));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        footer = new ArrayList<>();
        // Same rules as the header: a missing footer gives an empty list, and a bad entry keeps
        // only the items before it.
        try {
            for (int i = 0; i < template.getJSONObject("footer").getJSONArray("list").length(); i++) {
                footer.add(new PrepareTemplateItem(template.getJSONObject("footer").getJSONArray("list").getJSONObject(i)));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public enum PrepareTemplateSections
    {
        HEADER,
        FOOTER
    }

    /**
     * Reads the bundled default template from the assets into a string and parses it. Any failure,
     * from opening the asset to a missing required key, is logged and null is returned, so callers
     * need a null check.
     */
    public static PrepareTemplate getDefault(Context ctx) {
        try {
            InputStream inputStream = ctx.getAssets().open("prepare_config_default.json");
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            String str_result = output.toString();

            Debug.d(TAG, "file = " + str_result);

            JSONObject result = new JSONObject(str_result);
            return new PrepareTemplate(ctx, result);
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public PrepareTemplateItem getTitle() {
        return title;
    }

    public PrepareTemplateItem getKitchenLevel() {
        return kitchenLevel;
    }

    public PrepareTemplateItem getOrderable() {
        return orderable;
    }

    public PrepareTemplateItem getOrderableInformation() {
        return orderableInformation;
    }

    public PrepareTemplateItem getOrderableSended() {
        return orderableSended;
    }

    public PrepareTemplateItem getOrderableComment() {
        return orderableComment;
    }

    public PrepareTemplateItem getOrderableSuffix() {
        return orderableSuffix;
    }

    public PrepareTemplateItem getOrderableAttribute() {
        return orderableAttribute;
    }

    /**
     * Fills the line fields from an order. lineOperator and linePeople are not assigned here, so
     * they keep the values from any earlier setDatas call on this instance, or stay empty.
     */
    public void setDatas(Order order) {
        this.lineTable = ctx.getString(R.string.order) + " " + order.getReference();

        this.lineAttributes = new ArrayList<>();
        try {
            // Attributes whose value is blank after trimming, such as a value of only spaces, are
            // skipped. A missing array or a bad entry ends the loop, keeping the lines added
            // before it.
            JSONArray attributes = order.getJSONArray("attributes");
            for (int i = 0; i < attributes.length(); ++i) {
                String name = attributes.getJSONObject(i).getString("name");
                String value = attributes.getJSONObject(i).getString("value");
                if (!value.trim().isEmpty()) {
                    this.lineAttributes.add(name + " : " + value);
                }
            }
        } catch (JSONException ignored) {}

        this.lineDate = "";
        try {
            // Tools.now() is parsed with the yyyy-MM-dd HH:mm:ss pattern and re-formatted as
            // abbreviated weekday, day and month followed by hours and minutes, all in the default
            // locale. A parse failure leaves the date line empty.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(Tools.now());
            if(date!=null) {
                this.lineDate = new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(date) + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            }
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineSaleMethod = order.getSaleMethod().getName();
        lineComment = order.getComment();

        // When the order has no client, the client lines stay empty. The address and
        // postal lines are set only when the address is non-empty.
        lineClientName = lineClientAddress = lineClientPostal = lineClientPhones = "";
        if(order.getClient() != null){
            lineClientName = order.getClient().toString().toUpperCase();
            if(!order.getClient().getAddress().isEmpty()){
                lineClientAddress = order.getClient().getAddress().toUpperCase();
                lineClientPostal = order.getClient().getPostalCode().toUpperCase() + " " + order.getClient().getCity().toUpperCase();
            }

            // Each non-empty number is followed by a newline, mobile first, so a client with both
            // gives mobile, newline, phone, newline; a client with neither leaves the line empty.
            StringBuilder listPhone = new StringBuilder();
            if(!order.getClient().getMobile().isEmpty()){
                listPhone.append(order.getClient().getMobile());
                listPhone.append('\n');
            }
            if(!order.getClient().getPhone().isEmpty()){
                listPhone.append(order.getClient().getPhone());
                listPhone.append('\n');
            }
            if(listPhone.length() > 0){
                lineClientPhones = listPhone.toString();
            }
        }

        // Built in steps: the for_when label and a space, then the execution date and a comma if
        // it parses, then the time slot name or, when there is no slot, the parsed execution hour.
        // A failed parse only drops its own part, so the line can end with the bare label or a
        // trailing comma.
        lineOrderForWhen = ctx.getString(R.string.for_when) + " ";
        try {
            Date d = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(order.getDateExecution());
            if(d != null) {
                lineOrderForWhen = lineOrderForWhen + Tools.secondsToString(d.getTime(), Tools.STRING_DATE_PATTERN) + ", ";
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        if(order.getTimeSlot() == null) {
            try {
                Date h = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault()).parse(order.getHourExecution());
                if(h != null) {
                    lineOrderForWhen = lineOrderForWhen + Tools.secondsToString(h.getTime(), Tools.HOUR_PATTERN_SHORT);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        } else {
            lineOrderForWhen = lineOrderForWhen + order.getTimeSlot().getName();
        }
    }

    /**
     * Fills the line fields from a note ticket. The table line falls back to the service note
     * label and number, and both it and the people line are replaced by the location and people
     * infos when present. lineOrderForWhen is cleared, so an order-for-when item prints nothing
     * for note tickets, even after an order was set on this instance.
     */
    public void setDatas(NoteTicket noteTicket){
        lineOperator = noteTicket.getLog().getFullName();
        lineTable = ctx.getString(R.string.service_note) + " " + noteTicket.getrServiceNote();
        // Ids stay 0 when no location or people info exists, and the attribute filter below then
        // also drops any info whose id is 0.
        long tableId = 0;
        InfoNote tables = noteTicket.getLocations();
        if(tables != null){
            tableId = tables.getId();
            lineTable = tables.getName() + " : " + tables.getFirstValue();
        }
        linePeople = "";
        long peopleId = 0;
        InfoNote people = noteTicket.getPeopleInformation(ctx);
        if(people != null){
            peopleId = people.getId();
            linePeople = people.getName() + " : " + people.getFirstValue();
        }
        lineAttributes = new ArrayList<>();
        // Infos with a null or empty first value are left out, as are those already shown as the
        // table or people line.
        for(InfoNote info : noteTicket.getInfoNotes()) {
            if(info.getFirstValue() != null && !info.getFirstValue().isEmpty() && info.getId() != peopleId && info.getId() != tableId) {
                lineAttributes.add(info.getName() + " : " + info.getFirstValue());
            }
        }

        lineDate = "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(Tools.now());
            if(date!=null) {
                lineDate = new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(date) + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            }
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }
        lineSaleMethod = noteTicket.getSaleMethod().getName();
        lineComment = noteTicket.getComment();

        // As in the order overload, client lines are set only when a client is present and are
        // otherwise left empty.
        lineOrderForWhen = "";
        lineClientName = lineClientAddress = lineClientPostal = lineClientPhones = "";
        if(noteTicket.getClient() != null){
            lineClientName = noteTicket.getClient().toString().toUpperCase();
            if(!noteTicket.getClient().getAddress().isEmpty()){
                lineClientAddress = noteTicket.getClient().getAddress().toUpperCase();
                lineClientPostal = noteTicket.getClient().getPostalCode().toUpperCase() + " " + noteTicket.getClient().getCity().toUpperCase();
            }

            StringBuilder listPhone = new StringBuilder();
            if(!noteTicket.getClient().getMobile().isEmpty()){
                listPhone.append(noteTicket.getClient().getMobile());
                listPhone.append('\n');
            }
            if(!noteTicket.getClient().getPhone().isEmpty()){
                listPhone.append(noteTicket.getClient().getPhone());
                listPhone.append('\n');
            }
            if(listPhone.length() > 0){
                lineClientPhones = listPhone.toString();
            }
        }
    }

    /**
     * A section that matches neither value prints nothing. Nothing is consumed, so the same
     * section can be printed any number of times with the current line fields.
     */
    public void handle(PrepareTemplateSections section, PrinterManager printerManager) {
        if(section.equals(PrepareTemplateSections.HEADER)){
            this.handleSection(printerManager, this.header);
        } else if(section.equals(PrepareTemplateSections.FOOTER)){
            this.handleSection(printerManager, this.footer);
        }
    }

    /**
     * Each item is matched by its type string to one line field. An attributes item prints once
     * per attribute line, and an item with any other type prints nothing.
     */
    private void handleSection(PrinterManager printerManager, ArrayList<PrepareTemplateItem> section) {
        for(PrepareTemplateItem item : section) {
            if(item.getType().equals(PrepareTemplateItem.TYPE_OPERATOR)) {
                item.handle(printerManager, this.lineOperator);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_TABLE_NUMBER)) {
                item.handle(printerManager, this.lineTable);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_PEOPLE_NUMBER)) {
                item.handle(printerManager, this.linePeople);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_ATTRIBUTES)) {
                for(int i = 0; i < this.lineAttributes.size(); i++) {
                    item.handle(printerManager, this.lineAttributes.get(i));
                }
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_COMMENT)) {
                item.handle(printerManager, this.lineComment);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_DATE)) {
                item.handle(printerManager, this.lineDate);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_SALE_METHOD)) {
                item.handle(printerManager, this.lineSaleMethod);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_NAME)) {
                item.handle(printerManager, this.lineClientName);
            } else if(item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_ADDRESS)) {
                item.handle(printerManager, this.lineClientAddress);
            } else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_POSTAL)) {
                item.handle(printerManager, this.lineClientPostal);
            } else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_PHONES)) {
                item.handle(printerManager, this.lineClientPhones);
            } else if (item.getType().equals(PrepareTemplateItem.TYPE_ORDER_WHEN)) {
                item.handle(printerManager, this.lineOrderForWhen);
            }
        }
    }
}
