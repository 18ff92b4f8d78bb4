/*
 * Shows a finished or in-progress note as a read-only receipt inside a dialog, and builds all of
 * its content once in the constructor. The constructor inflates the invoice layout and looks up
 * every view, then fills the merchant header through informations(). It then fills the references,
 * the reversal banner, the client credit, the date, the order rows (via the recursive loadRow),
 * the totals and, for closed notes, the payment, tip and tax sections. Only a close action is
 * offered.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScInvoiceDialog extends MyDialog {

    public static final String TAG = "ScInvoiceDialog";

    protected Context ctx;

    private final ImageView ticketLogo;
    private final TextView denomination;
    /**
     * Point-of-sale details read once at construction; when null, informations() leaves the header
     * views with their layout defaults.
     */
    private final PointOfSale info;
    private final TextView address;
    private final TextView address2;
    private final TextView phone;
    private final TextView clientName;
    private final TextView clientOldCredit;
    private final TextView clientNewCredit;

    protected LinearLayout layoutClient;


    private final TextView rTicket;
    private final TextView rInvoice;
    private final TextView nPeople;
    private final TextView rNote;
    private final TextView invoiceReference;
    private final TextView reverseAlert;
    private final TextView invoiceDate;
    private final TextView amount;
    private final TextView amountTips;
    private final TextView amountHt;

    protected LinearLayout details;
    protected LinearLayout paymentsList;

    public LinearLayout sectionHT;
    protected LinearLayout linearLayoutTVAs;

    public LinearLayout ticketHeader;
    public LinearLayout sectionTVAs;
    public LinearLayout sectionPayments;
    public LinearLayout sectionTips;

    public ScInvoiceDialog(Context ctx, NoteTicket note) {
        super(ctx, View.inflate(ctx, R.layout.invoice_view,null));
        this.ctx = ctx;

        // Must be assigned before informations() runs below, since that method reads this field.
        info = MyApplication.getPointOfSaleInfos();

        ticketLogo = getView().findViewById(R.id.ticketLogo);

        denomination = getView().findViewById(R.id.denomination);
        address = getView().findViewById(R.id.address);
        address2 = getView().findViewById(R.id.address2);
        phone = getView().findViewById(R.id.phone);
        clientName = getView().findViewById(R.id.client_name);
        clientOldCredit = getView().findViewById(R.id.client_old_credit);
        clientNewCredit = getView().findViewById(R.id.client_new_credit);

        layoutClient = getView().findViewById(R.id.layout_client);

        rTicket = getView().findViewById(R.id.r_ticket);
        rInvoice = getView().findViewById(R.id.r_invoice);
        nPeople = getView().findViewById(R.id.n_people);
        rNote = getView().findViewById(R.id.r_note);
        invoiceReference = getView().findViewById(R.id.invoice_reference);
        reverseAlert = getView().findViewById(R.id.reverse_alert);
        invoiceDate = getView().findViewById(R.id.invoice_date);

        amount = getView().findViewById(R.id.amount);
        amountTips = getView().findViewById(R.id.amount_tips);
        amountHt = getView().findViewById(R.id.amount_ht);

        details = getView().findViewById(R.id.linearLayoutDetails);
        paymentsList = getView().findViewById(R.id.linearLayoutPayments);

        sectionHT = getView().findViewById(R.id.sectionHT);

        linearLayoutTVAs = getView().findViewById(R.id.linearLayoutTVAs);

        ticketHeader = getView().findViewById(R.id.ticketHeader);
        sectionTVAs = getView().findViewById(R.id.sectionTVAs);
        sectionPayments = getView().findViewById(R.id.sectionPayments);
        sectionTips = getView().findViewById(R.id.section_tips);

        // Runs only after every header view has been looked up; calling it earlier would
        // dereference null fields.
        informations();

        setNegativeListener(view -> dismiss());

        // The dialog is display-only: the negative button dismisses it and the positive button is
        // hidden.
        setPositiveVisibility(View.GONE);

        TextView quantity = getView().findViewById(R.id.quantity_order);
        quantity.setText(note.getQuantity() + " " + ctx.getString(R.string.items));

        // An empty reference hides the line; the same rule applies to the ticket and note
        // references below.
        if(!note.getInvoiceReference().isEmpty()) {
            rInvoice.setVisibility(View.VISIBLE);
            rInvoice.setText(ctx.getString(R.string.invoice) + " " + note.getInvoiceReference());
        } else
            rInvoice.setVisibility(View.GONE);

        if(!note.getTicketReference().isEmpty()) {
            rTicket.setVisibility(View.VISIBLE);
            rTicket.setText(CountrySpecification.getFiscalTicketTerm(ctx) + " " + note.getTicketReference());
        } else
            rTicket.setVisibility(View.GONE);

        if(!note.getrNote().isEmpty()) {
            rNote.setVisibility(View.VISIBLE);
            rNote.setText(ctx.getString(R.string.note) + " " + note.getrNote());
        } else
            rNote.setVisibility(View.GONE);

        // A note that is itself a reversal gets the red banner and takes precedence. A note that
        // has been reversed (positive reversal id) gets the green banner. Any other note hides the
        // banner.
        if(note.isReverse()) {
            reverseAlert.setVisibility(View.VISIBLE);
            reverseAlert.setBackgroundColor(ctx.getResources().getColor(R.color.dark_red));
            reverseAlert.setText(R.string.reverse_invoice);
        } else if(note.getReversalInvoiceId() > 0) {
            reverseAlert.setVisibility(View.VISIBLE);
            reverseAlert.setBackgroundColor(ctx.getResources().getColor(R.color.green));
            reverseAlert.setText(ctx.getString(R.string.reverse_on));
        } else {
            reverseAlert.setVisibility(View.GONE);
        }

        // The standalone invoice reference view is always hidden; the reference is shown through
        // rInvoice instead.
        invoiceReference.setVisibility(View.GONE);

        // Each info note becomes one "name : first value" line, and the lines are joined with
        // newlines into a single text view.
        ArrayList<String> infos = new ArrayList<>();
        for(InfoNote infoNote : note.getInfoNotes())
            infos.add(infoNote.getName() + " : " + infoNote.getFirstValue());
        nPeople.setText(Tools.implode("\n", infos));

        // Without a client the whole client block is hidden. With a client but no credit history,
        // only the two credit lines are hidden and the name stays.
        if(note.getClient() != null) {
            clientName.setText(note.getClient().toString());
            if(note.getCreditHistory() != null) {
                String oldStr = ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, note.getCreditHistory().getOldCredit()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
                String newStr = ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, note.getCreditHistory().getNewCredit()) + MerchantAccount.Companion.getInstance().currency.getSymbol();

                clientOldCredit.setText(oldStr);
                clientNewCredit.setText(newStr);
            } else {
                clientNewCredit.setVisibility(View.GONE);
                clientOldCredit.setVisibility(View.GONE);
            }
        } else {
            layoutClient.setVisibility(View.GONE);
        }

        Date date;
        try {
            // Stored dates use "yyyy-MM-dd HH:mm:ss" and are shown as "dd-MM-yyyy, HH:mm". On a
            // parse failure the error is logged and the date view keeps its layout text.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(note.getDate());
            invoiceDate.setText("" + new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.getDefault()).format(date));
        } catch (ParseException parseException) {
            Debug.e(TAG, "ParseException", parseException);
        }
        // Fills the order list before the totals; rows are appended to the details container in
        // depth-first order.
        loadRow(note.getDetails());
        
        // The TTC total is always shown. The HT total is shown only when the note level is above
        // PAYABLE; otherwise the HT section is hidden.
        amount.setText(Tools.roundDecimals(ctx, note.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        // sectionHT
        if(note.getLevel() > NoteTicket.PAYABLE)
            amountHt.setText(Tools.roundDecimals(ctx, note.getTotalHT()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        else
            sectionHT.setVisibility(View.GONE);

        // sectionTVAs
        if(note.getLevel() >= NoteTicket.CLOSED) {
            // Payments and taxes appear only for notes at CLOSED level or above. An empty payment
            // list hides its section, and the loop below then adds nothing.
            if(note.getPayments().isEmpty())
                sectionPayments.setVisibility(View.GONE);

            // Sums getSumForTips() over the movements whose tip value is positive; for example,
            // tips of 2.5 and 1.0 give 3.5. The sum is shown without roundDecimals.
            float totalTips = 0;
            for (Movement movement : note.getPayments()) {
                TextView p = new TextView(ctx);
                // Each payment line uses the movement's own currency string, while the tip and tax
                // lines use the merchant currency symbol.
                p.setText(movement.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, movement.getSum()) + movement.getnCurrency());

                p.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                paymentsList.addView(p);

                // A movement with tips gets an extra, smaller line right under its payment line.
                if(movement.getTips() > 0) {
                    totalTips += movement.getSumForTips();

                    p = new TextView(ctx);
                    p.setText(this.ctx.getString(R.string.payment_tips, movement.getSumForTips() + MerchantAccount.Companion.getInstance().currency.getSymbol()));
                    p.setTextAppearance(ctx, R.style.dialog_text);
                    paymentsList.addView(p);
                }
            }

            // The tips section is made visible only for a positive total; otherwise it keeps its
            // layout visibility.
            if(totalTips > 0) {
                sectionTips.setVisibility(View.VISIBLE);
                amountTips.setText(totalTips + MerchantAccount.Companion.getInstance().currency.getSymbol());
            }

            if(note.getTaxes().isEmpty())
                sectionTVAs.setVisibility(View.GONE);

            // Each tax entry adds a heading with rate name, percent and VAT amount, then an HT/TTC
            // line, then a discount line only when the discount is nonzero.
            for (NoteTaxe taxe : note.getTaxes()) {

                TextView p = new TextView(ctx);
                p.setText(taxe.getTvaRate().getName() + " " + taxe.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, taxe.getTotalTVA()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                p.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                linearLayoutTVAs.addView(p);

                p = new TextView(ctx);
                p.setText("HT = " + Tools.roundDecimals(ctx, taxe.getTotalHT()) + MerchantAccount.Companion.getInstance().currency.getSymbol() + " / TTC = " + Tools.roundDecimals(ctx, taxe.getTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                p.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                linearLayoutTVAs.addView(p);

                if(taxe.getTotalDiscount() != 0) {
                    p = new TextView(ctx);
                    p.setText(ctx.getString(R.string.discount) + " = " + Tools.roundDecimals(ctx, taxe.getTotalDiscount()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                    p.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                    linearLayoutTVAs.addView(p);
                }
            }
        } else {
            // Notes below CLOSED show neither payments nor taxes.
            sectionPayments.setVisibility(View.GONE);
            sectionTVAs.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one inflated row per order detail and then recurses into that detail's attributes,
     * so each attribute row sits right below its parent. A skipped detail also skips its
     * attributes, because continue comes before the recursion.
     */
    private void loadRow(List<OrderDetail> orders){
    	
        for(OrderDetail orderDetail : orders){

            // Details whose orderable id is -5 are skipped when hasSameParticipation reports a
            // match for their uuid within the same list.
            if(orderDetail.getOrderable().getId() == -5 && orderDetail.hasSameParticipation(orders, orderDetail.getUuid())) {
                Debug.d(TAG, "hasSameParticipation");
                continue;
            }

            View row = View.inflate(ctx, R.layout.adapter_overview_order, null);

            TextView quantity = row.findViewById(R.id.adapter_order_quantity);
            TextView name = row.findViewById(R.id.adapter_order_name);
            TextView price = row.findViewById(R.id.adapter_order_price);

            // Only quantity, name and price are used, so the row's extra content area is hidden.
            row.findViewById(R.id.adapter_order_content).setVisibility(View.GONE);

            quantity.setText(String.valueOf(orderDetail.getQuantity()));
            name.setText(orderDetail.getOrderable().getName().toUpperCase());
            // Shows the unit TTC price and the dynamic TTC total, both rounded, separated by a
            // slash.
            price.setText(Tools.roundDecimals(ctx, orderDetail.getUnitTTC()) + "/" + Tools.roundDecimals(ctx, orderDetail.getDynamicTotalTTC(false)));

            details.addView(row);
            loadRow(orderDetail.getAttributes());
        }
    }
    
    /**
     * Fills the merchant header from info and does nothing when info is null. The logo shows only
     * when a bitmap exists and the device is landscape 720p. The landline and mobile numbers are
     * joined with " / ", and the phone view is hidden when both are empty.
     */
    private void informations(){
    	if(info != null){
    		denomination.setText(info.getName());
            if(info.getBitmapLogo() != null && OrientationManager.isLandscape720p(ctx)) {
                ticketLogo.setVisibility(View.VISIBLE);
            	ticketLogo.setImageBitmap(info.getBitmapLogo());
            } else
                ticketLogo.setVisibility(View.GONE);

            address.setText(info.getAddress());
            address2.setText(info.getPostalCode() + " " + info.getCity());

            ArrayList<String> phones = new ArrayList<>();
            if(!info.getPhone().isEmpty())
                phones.add(info.getPhone());
            if(!info.getMobile().isEmpty())
                phones.add(info.getMobile());

            if(phones.isEmpty())
                phone.setVisibility(View.GONE);
            else {
                phone.setVisibility(View.VISIBLE);
                phone.setText(Tools.implode(" / ", phones));
            }
    	}
    }
    
}
