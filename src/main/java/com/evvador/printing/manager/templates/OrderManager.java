/*
 * Formats order tickets for a receipt printer using the formatting and text calls inherited from
 * PrinterManager. printDetail prints an item summary for a date and hour range from a JSON
 * payload. print(Order) prints a full customer ticket: barcode, client and receiver, address,
 * nested items, totals, charges and a print count. prepare prints a preparation ticket whose
 * sections and line styles come from a PrepareTemplate, and hands each item to printItem and row.
 * prepare stores that template in the prepareTemplate field, which printItem and row read, so the
 * field must be set before either of them is called.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvador.R;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetailPrepare;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.PrepareTemplate;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.utility.Command;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public print method writes one whole ticket through the inherited calls and ends it with
 * cut().
 */
public class OrderManager extends PrinterManager {

    public static final String TAG = "OrderManager";
    /**
     * Stays null until prepare() assigns it; printItem and row dereference it with no check.
     */
    public PrepareTemplate prepareTemplate;

    public OrderManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        // The printer comes from the superclass constructor, so it can only be initialised after
        // super(...) has run.
        printer.init();
    }

    /**
     * Expects a "request" object with from_date, to_date, from_hour and to_hour, and a "list"
     * array of items, each with quantity, quantity_decimal, name, comment and details;
     * getString/getJSONArray throw JSONException on any missing key.
     */
    public void printDetail(JSONObject list) throws JSONException {
        Debug.d(TAG, "printDetail");
        Debug.d(TAG, list.toString());
        header(null);
        mediumSize();
        alignCenter();

        text(ctx.getString(R.string.orders));
        lineFeed();
        alignLeft();
        standardSize();
        horizontalLine();

        text(list.getJSONObject("request").getString("from_date") + " / " + list.getJSONObject("request").getString("to_date"));
        lineFeed();
        // The hour range is printed only when from_hour is non-empty; to_hour is read only in that
        // case.
        if (!list.getJSONObject("request").getString("from_hour").isEmpty()) {
            text(list.getJSONObject("request").getString("from_hour") + " / " + list.getJSONObject("request").getString("to_hour"));
            lineFeed();
        }
        horizontalLine();
        lineFeed();

        mediumSize();
        JSONArray listItem = list.getJSONArray("list");
        for (int j = 0; j < listItem.length(); j++) {
            JSONObject itemSales = listItem.getJSONObject(j);
            String name = itemSales.getString("quantity");
            // For example, quantity "2" with quantity_decimal "0.5" gives "2 x 0.5 Pizza", and
            // quantity_decimal "1" gives "2 Pizza"; a non-numeric value makes parseFloat throw
            // NumberFormatException.
            if (Float.parseFloat(itemSales.getString("quantity_decimal")) != 1)
                name += " x " + itemSales.getString("quantity_decimal");
            name += " " + itemSales.getString("name");
            text(name);
            lineFeed();

            // comment
            if (!itemSales.getString("comment").isEmpty()) {
                text("(" + itemSales.getString("comment") + ")");
                lineFeed();
            }

            // Only one level of details is printed here, whereas print(Order) walks every level
            // through detail().
            if (itemSales.getJSONArray("details").length() > 0) {
                JSONArray array = itemSales.getJSONArray("details");
                for (int d = 0; d < array.length(); d++) {
                    text(" - " + array.getJSONObject(d).getString("name"));
                    lineFeed();
                    if (!array.getJSONObject(d).getString("comment").isEmpty()) {
                        text("(" + array.getJSONObject(d).getString("comment") + ")");
                        lineFeed();
                    }
                }
            }
        }

        lineFeed();
        standardSize();
        // The six feeds that follow leave blank paper between the footer and the cut.
        footer(null, "", MyApplication.getInstance().getAppName(), false);
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }

    public void print(Order order) throws JSONException {
        // userInfo is replaced only when the order has a point of sale; any exception is logged
        // and printing goes on with the existing userInfo.
        try {
            PointOfSale pointOfSale = order.getPointOfSale();
            Debug.d(TAG, "getPointOfSale ");
            if (pointOfSale != null)
                userInfo = pointOfSale;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        header(null);
        alignCenter();
        // Cancelled orders start with a reversed, big-size banner.
        if (order.isCancelled()) {
            reverseOn();
            bigSize();
            text(ctx.getString(R.string.cancel_1));
            lineFeed();
            reverseOff();
        }
        // The Code 128 image is as wide as the device and 60 high; it is printed only when
        // generation returns a bitmap, while barcodeHTML is always called with the same reference.
        Bitmap bitmap = BarCodeGenerator.generate(order.getPrefixedReference(), BarcodeFormat.CODE_128, printer.device.getWidth(), 60);
        barcodeHTML(order.getPrefixedReference(), BarcodeFormat.CODE_128);
        if (bitmap != null)
            bitmap(bitmap);
        initialization();

        alignCenter();
        standardSize();
        text(ctx.getString(R.string.order) + " " + order.getReference());
        lineFeed();
        mediumSize();

        // Deliverect
        if (order.has("_id_display_deliverect")) {
            text(order.getString("_id_display_deliverect"));
            lineFeed();
        }
        String method = order.getSaleMethod().getName();
        if (order.has("_channel_deliverect")) {
            method += " - " + order.getString("_channel_deliverect");
            lineFeed();
        }

        text(method);
        lineFeed();

        // Date
        String when = ctx.getString(R.string.for_when) + " ";
        try {
            Date date = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(order.getDateExecution());

            if (date != null)
                when += Tools.secondsToString(date.getTime(), Tools.STRING_DATE_PATTERN) + ", ";
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        // A time slot, when present, replaces the parsed execution hour.
        if (order.getTimeSlot() == null) {
            try {
                Date hour = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault()).parse(order.getHourExecution());
                if (hour != null)
                    when += Tools.secondsToString(hour.getTime(), Tools.HOUR_PATTERN_SHORT);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        } else
            when += order.getTimeSlot().getName();
        standardSize();
        boldOn();
        text(when);
        lineFeed();

        boldOff();
        alignLeft();
        horizontalLine();

        text(ctx.getString(R.string.client_origin));
        lineFeed();
        mediumSize();
        text(order.getClient().toString());
        lineFeed();
        standardSize();
        boldOn();
        if (!order.getClient().getPhones().isEmpty()) {
            text(order.getClient().getPhones());
            lineFeed();
        }
        boldOff();
        horizontalLine();

        // The receiver block is printed only when a receiver exists and its id differs from the
        // client's id.
        if (order.getClientReceiver() != null && order.getClientReceiver().getId() != order.getClient().getId()) {
            text(ctx.getString(R.string.client_destinator));
            lineFeed();
            mediumSize();
            text(order.getClientReceiver().toString());
            lineFeed();
            standardSize();
            boldOn();
            if (!order.getClientReceiverPhones().isEmpty()) {
                text(order.getClientReceiverPhones());
                lineFeed();
            }
            boldOff();
            horizontalLine();
        }

        // Address
        if (!order.getDestinationAddress().isEmpty()) {
            boldOn();
            text(ctx.getString(R.string.address_shipping));
            lineFeed();
            text(order.getJSONObject("destination_address").getString("name"));
            lineFeed();
            text(order.getDestinationAddress());
            if (!order.getJSONObject("destination_address").getString("comment").isEmpty()) {
                lineFeed();
                text(order.getJSONObject("destination_address").getString("comment"));
            }
            lineFeed();
            boldOff();
            horizontalLine();
        }

        // Comment
        if (!order.getComment().isEmpty()) {
            text(order.getComment());
            lineFeed();
        }

        // Attributes
        ArrayList<String> attributes = new ArrayList<>();
        JSONArray attributesJson = order.getJSONArray("attributes");
        for (int i = 0; i < attributesJson.length(); i++) {
            String name = attributesJson.getJSONObject(i).getString("name");
            String value = attributesJson.getJSONObject(i).getString("value");
            if (!value.trim().isEmpty())
                attributes.add(e(name) + " : " + e(value));
        }
        if (attributes.size() > 0) {
            text(e(Tools.implode(", ", attributes)));
            lineFeed();
            horizontalLine();
        }

        // Starts the recursive item listing with no indent.
        detail(order.getJSONArray("details"), "");

        // A positive shipping price is printed instead of the delivery price, so at most one of
        // the two appears.
        if (order.getShippingPrice() > 0f) {
            mediumSize();
            alignRight();
            text(ctx.getString(R.string.shipping) + "  +" + Tools.roundDecimals(ctx, order.getShippingPrice()) + currencySymbol);
            lineFeed();
        } else if (order.getDeliveryPrice() > 0f) {
            mediumSize();
            alignRight();
            text(ctx.getString(R.string.delivery) + " +" + Tools.roundDecimals(ctx, order.getDeliveryPrice()) + currencySymbol);
            lineFeed();
        }

        horizontalLine();
        mediumSize();
        alignRight();
        text(ctx.getString(R.string.total) + " " + Tools.roundDecimals(ctx, order.getTotal()) + currencySymbol);
        standardSize();
        lineFeed();
        // The amount left to collect is total minus already paid; for example, a total of 25 with
        // 10 paid prints 15, formatted by roundDecimals.
        text(ctx.getString(R.string.stay_to_cash) + " " + Tools.roundDecimals(ctx, order.getTotal() - order.getAlreadyPayed()) + currencySymbol);
        lineFeed();

        lineFeed();
        alignLeft();
        JSONArray charges = order.getJSONArray("charges");
        // Each charge prints its payment mean name and total. A Stripe charge whose data object is
        // "charge" and is not captured also gets the secure counter payment notice.
        for (int i = 0; i < charges.length(); i++) {
            text(charges.getJSONObject(i).getJSONObject("payment_mean").getString("name") + " " +
                    Tools.roundDecimals(ctx, Float.parseFloat(charges.getJSONObject(i).getString("total"))) + currencySymbol);
            lineFeed();

            if (charges.getJSONObject(i).getJSONObject("payment_mean").getLong("id") == MovementConstant.CONSTANT_STRIPE) {
                if (charges.getJSONObject(i).getJSONObject("data").getString("object").equals("charge") &&
                        !charges.getJSONObject(i).getJSONObject("data").getBoolean("captured")) {
                    text(ctx.getString(R.string.secure_counter_payment));
                    lineFeed();
                }
            }
        }

        lineFeed();
        footer(null, "", MyApplication.getInstance().getAppName(), false);
        lineFeed();

        alignCenter();
        mediumSize();
        text(ctx.getString(R.string.note_mention_end));
        lineFeed();
        standardSize();

        // Duplicata
        MyApplication.getInstance().getDatabase().webshopOrderHelper.updateNPrint(order);
        int duplicata = MyApplication.getInstance().getDatabase().webshopOrderHelper.getPrint(order.getId());

        if (duplicata > 0) {
            text(ctx.getString(R.string.duplicata) + " " + duplicata);
            // historique
            if (printingTask.isFirstLaunch() && ServiceManager.getInstance().getCurrent() != null) {
                PrintHistory history = new PrintHistory(-99,
                        order.getId(),
                        order.getReference(),
                        ServiceManager.getInstance().getCurrent().getDate(),
                        duplicata,
                        order.getNLines(),
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(),
                        ctx.getString(R.string.order),
                        ctx.getString(R.string.reprint),
                        Calendar.getInstance(Locale.getDefault()).getTime(),
                        MyApplication.getInstance().getAppName()
                );
                MyApplication.getInstance().getDatabase().duplicataHelper.insert(history);
            }
        } else
            text(ctx.getString(R.string.print_count) + " : 1");

        lineFeed();

        // Only for France and overseas territories, this prints the "prefix" preference (default
        // 1) together with the order's line count.
        if (Country.Companion.isFranceAndDomTom()) {
            int idPrint = LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1);
            text(ctx.getString(R.string.code_pos) + " " + (idPrint) + " / " + order.getNLines() + " " + ctx.getString(R.string.lines));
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
     * Recurses into every item's "details" array, so each level must contain that key; recursion
     * stops at empty arrays. Each level adds two spaces of indent, so a menu, its side and the
     * side's option print as "2 Menu", "  1 Fries" and "    1 Salt". Comments are indented five
     * more spaces than their item.
     */
    private void detail(JSONArray array, String tab) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            mediumSize();
            JSONObject json = array.getJSONObject(i);
            // A quantity_decimal other than 1 is printed as given; otherwise the integer quantity
            // is used.
            if (Float.parseFloat(json.getString("quantity_decimal")) != 1)
                text(tab + json.getString("quantity_decimal") + " " + json.getString("name"));
            else
                text(tab + json.getInt("quantity") + " " + json.getString("name"));
            lineFeed();
            standardSize();
            if (!json.getString("comment").isEmpty()) {
                text(tab + "     " + json.getString("comment"));
                lineFeed();
            }
            detail(json.getJSONArray("details"), tab + "  ");
        }
    }

    public void prepare(OrderDetailPrepare item) {
        // Falls back to the default template when the account has none. If the stored JSON fails
        // to parse, a log is written and the default template is used.
        JSONObject p = MerchantAccount.Companion.getInstance().getPrepareTemplate();
        if (p == null) {
            Debug.d(TAG, "getPrepareTemplate == null");
            prepareTemplate = PrepareTemplate.getDefault(ctx);
        } else {
            try {
                prepareTemplate = new PrepareTemplate(ctx, p);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
                prepareTemplate = PrepareTemplate.getDefault(ctx);
            }
        }
        Debug.d(TAG, "print() is called");

        // The order must be bound to the template before the HEADER and FOOTER sections are
        // handled, since both are rendered from the template.
        prepareTemplate.setDatas(item.getOrder());

        initialization();
        Debug.d(TAG, "header() is called");

        // Top and bottom padding are counts of blank lines taken from the template.
        for (int i = 0; i < prepareTemplate.getPaddingTop(); i++) {
            lineFeed();
        }

        // Titre
        prepareTemplate.getTitle().handle(this, ctx.getString(R.string.prepare) + " " + printer.device.name);

        // Ligne "-----"
        horizontalLine();

        // Information de la commande
        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.HEADER, this);

        horizontalLine();

        // A JSON error stops the item loop at the failing item; the stack trace is printed, and
        // the footer, padding and cut still follow.
        try {
            for (int i = 0; i < item.getDetails().length(); i++)
                printItem(item.getDetails().getJSONObject(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Ligne "-----"
        horizontalLine();

        // Footer
        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.FOOTER, this);

        for (int i = 0; i < prepareTemplate.getPaddingBottom(); i++) {
            lineFeed();
        }

        // Buzzer
        if (printer.device.isBuzzer() && !printer.device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()))
            push(Command.BUZZER);
        cut();
    }

    /**
     * A short_name, when present, replaces name. The quantity is the integer quantity unless
     * quantity_decimal differs from 1. For example, quantity 3 with decimal "1" gives "3 Burger",
     * decimal "1.5" gives "1.5 Burger", and decimal "2.0" gives "2", because whole values are
     * printed without decimals.
     */
    public void printItem(JSONObject itemSales) throws JSONException {

        String name = itemSales.getString("name");
        if (itemSales.has("short_name"))
            name = itemSales.getString("short_name");
        float quantity = itemSales.getInt("quantity");
        if (Float.parseFloat(itemSales.getString("quantity_decimal")) != 1)
            quantity = Float.parseFloat(itemSales.getString("quantity_decimal"));

        String quantityString;
        if ((int) quantity == quantity) quantityString = String.format(Locale.getDefault(), "%d", (int) quantity);
        else quantityString = String.format(Locale.getDefault(), "%s", quantity);

        name = quantityString + " " + name;

        // An item whose print_type is neither TYPE_RECLAM nor TYPE_INFORMATION prints no name
        // line, but its comment and details are still printed.
        if (itemSales.getInt("print_type") == NoteDetailPrepare.TYPE_RECLAM)
            prepareTemplate.getOrderable().handle(this, name);
        else if (itemSales.getInt("print_type") == NoteDetailPrepare.TYPE_INFORMATION)
            prepareTemplate.getOrderableInformation().handle(this, name);

        if (!itemSales.getString("comment").isEmpty()) {
            prepareTemplate.getOrderableComment().handle(this, " " + e(itemSales.getString("comment")));
        }

        if (itemSales.getJSONArray("details").length() > 0) {
            for (int d = 0; d < itemSales.getJSONArray("details").length(); d++) {
                row("   ", itemSales.getJSONArray("details").getJSONObject(d));
            }
        }
    }

    /**
     * Renders a detail and its nested details with the orderable attribute style, always using the
     * integer quantity. Nested levels always get five spaces, not an accumulated indent, and the
     * comment line uses the same style as the name.
     */
    private void row(String tab, JSONObject json) throws JSONException {
        String name = json.getString("name");
        if (json.has("short_name"))
            name = json.getString("short_name");
        prepareTemplate.getOrderableAttribute().handle(this, tab + json.getInt("quantity") + " " + e(name));

        if (!json.getString("comment").isEmpty()) {
            prepareTemplate.getOrderableAttribute().handle(this, " " + e(json.getString("comment")));
        }

        for (int i = 0; i < json.getJSONArray("details").length(); i++) {
            row("     ", json.getJSONArray("details").getJSONObject(i));
        }
    }
}
