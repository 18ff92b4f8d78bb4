/*
 * Prints a cash flow statement for one CashFlowEdit: a header, the statement day in long form, the
 * point-of-sale code and current time, then an output section and an input section, and a footer
 * with the logged operator, app version and a cut. Both sections render each movement the same
 * way: one row with quantity, payment mean and right-aligned amount, an indented time line and an
 * optional bold comment. A date that fails to parse is logged and only its own line is dropped;
 * the rest of the ticket still prints.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.account.MerchantAccount;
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

public class CashFlowEditManager extends PrinterManager {

    public static final String TAG = "TicketManager";


    /**
     * The inherited printer is initialised right after the base constructor, before print() sends
     * any content.
     */
    public CashFlowEditManager(Context context, PrintingTask task) {
        super(context, task);
        printer.init();
    }

    public void print(CashFlowEdit cashFlowEdit) {

        header(null);
        lineFeed();
        boldOn();
        mediumSize();
        text(ctx.getString(R.string.cashflow_following));
        lineFeed();
        boldOff();

        try {
            // Date Time Creation
            Date c;
            // The edit's date is read as year-month-day and re-printed with weekday and full month
            // name in the device's default locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            c = df.parse(cashFlowEdit.getDate());

            df = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
            String formattedDate = df.format(c);
            text("" + e(formattedDate));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        standardSize();
        boldOn();
        lineFeed();
        // The prefix preference is read with 1 as its default when nothing is stored.
        text(ctx.getString(R.string.code_pos)
                +  " : "
                + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1));
        lineFeed();
        text(com.evvador.tools.Tools.now() );
        lineFeed();
        boldOff();
        lineFeed();

        mediumSize();
        text(ctx.getString(R.string.cashflow_output));
        standardSize();
        lineFeed();
        lineFeed();

        for (Movement movement : cashFlowEdit.getOutputPayments()) {
            // The quantity is padded to three columns before the payment mean name, so names line
            // up for quantities up to three characters long.
            String mean = "" + Tools.padRight(String.format("%s", movement.getQuantity()), 3) + e(movement.getPaymentMean().getName());
            // Amounts are printed as absolute values with the merchant currency code appended; the
            // section heading, not a sign, shows the direction.
            String value = e(Tools.roundDecimals(ctx, Math.abs(movement.getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());

            // The left part is padded to the device width less the value's length, so on a
            // 32-column device an 8-character value leaves 24 columns for quantity and name and
            // ends at the right edge.
            mean = Tools.padRight(mean, printer.device.getWidth() - value.length()) + value;

            text(mean);
            lineFeed();

            try {
                // Date Time Creation
                Date c;
                // Movement dates carry a full timestamp, but only the time of day is printed,
                // indented three spaces under the row.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                c = df.parse(movement.getDate());

                df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String formattedDate = e(df.format(c));
                text("   " + "" + formattedDate);
                lineFeed();
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            // Comments print only when non-empty, in bold, indented like the time line.
            if (!movement.getComment().isEmpty()) {
                boldOn();
                text("   " + movement.getComment());
                lineFeed();
                boldOff();
            }
            lineFeed();
        }

        mediumSize();
        text(ctx.getString(R.string.cashflow_input));
        standardSize();
        lineFeed();
        lineFeed();

        // Same row, time and comment layout as the output section, applied to the input payments.
        for (Movement movement : cashFlowEdit.getInputPayments()) {
            String mean = "" + Tools.padRight(String.format("%s", movement.getQuantity()), 3) + e(movement.getPaymentMean().getName());
            String value = e(Tools.roundDecimals(ctx, Math.abs(movement.getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());

            mean = Tools.padRight(mean, printer.device.getWidth() - value.length()) + value;

            text(mean);
            lineFeed();

            try {
                // Date Time Creation
                Date c;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                c = df.parse(movement.getDate());

                df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String formattedDate = e(df.format(c));
                text("   " + "" + formattedDate);
                lineFeed();
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            if(!movement.getComment().isEmpty()) {
                boldOn();
                text("   " + movement.getComment());
                lineFeed();
                boldOff();
            }
            lineFeed();
        }

        horizontalLine();
        alignCenter();
        fontA();
        text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
        lineFeed();
        text(ctx.getString(R.string.code_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
        lineFeed();
        lineFeed();
        // If the package lookup fails, only the printed-by line is skipped; the feeds and cut
        // below still run.
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            standardSize();
            text(  String.format(ctx.getString(R.string.printed_by), ctx.getString(R.string.app_name) + " " + pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
        }
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();


    }


}
