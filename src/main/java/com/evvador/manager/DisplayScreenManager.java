/*
 * Pushes text to the customer-facing displays attached to the point-of-sale terminal: a resting
 * message, the basket after an item is added, or the amount still due during payment. Each method
 * tests every device family in turn: the POSDevices flags, a non-null Star manager, and a started
 * multipos server service. It sends each one a layout built for that device, so several branches
 * can fire in one call. Star and PAX output is written from a new thread on each call, so output
 * from quick successive calls can reach those screens in any order. No state is kept between
 * calls, and all devices are reached through MyApplication.
 */
package com.evvador.manager;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.imin.IminManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.branono.devicerecognizer.POSDevices;
import com.fenmeza.Manager;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.IDisplayCommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.sunmi.SunmiPOSUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag shared by all of them.
 */
public class DisplayScreenManager {
    public static final String TAG = "DisplayScreenManager";

    /**
     * Initialize the display screen if needed
     * @param act
     */
    public static void init(Activity act){
        // Only PAX E devices get any setup here; the returned manager is discarded and act is not
        // used.
        if(POSDevices.INSTANCE.isPaxE()) {
            // To call the class :
            MyApplication.getInstance().getManagerPaxE600(null);
        }
    }


    /**
     * Send the display home screen
     * @param act
     */
    public static void home(Activity act){
        final Activity a = act;
        LocalPreferenceManager pref = LocalPreferenceManager.getInstance(a);
        // The stored VFD message falls back to the welcome string. It is split on newlines because
        // the Star branch shows only texts[0], the first line, while the iMin and PAX branches
        // receive the whole text.
        String txt = pref.getString(LocalPreferenceConstant.VFDMessage, act.getString(R.string.welcome));
        final String[] texts =txt.split("\n") ;

        /// SUNMI
        if (POSDevices.INSTANCE.isSunmiT1()) {
            // The Sunmi T1 helper draws its own home layout, so the message text is not passed to
            // it.
            SunmiPOSUtility.getInstance().launcher(act);
        }

        /// IMIN
        if (POSDevices.INSTANCE.isIminD1PRO()) {
            try {
                IminManager im = new IminManager(act);
                im.showOnSecondDisplay(txt);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /// Sunmi
        if (POSDevices.INSTANCE.isSunmiT1Mini()) {
            try {
                // The T1 Mini is sent an empty string, which blanks its LCD instead of showing the
                // configured message.
                MyApplication.getInstance().getSunmiServiceInstance()
                        .getWoyouService().sendLCDString("", null);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /// STAR
        StarIoExtManager starIoExtManager = MyApplication.getInstance().getStarManager();
        if (starIoExtManager != null) {
            // Writing to the port runs off the calling thread; the lambda captures texts and
            // starIoExtManager, which is why both must be effectively final.
            Thread t = new Thread(() -> { try {
                // The sequence clears the screen, returns to home position and hides the cursor
                // before writing, so earlier content never mixes with the new line. getBytes()
                // encodes with the platform default charset.
                IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);
                builder.appendClearScreen();
                builder.appendHomePosition();
                builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                builder.append(texts[0].getBytes());
                // With no open port, nothing is sent and no error is reported.
                final StarIOPort starPort = starIoExtManager.getPort();
                if (starPort != null) {
                    starPort.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                }
            } catch (StarIOPortException e) {
                e.printStackTrace(); }});
            t.start();
        }

        /// PAX
        if(POSDevices.INSTANCE.isPaxE()) {
            final Manager m = MyApplication.getInstance().getManagerPaxE600(null);
            if (m != null) {
                // The three breaks push the message down the PAX screen; newlines inside txt are
                // inserted as is and are not converted to br tags.
                final String texte = "<html><br/><br/><br/><div align=\"left\">" + txt + "</div></html>";
                new Thread(() -> m.sendDataToScreen(texte)).start();
            }
        }

        /// WEB APPLICATION
        if(MyApplication.getInstance().getMultiposServerService() != null && MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                // Mode 2 is sent with no other fields; order sends mode 1 and cash mode 3.
                JSONObject jo = new JSONObject();
                jo.put("mode", 2);
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(jo);
            } catch (JSONException je) {
                Debug.e(TAG, "JSONException", je);
            }
        }
    }

    /**
     * Send the display cash screen
     * @param act
     * @param myNote
     * @param remain
     */
    public static void cash(Activity act, final NoteTicket myNote, final float remain){
        Debug.d(TAG, "cash() is called");
        final Activity a = act;

        // Si les messages aux clients sont désactivés dans les paramètres...
        LocalPreferenceManager localPreferenceManager = LocalPreferenceManager.getInstance(a);
        // Unlike home, cash and order return at once when customer messages are disabled, so no
        // device is updated at all.
        if (localPreferenceManager.getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            return;
        }

        StringBuilder line1Builder = new StringBuilder();
        String line1;
        // The label reads total until at least one payment exists and remaining afterwards; remain
        // is shown in both cases.
        if (myNote.getPayments().isEmpty()) {
            line1 = a.getString(R.string.total);
        } else {
            line1 = a.getString(R.string.remaining);
        }
        final String remainingStr = Tools.roundDecimals(a, remain);
        // Right-aligns the amount in a 20-column row: for remainingStr "12.50" (5 characters) the
        // label is padded to 15, so the row totals 20.
        line1Builder.append(Tools.padRight(line1, 20 - remainingStr.length())).append(remainingStr);
        final String paymentName;
        final String paymentSum;
        if (!myNote.getPayments().isEmpty()) {
            // The movement at index 0 is shown. Its name is cut to 10 characters, so a
            // 14-character name keeps only its first 10.
            Movement lastMouv = myNote.getPayments().get(0);
            String name = lastMouv.getPaymentMean().getName();
            String sum = Tools.roundDecimals(a, lastMouv.getSum());
            paymentName = name.length() > 10 ? name.substring(0, 10) : name;
            paymentSum = sum;
        } else {
            paymentName = "";
            paymentSum = "";
        }
        // Final copies let the Star runnable below capture these values.
        final String line1Cpy = line1Builder.toString();

        /// SUNMI
        if (POSDevices.INSTANCE.isSunmiT1()) {
            SunmiPOSUtility.getInstance().cash(act, myNote, remain);
        }

        /// IMIN
        if (POSDevices.INSTANCE.isIminD1PRO()) {
            try {
                IminManager im = new IminManager(act);
                // Eight rows: up to seven payment lines, blank strings filling the unused ones,
                // and the basket total in row 7. With two payments, rows 0–1 hold them, rows 2–6
                // are empty, and row 7 shows getDynamicTotalTTC rather than remain.
                String[] texts = new String[8];
                PaymentArrayList payments = myNote.getPayments();
                int count = 0;
                for (int i = 0; i < Math.min(7, payments.size()); i++) {
                    texts[count++] = payments.get(i).getQuantity() + " " + Tools.rA(payments.get(i).getPaymentMean().getName())+ " "+ Tools.roundDecimals(act,payments.get(i).getSum());
                }
                while (count < 7)
                    texts[count++] = "";
                texts[7] = act.getString(R.string.total) + " "+Tools.roundDecimals(act, myNote.getDynamicTotalTTC());
                im.showOnSecondDisplay(texts);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /// SUNMI
        if(POSDevices.INSTANCE.isSunmiT1Mini()) {
            try {
                // Only the remaining amount is shown, followed directly by the currency symbol
                // with no space; order inserts a space.
                MyApplication.getInstance().getSunmiServiceInstance()
                        .getWoyouService().sendLCDString(Tools.roundDecimals(act, remain) +
                        MerchantAccount.Companion.getInstance().currency.getSymbol(), null);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /// STAR
        final StarIoExtManager starIoExtManager = MyApplication.getInstance().getStarManager();
        if (starIoExtManager != null) {
            Thread t = new Thread(new Runnable() { @Override public void run() { try {
                IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);
                // d1
                builder.appendClearScreen();
                builder.appendHomePosition();
                builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                // Row 1 is the padded label and amount built earlier; the carriage return moves to
                // the next row.
                builder.append(line1Cpy.toString().getBytes());
                builder.appendCarriageReturn();
                // The second row is written only when a payment exists, since both strings are
                // empty otherwise.
                if (!paymentName.isEmpty() && !paymentSum.isEmpty()) {
                    builder.append(paymentName.getBytes());
                    builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.On);
                    String str = " " + paymentSum;
                    // Places the sum so it ends at the right edge of row 2: " 10.00" has 6
                    // characters, so it starts at column 15.
                    builder.appendSpecifiedPosition(20 - str.length() + 1, 2);
                    builder.append(str.getBytes());
                    builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                }
                final StarIOPort starPort = starIoExtManager.getPort();
                if (starPort != null) {
                    starPort.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                }
            } catch (StarIOPortException e) {
                e.printStackTrace();
            }}});
            t.start();
        }

        /// PAX
        if(POSDevices.INSTANCE.isPaxE()) {
            final Manager m = MyApplication.getInstance().getManagerPaxE600(null);
            if (m != null) {
                PaymentArrayList payments = myNote.getPayments();
                String paxText = "<html>";

                int i = 0;
                // The loop lists at most the first five payments, each as a left-aligned quantity
                // and name with its amount right-aligned, before the label and remaining amount.
                while (i < payments.size() && !(i == 5/*row maximum en fait*/)) {
                    paxText += "<div align=\"left\"> " + payments.get(i).getQuantity() + " " + Tools.rA(payments.get(i).getPaymentMean().getName()) +
                            "</div>";
                    paxText += "<div align=\"right\"> " + Tools.roundDecimals(a,payments.get(i).getSum()) + "</div>";
                    paxText += "<br/>";
                    i++;
                }
                paxText += "<div align=\"left\"><b>" + line1 + "</b></div>";
                paxText += "<div align=\"right\">" + remainingStr + "</div>";

                paxText += "</html>";
                final String texte = paxText;
                new Thread(() -> m.sendDataToScreen(texte)).start();
            }
        }

        /// WEB APPLICATION
        if(MyApplication.getInstance().getMultiposServerService() != null && MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                JSONObject jo = new JSONObject();
                // Mode 3 carries the full basket plus "receive", which is the remaining amount
                // followed by the currency code rather than its symbol.
                jo.put("mode", 3);
                jo.put("basket", myNote.writeInternalJSON(a));
                jo.put("receive", Tools.roundDecimals(a, remain)+ MerchantAccount.Companion.getInstance().currency.getCode());
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(jo);
            } catch (JSONException je) {
                Debug.e(TAG, "JSONException", je);
            }
        }
    }

    /**
     * Send the display added order screen
     * @param act
     * @param myNote
     * @param newOrder
     */
    public static void order(Activity act, NoteTicket myNote, OrderDetail newOrder){
        // Delegates with fromCustomerDisplay set to false.
        order(act, myNote, newOrder, false);
    }

    /**
     * Send the display added order screen
     * @param ctx
     * @param myNote
     * @param newOrder
     * @param fromCustomerDisplay
     */
    public static void order(Activity ctx, NoteTicket myNote, OrderDetail newOrder, boolean fromCustomerDisplay){
        Debug.d(TAG, "order() is called");
        // Si les messages aux clients sont désactivés dans les paramètres...
        LocalPreferenceManager localPreferenceManager = LocalPreferenceManager.getInstance(ctx);
        if (localPreferenceManager.getBoolean(LocalPreferenceConstant.DISABLE_CUST_DISPLAY, false)) {
            return;
        }
        // A null line shows the home screen instead; because this comes after the preference
        // check, disabled displays still get nothing.
        if (newOrder == null) {
            home(ctx);
            return;
        }

        /// SUNMI
        if (POSDevices.INSTANCE.isSunmiT1()) {
            SunmiPOSUtility.getInstance().detail(ctx, myNote, newOrder);
        }

        /// IMIN
        if (POSDevices.INSTANCE.isIminD1PRO()) {
            try {
                IminManager im = new IminManager(ctx);
                String[] texts = new String[8];
                int from = Math.max(myNote.getDetails().size() - 7, 0) ;
                Debug.d(TAG, "from = " + from );
                int count = 0;

                for (int i = from; i < Math.min(from+7, myNote.getDetails().size()); i++) {

                    Debug.d(TAG, "i = " + i );
                    texts[count++] = myNote.getDetails().get(i).getQuantity() + " " + Tools.rA(myNote.getDetails().get(i).getOrderable().getName())
                    + " "+ Tools.roundDecimals(ctx,myNote.getDetails().get(i).getDynamicTotalTTC(true));
                }
                while (count < 7)
                    texts[count++] = "";
                texts[7] = ctx.getString(R.string.total) + " "+Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC());
                im.showOnSecondDisplay(texts);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        /// SUNMI
        if(POSDevices.INSTANCE.isSunmiT1Mini()){
            try {
                // Shows the basket total, a space, then the currency symbol.
                MyApplication.getInstance().getSunmiServiceInstance()
                        .getWoyouService().sendLCDString(Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC())+" "+
                                MerchantAccount.Companion.getInstance().currency.getSymbol(), null);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /// STAR
        final StarIoExtManager starIoExtManager = MyApplication.getInstance().getStarManager();
        if (starIoExtManager != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // These strings are built inside the thread, so myNote and newOrder are
                        // read when the thread runs, not when order is called.
                        String name = newOrder.getQuantity() + " " + Tools.rA(newOrder.getOrderable().getName());
                        String price = " " + Tools.roundDecimals(ctx, newOrder.getDynamicTotalTTC(true));
                        String total = ctx.getString(R.string.total) + " " + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC());

                        IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);

                        builder.appendClearScreen();
                        builder.appendHomePosition();
                        builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.On);
                        // The quantity and name are cut to 12 characters. The price is then placed
                        // on row 1 at column 20 minus its length, so " 3.50" (5 characters) starts
                        // at column 15.
                        builder.append((name.length() > 12 ? name.substring(0, 12) : name).getBytes());
                        builder.appendSpecifiedPosition(20 - price.length(), 1);
                        builder.append(price.getBytes());
                        // Line feed plus carriage return moves to the start of row 2, where the
                        // total is written with the cursor hidden.
                        builder.appendLineFeed();
                        builder.appendCarriageReturn();
                        builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                        builder.append(total.getBytes());
                        final StarIOPort starPort = starIoExtManager.getPort();
                        if (starPort != null) {
                            starPort.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                        }
                    } catch (StarIOPortException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }

        /// PAX
        if(POSDevices.INSTANCE.isPaxE()) {
            final Manager m = MyApplication.getInstance().getManagerPaxE600(null);
            if (m != null) {
                new Thread(() -> {
                    String paxText;
                    try {
                        // PAX shows the last five detail lines and then the total. If the detail
                        // list shrinks while this thread reads it, the IndexOutOfBoundsException
                        // is logged and nothing is sent for that call.
                        int from = Math.max(myNote.getDetails().size() - 5, 0) ;
                        Debug.d(TAG, "from = " + from );
                        paxText = "<html> ";
                        for (int i = from; i < Math.min(from+5, myNote.getDetails().size()); i++) {
                            Debug.d(TAG, "i = " + i );
                            paxText += "<div align=\"left\"> " + myNote.getDetails().get(i).getQuantity() + " " + Tools.rA(myNote.getDetails().get(i).getOrderable().getName()) + "</div>";
                            paxText += "<div align=\"right\"> " + Tools.roundDecimals(ctx, myNote.getDetails().get(i).getDynamicTotalTTC(true)) + "</div>";
                            paxText += "<br/>";
                        }
                        paxText += "<div align=\"left\"><b>" + ctx.getString(R.string.total) + "</b></div>";
                        paxText += "<div align=\"right\">" + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC()) + "</div>";
                        paxText += "</html>";
                        m.sendDataToScreen(paxText);
                    } catch (IndexOutOfBoundsException e) {
                        Debug.e(TAG,"IndexOutOfBoundsException = " + e.getMessage()  );
                    }
                }).start();
            }
        }

        /// WEB APPLICATION
        if(MyApplication.getInstance().getMultiposServerService() != null && MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                JSONObject jo = new JSONObject();
                // Mode 1 carries both the whole basket and the line just added, each serialized
                // with writeInternalJSON.
                jo.put("basket", myNote.writeInternalJSON(ctx));
                jo.put("current", newOrder.writeInternalJSON(ctx));
                jo.put("mode", 1);
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(jo);
            } catch (JSONException je) {
                Debug.e(TAG, "JSONException", je);
            }
        }

    }
}
