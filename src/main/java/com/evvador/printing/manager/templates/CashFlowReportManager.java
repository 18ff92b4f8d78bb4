/*
 * Prints a receipt for a single cash flow movement: a heading chosen by direction, its sequence
 * ID, the point-of-sale code, the payment's service day and time, then the old value, the movement
 * row and the new value, followed by the operator footer and a cut. The movement row uses the same
 * fixed-width layout as the cash flow statement, with the amount right-aligned to the device
 * width. Date parse and package lookup failures are logged and drop only their own line.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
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

public class CashFlowReportManager extends PrinterManager {

    public static final String TAG = "TicketManager";


    public CashFlowReportManager(Context context, PrintingTask task) {
        super(context, task);
        printer.init();
    }

    public void print(CashFlowReport cashFlow) {
        header(null);
        lineFeed();
        boldOn();
        mediumSize();

        // isOutput() picks the heading; the amount below is printed unsigned, so this heading
        // alone shows the direction.
        if(cashFlow.isOutput()) {
            text(ctx.getString(R.string.cashflow_output));
        } else {
            text(ctx.getString(R.string.cashflow_input));
        }

        lineFeed();
        boldOff();
        text(cashFlow.getSequenceID());
        standardSize();
        boldOn();
        lineFeed();
        text(ctx.getString(R.string.cashflow_following));
        lineFeed();

        text(ctx.getString(R.string.code_pos)
                +  " : "
                + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1));
        lineFeed();
        lineFeed();
        boldOff();

        try {
            Date c;
            // The long day line comes from the payment's service date, while the time line below
            // comes from the payment timestamp, so the two lines can describe different moments.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            c = df.parse(cashFlow.getPayment().getServiceDate());

            df = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
            String formattedDate = df.format(c);
            text("" + e(formattedDate));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        try {
            // Date Time Creation
            Date c;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            c = df.parse(cashFlow.getPayment().getDate());


            df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String formattedDate = df.format(c);

            text("" + e(formattedDate));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }


        lineFeed();

        // Old and new values are rounded by Tools.roundDecimals and suffixed with the merchant
        // currency code, framing the movement row between them.
        text(e(ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, cashFlow.getOldValue()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();


        String mean = "" + Tools.padRight(String.format("%s", cashFlow.getPayment().getQuantity()), 3) + e(cashFlow.getPayment().getPaymentMean().getName());
        String value = e(Tools.roundDecimals(ctx, Math.abs(cashFlow.getPayment().getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());

        // Padding the left part to width minus value length puts the amount flush right; a
        // 48-column device with a 10-character value pads the left part to 38.
        mean = Tools.padRight(mean, printer.device.getWidth() - value.length()) +  value;

        text(mean);
        lineFeed();
        boldOn();
        // A client ID of zero or less means no client; a positive ID is resolved through the local
        // client table by cloud ID, and the line is skipped if no client is found.
        if(cashFlow.getPayment().getClient() > 0) {
            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(cashFlow.getPayment().getClient());
            if(client != null) {
                text( "   " + client.toString());
                lineFeed();
            }
        }
        // Unlike the statement, this comment line has no emptiness check, so an empty comment
        // still yields an indented bold blank line.
        text( "   " + cashFlow.getPayment().getComment());
         lineFeed();
        boldOff();


        lineFeed();
        lineFeed();

        text(e(ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, cashFlow.getNewValue()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();

        horizontalLine();



        alignCenter();
        fontA();


        text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
        lineFeed();
        text(ctx.getString(R.string.code_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
        lineFeed();
        lineFeed();
        // On lookup failure only the printed-by line is skipped; the feeds and cut still run.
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
