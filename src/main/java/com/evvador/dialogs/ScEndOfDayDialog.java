/*
 * Builds an on-screen end-of-day report, or a period-close report, from one EndOfPeriod and offers
 * three actions: print it, mail a JPEG snapshot of it, or close the dialog. The constructor does
 * all the work. It inflates the layout, looks up every view, fills the header, fills the movement
 * sections, adds one card per service, adds the day totals, and adds the optional breakdowns that
 * local preferences switch on. The send-mail button runs SendMailBmpTask. That task renders the
 * scroll view's content with getBitmapFromView and writes it through saveBmp, which also stores
 * the file in newFile. It then shares that file through an ACTION_SEND chooser, so the sharing
 * step depends on saveBmp having run first in the same task.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.end_of_period.EndOfPeriodDetail;
import com.evvador.datas.end_of_period.EndOfPeriodInvoice;
import com.evvador.datas.end_of_period.EndOfPeriodService;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.views.RowLine;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * A dialog whose whole content is built once at construction; nothing in it is rebuilt after the
 * dialog is shown.
 */
public class ScEndOfDayDialog extends MyDialog {

    private static final String TAG = "ScEndOfDayDialog";
    /**
     * Subfolder of the app's external files directory; saveBmp joins it to that directory with
     * File.separator and writes every snapshot there.
     */
    private static final String END_OF_DAY_FOLDER = "EOD";

    private final Context ctx;
    /**
     * Assigned by saveBmp just before the JPEG is written and read by onPostExecute to build the
     * shared content URI; it is null until the first save and then keeps the last file path.
     */
    private File newFile;
    /**
     * Report source kept for the whole constructor; the print button hands this same object to the
     * print service rather than the rendered view.
     */
    private final EndOfPeriod endOfDay;

    /**
     * Computed once as "<end_of_day text> - <date>.jpg"; the same string is used as the JPEG file
     * name, the mail subject and the chooser title, so saving twice for the same date overwrites
     * the previous file.
     */
    private final String fileName;

    private final TextView denomination;
    private final TextView deviceName;
    private final TextView dayDate;
    private final TextView systemDate;
    private final TextView typeDocument;

    /**
     * Day-level summary views: totalDay, detailDay and reversedDay receive strings already
     * formatted by EndOfPeriod, and scrollView is the root that getBitmapFromView snapshots.
     */
    private final TextView totalDay;
    private final ScrollView scrollView;
    private final TextView reversedDay;
    private final TextView discountDay;
    private final TextView detailDay;

    /**
     * Fields named *Layout (and LayoutFree, LayoutNoteInfos) wrap whole sections whose visibility
     * is toggled, while the matching list fields are the containers that receive one row per item.
     */
    private final TextView listFree;
    private final LinearLayout layoutFree;
    private final LinearLayout listAdvancePaymentLayout;
    private final LinearLayout ListGiftChecksLayout;
    private final LinearLayout listCreditPaymentsLayout;
    private final LinearLayout listOrderPaymentsLayout;
    /**
     * This field is the day-level note view; inside the service loop a local variable with the
     * same name refers to each service card's own note view instead.
     */
    private final TextView listInfosNote;
    private final TextView listTvasHeader;
    private final LinearLayout listTvas;
    private final LinearLayout listSaleMethods;
    private final LinearLayout listAdvancePayments;
    private final LinearLayout listGiftChecks;
    private final LinearLayout listOrderPayments;
    private final LinearLayout listCreditPayments;
    private final LinearLayout ListSaleMethodsLayout;
    private final LinearLayout ListTvasLayout;
    private final LinearLayout listDayPayments;
    private final LinearLayout listDayCashPayments;
    /**
     * Despite its name, this container receives the per-seller collection rows built when
     * PRINT_DIVISION_BY_SELLERS_COLLECTION is enabled.
     */
    private final LinearLayout listDayLogs;
    private final LinearLayout LayoutNoteInfos;
    private final LinearLayout listInvoices;
    private final LinearLayout listRubric;
    private final LinearLayout listUsersDetails;

    /**
     * Constructor
     * @param endOfDay EndOfPeriod
     */
    public ScEndOfDayDialog(Context ctx, String date, final EndOfPeriod endOfDay) {
        // Passes the inflated report layout and three string ids, for print, send mail and back;
        // the positive, negative and neutral listeners set further down give those buttons their
        // behaviour.
        super(ctx, View.inflate(ctx, com.evvador.R.layout.end_of_day_view, null), com.evvador.R.string.print, com.evvador.R.string.send_mail, com.evvador.R.string.back);
        setButtonsVertical();
        this.ctx = ctx;
        this.endOfDay = endOfDay;

        // The date argument is used here for the file name and again later for the rubric query;
        // the dates shown on screen come from endOfDay instead.
        fileName = ctx.getString(R.string.end_of_day) + " - " +date  + ".jpg";
        denomination = this.getView().findViewById(R.id.denomination);

        deviceName = this.getView().findViewById(R.id.deviceName);
        dayDate = this.getView().findViewById(R.id.day_date);
        systemDate = this.getView().findViewById(R.id.system_date);
        typeDocument = this.getView().findViewById(R.id.typeDocument);

        totalDay = this.getView().findViewById(R.id.TotalDay);

        scrollView = this.getView().findViewById(R.id.scrollView);
        reversedDay = this.getView().findViewById(R.id.ReversedDay);

        discountDay = this.getView().findViewById(R.id.DiscountDay);

        detailDay = this.getView().findViewById(R.id.DetailDay);

        listFree = this.getView().findViewById(R.id.ListFree);
        layoutFree = this.getView().findViewById(R.id.LayoutFree);
        listAdvancePaymentLayout = this.getView().findViewById(R.id.ListAdvancePaymentLayout);
        ListGiftChecksLayout = this.getView().findViewById(R.id.ListGiftChecksLayout);
        listCreditPaymentsLayout = this.getView().findViewById(R.id.ListCreditPaymentsLayout);
        listOrderPaymentsLayout = this.getView().findViewById(R.id.ListOrderPaymentsLayout);
        listInfosNote = this.getView().findViewById(R.id.ListInfosNote);
        listTvasHeader = this.getView().findViewById(R.id.ListTvasHeader);
        listTvas = this.getView().findViewById(R.id.ListTvas);
        listSaleMethods = this.getView().findViewById(R.id.ListSaleMethods);
        listAdvancePayments = this.getView().findViewById(R.id.ListAdvancePayments);
        listGiftChecks = this.getView().findViewById(R.id.ListGiftChecks);
        listOrderPayments = this.getView().findViewById(R.id.ListOrderPayments);
        listCreditPayments = this.getView().findViewById(R.id.ListCreditPayments);
        ListSaleMethodsLayout = this.getView().findViewById(R.id.ListSaleMethodsLayout);
        ListTvasLayout = this.getView().findViewById(R.id.ListTvasLayout);
        listDayPayments = this.getView().findViewById(R.id.ListDayPayments);
        listDayCashPayments = this.getView().findViewById(R.id.ListDayCashPayments);
        listDayLogs = this.getView().findViewById(R.id.ListDayLogs);

        LayoutNoteInfos = this.getView().findViewById(R.id.LayoutNoteInfos);
        listInvoices = this.getView().findViewById(R.id.ListInvoices);
        listRubric = this.getView().findViewById(R.id.ListRubric);
        listUsersDetails = this.getView().findViewById(R.id.ListUsersPerDatails);

        // The VAT header text is formatted with the country's tax name, read from the
        // point-of-sale database helper.
        listTvasHeader.setText(ctx.getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName(  )));

        // The device name comes from local preferences and falls back to an empty string when none
        // is stored.
        deviceName.setText(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
        // Fermeture de période si totalPeriod existe
        if (endOfDay.totalPeriod != null) {
            // A non-null totalPeriod marks a period close: the document title becomes
            // audit_close_period and the date line shows totalPeriod.getPeriod() instead of
            // endOfDay.date; the same test later decides whether the VAT and sale-method sections
            // appear.
            typeDocument.setText(R.string.audit_close_period);
            dayDate.setText(endOfDay.totalPeriod.getPeriod());
        }
        else {
            typeDocument.setText(R.string.end_of_day);
            dayDate.setText(endOfDay.date);
        }
        // Date système
        systemDate.setText(Tools.now());

        setNeutralVisibility(View.VISIBLE);
        // The neutral (back) button is made visible and only dismisses the dialog.
        setNeutralListener(view -> dismiss());

        // Printing sends the EndOfPeriod data to the print service, which formats it on its own,
        // independently of the views built here.
        setPositiveListener(view -> MyApplication.getInstance().getPrintService().launchFlashInfo(endOfDay));
        if (POSDevices.INSTANCE.isPaxE()) {
            // On devices where isPaxE() returns true the send-mail button is hidden; the listener
            // is still attached on the next line, but a GONE view receives no clicks.
            setNegativeVisibility(View.GONE);
        }
        // Each tap creates a new task instance, so repeated taps render and save the snapshot
        // again.
        setNegativeListener(view -> new ScEndOfDayDialog.SendMailBmpTask().execute());

        denomination.setText(endOfDay.denomination);

        // The four movement sections follow the same rule: an empty list hides the whole section,
        // otherwise one RowLine per Movement shows the payment mean name on the left and the
        // rounded amount followed by MONEY_CHAR on the right.
        if (endOfDay.advancePayments.isEmpty()) {
            listAdvancePaymentLayout.setVisibility(View.GONE);
        } else {
            listAdvancePaymentLayout.setVisibility(View.VISIBLE);
            // Remplissage des acomptes
            for (Movement movement : endOfDay.advancePayments) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(movement.getPaymentMean().getName());
                String payment = Tools.roundDecimals(ctx, movement.getAmount()) + this.endOfDay.MONEY_CHAR;

                rowLine.setRowRight(payment);
                listAdvancePayments.addView(rowLine.getView());
            }
        }

        // Gift checks use the same empty-hides pattern as advance payments, with extra debug
        // logging of the visibility choice and of each payment mean name.
        if (endOfDay.giftChecks.isEmpty()) {
            Debug.d(TAG, "listGiftChecksLayout GONE");
            ListGiftChecksLayout.setVisibility(View.GONE);
        } else {
            Debug.d(TAG, "listGiftChecksLayout VISIBLE");
            ListGiftChecksLayout.setVisibility(View.VISIBLE);

            for (Movement movement : endOfDay.giftChecks) {
                RowLine rowLine = new RowLine(ctx);
                Debug.d(TAG, "getName " + movement.getPaymentMean().getName());
                rowLine.setRowLeft(movement.getPaymentMean().getName());
                String payment = Tools.roundDecimals(ctx, movement.getAmount()) + this.endOfDay.MONEY_CHAR;
                rowLine.setRowRight(payment);
                listGiftChecks.addView(rowLine.getView());

            }
        }

        // Order payments: same empty-hides rule and row format as the previous sections.
        if (endOfDay.orderPayments.isEmpty()) {
            listOrderPaymentsLayout.setVisibility(View.GONE);
        } else {
            listOrderPaymentsLayout.setVisibility(View.VISIBLE);
            for (Movement movement : endOfDay.orderPayments) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(movement.getPaymentMean().getName());
                String payment = Tools.roundDecimals(ctx, movement.getAmount()) + this.endOfDay.MONEY_CHAR;
                rowLine.setRowRight(payment);
                listOrderPayments.addView(rowLine.getView());
            }
        }

        // Credit payments: same empty-hides rule and row format as the previous sections.
        if (endOfDay.creditPayments.isEmpty()) {
            listCreditPaymentsLayout.setVisibility(View.GONE);
        } else {
            listCreditPaymentsLayout.setVisibility(View.VISIBLE);
            for (Movement movement : endOfDay.creditPayments) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(movement.getPaymentMean().getName());
                String payment = Tools.roundDecimals(ctx, movement.getAmount()) + this.endOfDay.MONEY_CHAR;
                rowLine.setRowRight(payment);
                listCreditPayments.addView(rowLine.getView());
            }
        }

        // One card per service. It is inflated with listInvoices as parent only so that its layout
        // params resolve (attachToRoot is false), and it is added to listInvoices at the end of
        // the loop once it has been filled.
        for (EndOfPeriodService service : this.endOfDay.getServices()) {
            MaterialCardView layoutService = (MaterialCardView) getLayoutInflater().inflate(R.layout.layout_service, listInvoices, false);

            LinearLayout layoutNoteInfos = layoutService.findViewById(R.id.LayoutNoteInfos);
            TextView listInfosNote = layoutService.findViewById(R.id.ListInfosNote);
            // A null or empty service note hides that card's note block; otherwise the text is set
            // and given the medium light text style.
            if (service.infosNote == null || service.infosNote.isEmpty()) {
                layoutNoteInfos.setVisibility(View.GONE);
            } else {
                listInfosNote.setText(service.infosNote);
                listInfosNote.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
            }

            TextView currentServiceTitle = layoutService.findViewById(R.id.ServiceTitle);
            // Produces "<service text> <number>" using the default locale, so the number's digits
            // follow the device locale.
            currentServiceTitle.setText(String.format(Locale.getDefault(), "%s %d", ctx.getString(R.string.service), service.number));

            TextView cashFlowBegin = layoutService.findViewById(R.id.CashFlowBegin);
            TextView cashFlowEnd = layoutService.findViewById(R.id.CashFlowEnd);


            // The opening cash float is always shown, rounded and followed by the merchant
            // currency symbol rather than MONEY_CHAR.
            cashFlowBegin.setText(String.format("%s : %s%s",ctx.getString(R.string.cashflow_initial), Tools.roundDecimals(ctx, service.cashFlowBegin), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            // The closing float is shown only when it is strictly positive; for example,
            // cashFlowEnd = 0 gives "<cashflow_final> : -", which also covers a service that has
            // not been closed yet.
            if (service.cashFlowEnd > 0) cashFlowEnd.setText(String.format("%s : %s%s",ctx.getString(R.string.cashflow_final), Tools.roundDecimals(ctx, service.cashFlowEnd), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            else cashFlowEnd.setText(String.format("%s : %s",ctx.getString(R.string.cashflow_final), "-"));

            // afficher/cacher ordres
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.eOdPrintInvoices, false)) {
                // Invoice details are added only when the eOdPrintInvoices preference is true
                // (default false); otherwise the ServiceInvoices container stays as the layout
                // defines it.
                LinearLayout serviceInvoices = layoutService.findViewById(R.id.ServiceInvoices);

                for (EndOfPeriodInvoice invoices : service.getInvoices()) {
                    // Each invoice block is inflated without a parent and later appended to
                    // serviceInvoices.
                    LinearLayout layoutInvoice = (LinearLayout) View.inflate(ctx, R.layout.layout_invoice, null);

                    TextView invoiceName = layoutInvoice.findViewById(R.id.InvoiceName);
                    // The invoice heading reads "name (hour)", and the total below it is rounded
                    // and followed by MONEY_CHAR.
                    invoiceName.setText(invoices.name + " (" + invoices.hour + ")");

                    TextView invoiceTotal = layoutInvoice.findViewById(R.id.InvoiceTotal);
                    invoiceTotal.setText(Tools.roundDecimals(ctx, invoices.totalTTC) + this.endOfDay.MONEY_CHAR);

                    // Si paramètre activé et s'il y a des infos à afficher
                    LinearLayout invoiceInfo = layoutInvoice.findViewById(R.id.InvoiceInfo);
                    // Extra invoice information lines appear only when eOdInfoOrder is true and
                    // the list is non-empty; in every other case the info block is hidden. The
                    // isEmpty() call requires informations to be non-null once the preference is
                    // on.
                    if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.eOdInfoOrder, false) && !invoices.informations.isEmpty()) {
                        for (String info : invoices.informations) {
                            TextView textView = new TextView(ctx);
                            textView.setText(info);
                            invoiceInfo.addView(textView);
                        }
                    } else invoiceInfo.setVisibility(View.GONE);

                    // Lignes de produits
                    LinearLayout invoiceDetail = layoutInvoice.findViewById(R.id.InvoiceDetail);
                    // Each product detail already carries its left and right text, so the strings
                    // are copied as-is into a left/right row with no formatting here.
                    for (EndOfPeriodDetail item : invoices.details) {
                        LinearLayout layoutLeftRight = (LinearLayout) View.inflate(ctx, R.layout.layout_left_right, null);
                        TextView textViewLeft = layoutLeftRight.findViewById(R.id.TextViewLeft);
                        TextView textViewRight = layoutLeftRight.findViewById(R.id.TextViewRight);

                        textViewLeft.setText(item.left);
                        textViewRight.setText(item.right);

                        invoiceDetail.addView(layoutLeftRight);
                    }

                    // Paiements
                    LinearLayout invoicePayment = layoutInvoice.findViewById(R.id.InvoicePayment);
                    // Each payment on the invoice becomes a left/right row with the payment mean
                    // name and the rounded amount followed by MONEY_CHAR.
                    for (Movement item : invoices.payments) {
                        LinearLayout layoutLeftRight = (LinearLayout) View.inflate(ctx, R.layout.layout_left_right, null);
                        TextView textViewLeft = layoutLeftRight.findViewById(R.id.TextViewLeft);
                        TextView textViewRight = layoutLeftRight.findViewById(R.id.TextViewRight);

                        textViewLeft.setText(item.getPaymentMean().getName());
                        textViewRight.setText(Tools.roundDecimals(ctx, item.getAmount()) + this.endOfDay.MONEY_CHAR);

                        invoicePayment.addView(layoutLeftRight);
                    }

                    serviceInvoices.addView(layoutInvoice);
                }
            }

            TextView currentServiceTotal = layoutService.findViewById(R.id.ServiceTotal);
            // The service total uses getAmountTTC(), and the detail line shows the ticket count
            // from service.size() next to the average from getAverageTTC().
            currentServiceTotal.setText(ctx.getString(R.string.total_service_ttc) + " " + Tools.roundDecimals(ctx, service.getAmountTTC()) + this.endOfDay.MONEY_CHAR);
            TextView currentServiceDetail = layoutService.findViewById(R.id.ServiceDetail);
            currentServiceDetail.setText(service.size() + " " + ctx.getString(R.string.tickets) + "   " + ctx.getString(R.string.average_s) + " : " + Tools.roundDecimals(ctx, service.getAverageTTC()) + this.endOfDay.MONEY_CHAR);

            TextView currentServiceDletedLines = layoutService.findViewById(R.id.ServiceNDletedLines);
            // The counts of deleted lines, notes and orders are appended raw after their labels,
            // with no rounding or formatting.
            currentServiceDletedLines.setText(this.ctx.getResources().getString(R.string.n_deleted_lines) + " "+service.getnDeletedLines());
            TextView currentServiceDletedNotes = layoutService.findViewById(R.id.ServiceNDletedNotes);
            currentServiceDletedNotes.setText(this.ctx.getResources().getString(R.string.n_deleted_notes) + " "+service.getnDeletedNotes());
            TextView currentServiceDletedOrders = layoutService.findViewById(R.id.ServiceNDletedOrders);
            currentServiceDletedOrders.setText(this.ctx.getResources().getString(R.string.n_deleted_orders) + " "+service.getnDeletedOrders());

            LinearLayout servicePayments = layoutService.findViewById(R.id.ServicePayments);
            LinearLayout serviceCashPamymentLayout = layoutService.findViewById(R.id.ServiceCashPayments);

            // Affichage des modes de paiement seulement si plus d'un service (ou en mode debug)
            if (this.endOfDay.getServices().size() > 1 || Debug.debug) {
                // This breakdown runs only when there is more than one service or Debug.debug is
                // set; with a single service the day-level section further down already shows the
                // same figures.
                for (TicketHelper.TotalPerPaymentMean paymentMean : service.payments) {
                    RowLine rowLine = new RowLine(ctx);
                    rowLine.setRowLeft(paymentMean.getNamePayementMean());
                    String payment = paymentMean.getTotalPaymentMeanString() + this.endOfDay.MONEY_CHAR;
                    // The converted amount is added only when conversion is neither 1 nor 0; the 0
                    // test avoids a division by zero. For example, a total of 20 with conversion 2
                    // appends " (10)" after rounding.
                    if (paymentMean.getConversion() != 1 && paymentMean.getConversion() != 0) {
                        payment += " (" + Tools.roundDecimals(ctx, paymentMean.getTotalPaymentMeanFloat() / paymentMean.getConversion()) + ")";
                    }
                    rowLine.setRowRight(payment);
                    // Cash, money and cashback means are left out of this list because the four
                    // cash rows below show them; their RowLine is still built, just never
                    // attached.
                    if (paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASH && paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_MONEY && paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASHBACK)
                        servicePayments.addView(rowLine.getView());
                }

                // A tips row is added only for a positive tip total, and its amount carries no
                // currency suffix.
                if (service.getTips() > 0) {
                    RowLine rowLine = new RowLine(ctx);
                    rowLine.setRowLeft(this.ctx.getResources().getString(R.string.tips).toUpperCase(Locale.ROOT));
                    rowLine.setRowRight(Tools.roundDecimals(ctx, service.getTips()));
                    servicePayments.addView(rowLine.getView());
                }

                // The cash block has four rows: cash total, money received (italic), cashback
                // given (italic) and cash net (italic). The first three are set to size 14; the
                // net row keeps the default size.
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(MovementConstant.getCash(ctx).getName());
                rowLine.setRowRight(Tools.roundDecimals(ctx, service.getCashTotal()) + this.endOfDay.MONEY_CHAR);
                rowLine.setSize(14f);
                serviceCashPamymentLayout.addView(rowLine.getView());
                // Encaissé
                RowLine rowLineCashMoney = new RowLine(ctx);
                rowLineCashMoney.setRowLeftItalic();
                rowLineCashMoney.setRowLeft(MovementConstant.getMoney(ctx).getName());
                rowLineCashMoney.setRowRight(Tools.roundDecimals(ctx, service.getCashMoney()) + this.endOfDay.MONEY_CHAR);
                rowLineCashMoney.setSize(14f);
                serviceCashPamymentLayout.addView(rowLineCashMoney.getView());
                // On rend le monnaie qu'on a demandé
                RowLine rowLineCashCashBack = new RowLine(ctx);
                rowLineCashCashBack.setRowLeftItalic();
                rowLineCashCashBack.setRowLeft(MovementConstant.getCashback(ctx).getName());
                rowLineCashCashBack.setRowRight(Tools.roundDecimals(ctx, service.getCashCashback()) + this.endOfDay.MONEY_CHAR);
                rowLineCashCashBack.setSize(14f);
                serviceCashPamymentLayout.addView(rowLineCashCashBack.getView());
                RowLine rowLineCashNet = new RowLine(ctx);
                rowLineCashNet.setRowLeftItalic();
                rowLineCashNet.setRowLeft(MovementConstant.getCash(ctx).getName() + " NET");
                rowLineCashNet.setRowRight(Tools.roundDecimals(ctx, service.getCashNet()) + this.endOfDay.MONEY_CHAR);
                serviceCashPamymentLayout.addView(rowLineCashNet.getView());
            }

            // The filled card is attached here, so services appear in the order returned by
            // getServices().
            listInvoices.addView(layoutService);
        }

        // These three strings are produced entirely by EndOfPeriod; this dialog only displays
        // them.
        totalDay.setText(this.endOfDay.getTotalDay());
        detailDay.setText(this.endOfDay.getDetailDay());
        reversedDay.setText(this.endOfDay.getReversedDay());

        // Afficher/cacher les totaux par rubrique
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_RUBRIC, false)) {
            // Rubric totals are fetched from the database here, in the constructor, using the date
            // argument rather than data held in endOfDay. The left side uses each rubric's
            // toString() and the right side its total price string.
            this.getView().findViewById(R.id.LayoutListRubric).setVisibility(View.VISIBLE);
            List<NoteDetailHelper.RubricTotalAndPrice> rubricList = MyApplication.getInstance().getDatabase().noteDetailHelper.getTotalPerRubric(date);
            for (NoteDetailHelper.RubricTotalAndPrice rubric : rubricList) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(rubric.toString());
                rowLine.setRowRight(rubric.getTotalPrice());
                listRubric.addView(rowLine.getView());
            }
        } else this.getView().findViewById(R.id.LayoutListRubric).setVisibility(View.GONE);

        // Afficher/cacher les modes de paiements par utilisateurs
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SELLERS_COLLECTION, false)) {
            // For each seller, a summary row with name and total plus the currency symbol is
            // followed by one left/right line per payment mean from that seller's map, all in
            // listDayLogs.
            this.getView().findViewById(R.id.LayoutListUsersCollections).setVisibility(View.VISIBLE);

            List<TicketHelper.TotalPerSellers> listUserPerMeanPayment = this.endOfDay.getListSellers();
            for (TicketHelper.TotalPerSellers totalPerSellers : listUserPerMeanPayment) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(totalPerSellers.getNameSellers() + " : ");
                rowLine.setRowRight(totalPerSellers.getTotalSellers() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                listDayLogs.addView(rowLine.getView());


                Map<String, Float> listUserModePaiement = totalPerSellers.getListTotalPerPaymentMean();
                // Lines follow the map's keySet iteration order. Values are printed with
                // String.valueOf on a Float, so 12.5f shows as "12.5", with no rounding and no
                // currency symbol.
                for (String item : listUserModePaiement.keySet()) {
                    LinearLayout layoutLeftRight = (LinearLayout) View.inflate(ctx, R.layout.layout_left_right, null);
                    TextView textViewLeft = layoutLeftRight.findViewById(R.id.TextViewLeft);
                    TextView textViewRight = layoutLeftRight.findViewById(R.id.TextViewRight);

                    textViewLeft.setText(item);
                    textViewRight.setText(String.valueOf(listUserModePaiement.get(item)));

                    listDayLogs.addView(layoutLeftRight);
                }
            }
        } else this.getView().findViewById(R.id.LayoutListUsersCollections).setVisibility(View.GONE);

        // Afficher/cacher les totaux par utilisateurs
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SELLERS_SALES, false) && !this.endOfDay.getListTotalPerSellers().isEmpty()) {
            // This section needs both the PRINT_DIVISION_BY_SELLERS_SALES preference and a
            // non-empty list; if either is missing, the section is hidden.
            this.getView().findViewById(R.id.LayoutListUsersPerDatails).setVisibility(View.VISIBLE);
            List<NoteDetailHelper.TotalPerSellers> listUserPerDetails = this.endOfDay.getListTotalPerSellers();
            for (NoteDetailHelper.TotalPerSellers user : listUserPerDetails) {
                RowLine rowLine = new RowLine(ctx);
                rowLine.setRowLeft(user.toString());
                rowLine.setRowRight(user.getTotal());
                listUsersDetails.addView(rowLine.getView());
            }
        } else this.getView().findViewById(R.id.LayoutListUsersPerDatails).setVisibility(View.GONE);

        // The day-level payment list prefixes each name with its usage count and applies the same
        // conversion suffix and cash/money/cashback exclusion as the per-service list.
        for (TicketHelper.TotalPerPaymentMean paymentMean : this.endOfDay.getTotalPerPaymentMeanList()) {
            RowLine rowLine = new RowLine(ctx);
            rowLine.setRowLeft(paymentMean.getNbPaymentMean() + " " + paymentMean.getNamePayementMean());
            String payment = paymentMean.getTotalPaymentMeanString() + this.endOfDay.MONEY_CHAR;
            if (paymentMean.getConversion() != 1f && paymentMean.getConversion() != 0f) {
                payment += " (" + Tools.roundDecimals(ctx, paymentMean.getTotalPaymentMeanFloat() / paymentMean.getConversion()) + ")";
            }
            rowLine.setRowRight(payment);
            if (paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASH && paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_MONEY && paymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASHBACK)
                listDayPayments.addView(rowLine.getView());
        }

        // The day tip total gets its own row only when it is positive, again without a currency
        // suffix.
        if (this.endOfDay.getTips() > 0) {
            RowLine rowLine = new RowLine(ctx);
            rowLine.setRowLeft(this.ctx.getResources().getString(R.string.tips).toUpperCase(Locale.ROOT));
            rowLine.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.getTips()));
            listDayPayments.addView(rowLine.getView());
        }

        // This rowLine variable is reused later for the VAT and sale-method rows, which assign new
        // RowLine instances to it.
        RowLine rowLine = new RowLine(ctx);
        rowLine.setRowLeft(MovementConstant.getCash(ctx).getName());
        rowLine.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.cashTotal) + this.endOfDay.MONEY_CHAR);
        rowLine.setSize(14f);
        listDayCashPayments.addView(rowLine.getView());
        // Encaissé
        RowLine rowLineCashMoney = new RowLine(ctx);
        rowLineCashMoney.setRowLeftItalic();
        rowLineCashMoney.setRowLeft(MovementConstant.getMoney(ctx).getName());
        rowLineCashMoney.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.cashMoney) + this.endOfDay.MONEY_CHAR);
        rowLineCashMoney.setSize(14f);
        listDayCashPayments.addView(rowLineCashMoney.getView());


        RowLine rowLineCashCashBack = new RowLine(ctx);
        rowLineCashCashBack.setRowLeftItalic();
        rowLineCashCashBack.setRowLeft(MovementConstant.getCashback(ctx).getName());
        rowLineCashCashBack.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.cashCashback) + this.endOfDay.MONEY_CHAR);
        rowLineCashCashBack.setSize(14f);
        listDayCashPayments.addView(rowLineCashCashBack.getView());

        RowLine rowLineCashNet = new RowLine(ctx);
        rowLineCashNet.setRowLeftItalic();
        rowLineCashNet.setRowLeft(MovementConstant.getCash(ctx).getName() + " NET");
        rowLineCashNet.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.cashNet) + this.endOfDay.MONEY_CHAR);
        listDayCashPayments.addView(rowLineCashNet.getView());

        // The cumulative cash recycler row is shown for any non-zero value, negative ones
        // included, with the merchant currency symbol.
        if (this.endOfDay.cashRecyclerCash != 0) {
            RowLine rowLineRecyclerCash = new RowLine(ctx);
            rowLineRecyclerCash.setRowLeftItalic();
            rowLineRecyclerCash.setRowLeft(ctx.getString(R.string.cumul_cash_recycler).toUpperCase());
            rowLineRecyclerCash.setRowRight(Tools.roundDecimals(ctx, this.endOfDay.cashRecyclerCash) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            rowLineRecyclerCash.setSize(14f);
            listDayCashPayments.addView(rowLineRecyclerCash.getView());
        }

        // Afficher/cacher les totaux par colonnes TVAs
        ListSaleMethodsLayout.setVisibility(View.GONE);
        // Both sections start hidden, and only a period close (non-null totalPeriod) can make them
        // visible, so a plain end of day never shows VAT or sale-method totals.
        ListTvasLayout.setVisibility(View.GONE);

        if (this.endOfDay.totalPeriod != null) {
            ListTvasLayout.setVisibility(View.VISIBLE);

            // Lignes de TVAs
            for (TicketHelper.Tva tva : this.endOfDay.getListTva()) {
                // Each VAT rate produces two rows: a bullet row "name rate" with the VAT amount,
                // and a row with the HT and TTC totals, each followed by the currency symbol.
                rowLine = new RowLine(ctx);
                rowLine.setRowLeft("• " + tva.getName() + " " + tva.getRate());
                rowLine.setRowRight(tva.getTotalTVA() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                listTvas.addView(rowLine.getView());

                rowLine = new RowLine(ctx);
                rowLine.setRowLeft(ctx.getString(R.string.ht) + " = " + tva.getTotalHT() + MerchantAccount.Companion.getInstance().currency.getSymbol() + " / " + ctx.getString(R.string.ttc) + " = " + tva.getTotalTTC() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                listTvas.addView(rowLine.getView());
            }

            // Unlike the other PRINT_DIVISION_* preferences, this one defaults to true, so sale
            // methods are shown when the preference has never been stored.
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SALE_METHODS, true)) {
                ListSaleMethodsLayout.setVisibility(View.VISIBLE);
                // Lignes de méthodes de ventes
                for (TicketHelper.TotalPointOfSale saleMethod : this.endOfDay.getListTotalSaleMethod()) {
                    rowLine = new RowLine(ctx);
                    rowLine.setRowLeft("• " + saleMethod.getName() + " : ");
                    rowLine.setRowRight(saleMethod.getTotal() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                    listSaleMethods.addView(rowLine.getView());

                    // Under each sale method, every VAT rate adds two italic rows: the VAT amount
                    // inline on the left, then the HT/TTC totals, with nothing on the right side.
                    for (TicketHelper.Tva tvaOfPointOfSale : saleMethod.getListTvaOfPointOfSale()) {
                        rowLine = new RowLine(ctx);
                        rowLine.setRowLeft(tvaOfPointOfSale.getName() + " " + tvaOfPointOfSale.getRate() + " : " + tvaOfPointOfSale.getTotalTVA() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                        rowLine.setRowLeftItalic();
                        listSaleMethods.addView(rowLine.getView());

                        rowLine = new RowLine(ctx);
                        rowLine.setRowLeft(ctx.getString(R.string.ht) + " = " + tvaOfPointOfSale.getTotalHT() + MerchantAccount.Companion.getInstance().currency.getSymbol() + " / " + ctx.getString(R.string.ttc) + " = " + tvaOfPointOfSale.getTotalTTC() + MerchantAccount.Companion.getInstance().currency.getSymbol());
                        rowLine.setRowLeftItalic();
                        listSaleMethods.addView(rowLine.getView());

                    }
                }
            }
        }

        discountDay.setVisibility(View.GONE);

        // The free-items block appears only when the quantity is positive; it shows the quantity
        // and the rounded amount on two lines in one text view.
        if (this.endOfDay.frees.quantity > 0) {
            layoutFree.setVisibility(View.VISIBLE);
            listFree.setText(ctx.getString(R.string.quantity) + " : " + this.endOfDay.frees.quantity + "\n"
                    + ctx.getString(R.string.total_amount) + " : " + Tools.roundDecimals(ctx, this.endOfDay.frees.amount) + this.endOfDay.MONEY_CHAR);
            listFree.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
        } else layoutFree.setVisibility(View.GONE);

        // Si des informations de note sont renseignées
        if (this.endOfDay.infosNote == null || this.endOfDay.infosNote.isEmpty()) {
            // At this point listInfosNote refers to the day-level field again, because the service
            // loop's local variable has gone out of scope.
            LayoutNoteInfos.setVisibility(View.GONE);
        } else {
            listInfosNote.setText(this.endOfDay.infosNote);
            listInfosNote.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
        }
    }

    public Bitmap getBitmapFromView() {
        // The bitmap uses the full measured size of the scroll view's child, so the whole report
        // is captured and not just the visible part. RGB_565 has no alpha channel, and
        // createBitmap throws if the child has not been laid out yet and measures zero.
        Bitmap returnedBitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(), scrollView.getChildAt(0).getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        // Fond blanc sous le contenu
        canvas.drawColor(-1);
        // The ScrollView draws itself and its content onto the white-filled canvas.
        scrollView.draw(canvas);
        return returnedBitmap;
    }

    public File saveBmp(Bitmap bmp) {
        // mkdirs() returns false when the directory already exists, so this error is logged on
        // every save after the first one and the code carries on regardless.
        File dir = new File(ctx.getExternalFilesDir(null) + File.separator + END_OF_DAY_FOLDER);
        if (!dir.mkdirs()) {
            Debug.e(TAG, "failure or if the directory already existed.");
        }
        FileOutputStream out;
        try {
            // The same name is reused for each date and the stream opens with append false, so an
            // earlier snapshot for that date is replaced; newFile is set before writing so the
            // share step can find it.
            newFile = new File(dir, fileName);
            out = new FileOutputStream(newFile, false);
            // The image is compressed as JPEG at quality 90.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return newFile;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            // Any exception during writing is logged and turned into a null result, which
            // onPostExecute reports as an error.
            return null;
        }
    }
    /**
     * An inner, non-static class, so it calls the dialog's getBitmapFromView, saveBmp and dismiss
     * and reads fileName, newFile and ctx directly.
     */
    private class SendMailBmpTask {

        public void execute() {
            Debug.d(TAG, "execute() is called");
            // doInBackground and onPostExecute are handed to Observable.Companion.fromCallable as
            // the work and result callbacks; the third callback only logs the throwable and
            // returns null.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, t -> {
                Debug.e(TAG, "Throwable " + t.getMessage());
                return null;
            });
        }
        /**
         * Renders then saves; the result is the written file, or null if saving failed.
         */
        protected File doInBackground() {
            final Bitmap bitmap = getBitmapFromView();
            return saveBmp(bitmap);
        }

        protected Unit onPostExecute(File result) {
            // The dialog is closed before the chooser is launched, so on failure the error alert
            // appears without the report behind it.
            dismiss();
            if (result != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("application/image");
                // The recipient is the single address stored under the mail preference; an empty
                // string is passed when none is set.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.mail,"")});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                // FileProvider builds a content URI for newFile; the authority string must match a
                // provider declared in the manifest, and the file must lie under one of its
                // configured paths, or getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.example.fileprovider", newFile);
                Debug.d(TAG, "contentUri = " + contentUri.toString());
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // A chooser titled with the file name lets the user pick the sending app, and the
                // activity is started from ctx.
                ctx.startActivity(Intent.createChooser(sendIntent, fileName));
            } else AlertView.showError(R.string.error_retry, ctx);
            // A Kotlin Unit return type needs an explicit null return when called from Java.
            return null;
        }
    }
}
