/*
 * Renders two receipts with the output calls inherited from PrinterManager. printGiftCheck builds
 * a gift-check card from an Asset parsed from JSON: its date, reference, absolute amount,
 * expiration date and payment movements. print builds a client-account receipt for an
 * AdvancePayment: client, POS code, date and time, old credit, each payment movement, new credit
 * and the payment UUID. Both start with the shared header and end with the shared footer, seven
 * line feeds and a cut. printGiftCheck catches every exception, so a failure part-way skips the
 * cut. print catches only date parse errors.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.Asset;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AdvancePaymentManager extends PrinterManager {

    public static final String TAG = "AdvancePaymentManager";

    public AdvancePaymentManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        // Initialises the inherited printer before either print method issues content.
        printer.init();
    }

    public void printGiftCheck(JSONObject obj) {
        try {
            Asset asset = new Asset(obj);

            header(null);
            alignCenter();
            bigSize();
            text(ctx.getString(R.string.check_card));
            lineFeed();
            standardSize();
            try {
                // The asset date is parsed as "yyyy-MM-dd HH:mm:ss" and printed as "dd-MM-yyyy
                // HH:mm:ss", with the same fields in reversed date order.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = inputFormat.parse(asset.getDate());
                if (date != null) {
                    inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    text(e(inputFormat.format(date)));
                    lineFeed();
                }
            } catch (ParseException e) {
                // A date that cannot be parsed skips only the date line, and the card continues
                // with the reference.
                Debug.e(TAG, "ParseException", e);
            }
            text(asset.getReference());
            lineFeed();
            lineFeed();

            mediumSize();
            text(ctx.getString(R.string.amount));
            lineFeed();
            // The absolute value is printed, so -50 and 50 both show as 50. The unit is the
            // merchant currency code, not the inherited currencySymbol used for the payment lines.
            text(e(Tools.roundDecimals(ctx, Math.abs(asset.getAmount())) + MerchantAccount.Companion.getInstance().currency.getCode()));
            lineFeed();
            lineFeed();
            text(ctx.getString(R.string.expiration_date));
            lineFeed();
            try {
                // The expiration uses Tools.DATE_PATTERN for input and STRING_FULL_DATE_PATTERN
                // for output. The two blank lines after it are printed only when parsing succeeds.
                SimpleDateFormat inputFormat = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                Date date = inputFormat.parse(asset.getExpiration());
                if (date != null) {
                    inputFormat = new SimpleDateFormat(Tools.STRING_FULL_DATE_PATTERN, Locale.getDefault());
                    text(e(inputFormat.format(date)));
                    lineFeed();
                    lineFeed();
                }
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            horizontalLine();

            boldOn();
            text(ctx.getString(R.string.payment_means));
            lineFeed();
            boldOff();
            for (Movement movement : asset.getPayments()) {
                // Each movement prints as its quantity, three spaces, the payment mean name, then
                // the rounded sum with currencySymbol.
                text(e(movement.getQuantity() + "   " + movement.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, movement.getSum()) + currencySymbol));
                lineFeed();
            }

            horizontalLine();

            // The app name is passed as the third footer argument.
            footer(null, "", MyApplication.getInstance().getAppName(), false);
            lineFeed();

            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();

            cut();
        } catch (Exception e) {
            // Any failure, for example in new Asset(obj), is logged and ends the card without a
            // cut.
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void print(AdvancePayment ap) {
        Debug.d(TAG, "print() is called");
        // The client is looked up in the local database by the payment's cloud client ID and
        // printed through its toString.
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(ap.getIdClient());
        // header
        header(null);
        lineFeed();

        boldOn();
        mediumSize();
        text(ctx.getString(R.string.client_account));
        // Client
        lineFeed();
        boldOff();
        text(client.toString());
        standardSize();
        boldOn();
        lineFeed();
        // Code pos
        text(ctx.getString(R.string.code_pos)+" : "+LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1));
        lineFeed();
        lineFeed();
        boldOff();
        // Date
        try {
            // The same date string is parsed twice, in separate try blocks. The first prints the
            // long weekday-day-month-year form in the default locale, and the second prints only
            // the time.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(ap.getDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
            text(e(outputFormat.format(date)) + "");
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(ap.getDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            text(e(outputFormat.format(date)) + "");
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineFeed();
        // Last credit
        text(e(ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, ap.getOldCredit()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();
        // Payment mean
        for (Movement movement: ap.getPayments()) {
            text(e(movement.getQuantity() + "   " + movement.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, movement.getSum()) + movement.getnCurrency()));
            lineFeed();
        }
        lineFeed();

        // New credit
        text(e(ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, ap.getNewCredit()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();
        horizontalLine();
        // The UUID is printed centred in font A, after the horizontal rule that closes the credit
        // section.
        alignCenter();
        fontA();
        text(ap.getUuid());
        lineFeed();
        // footer
        footer(null, "", MyApplication.getInstance().getAppName(), false);
        lineFeed();
        //set feed lines
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        // print cut
        cut();
    }
}
