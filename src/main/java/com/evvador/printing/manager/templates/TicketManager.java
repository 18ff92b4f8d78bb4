/*
 * Builds the printed output for a note: sales tickets and invoices with prices, gift tickets
 * without prices, per-payer payment proofs (justificatifs), asset vouchers and service stubs. Both
 * public print entry points go through printTicket. It first bumps and saves the matching print
 * counter and may record a reprint history entry. It then writes the header, detail lines, totals,
 * payments, taxes, loyalty points, footer and signature, and cuts the paper. After the cut it
 * prints either one proof per payer, each followed by that payer's assets, or all assets at once.
 * Calls such as boldOn, mediumSize and alignLeft change printer state that lasts until changed
 * again, so each section sets the size, font and alignment it needs.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvador.R;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.zxing.BarcodeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Inherits its output helpers (text, lineFeed, header, footer, cut, ...) and the printer, ctx,
 * printingTask, userInfo and currencySymbol members from PrinterManager. The invoice flag is fixed
 * at construction and decides which counter, unit-price line and signature a closed note gets.
 */
public class TicketManager extends PrinterManager {

    /**
     * When true, closed notes count their prints in nbPrintF, show a unit price excluding tax
     * under each rate row, and are signed with the client information's restitution signature.
     */
    private final boolean invoice;
    /**
     * Column width passed to Tools.padLeft for each line total, so totals of different lengths
     * line up under the header's total column.
     */
    private final int PAD_PRICE = 8;
    /**
     * Column width passed to Tools.padRight for the quantity that starts each detail line.
     */
    private final int PAD_QTY = 4;

    /**
     * printer.init() runs right after super, before any formatting command is queued. Because
     * invoice is final, one instance prints either invoices or plain tickets for closed notes,
     * never both.
     */
    public TicketManager(Context context, PrintingTask printingTask, boolean invoice) {
        super(context, printingTask);
        Debug.d("PrinterManager", "TicketManager is called");
        this.printer.init();
        this.invoice = invoice;
    }

    /**
     * Plain sales-ticket manager; closed notes count their prints in nbPrintT.
     */
    public TicketManager(Context context, PrintingTask printingTask) {
        this(context, printingTask, false);
    }

    /**
     * Prints lines from the in-memory OrderDetail tree. It is used for notes not yet closed, and
     * as the fallback when the database returns no detail rows for a closed ticket. Each detail's
     * attributes are printed by a recursive call with the same layout. The recursion still runs
     * when the parent line itself was not printed, so attributes of a zero-priced parent can
     * appear on their own.
     */
    private void printDetailsNote(List<OrderDetail> details) {
        Debug.d("PrinterManager", "printDetailsNote() is called");
        for (OrderDetail orderDetail : details) {
            // A detail whose orderable id is -5 is skipped when hasSameParticipation reports a
            // matching entry for its uuid. Because continue comes before the recursive call, that
            // detail's attributes are skipped too.
            if (orderDetail.getOrderable().getId() == -5 && orderDetail.hasSameParticipation(details, orderDetail.getUuid()))
                continue;

            // A line prints when the PRINT_ZERO_PRODUCTS preference is on, its dynamic total is
            // non-zero, or it is free. For example, a 0.00 non-free line with the preference off
            // prints nothing, but its attributes are still visited below.
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ZERO_PRODUCTS, false) || orderDetail.getDynamicTotalTTC(false) != 0 || orderDetail.isFree()) {
                boldOn();
                // Free lines show the free label instead of prices. Other lines show a leading
                // space, the unit TTC, and then the line total padded to PAD_PRICE.
                String rightPart = orderDetail.isFree() ? ctx.getString(R.string.free) : " " + Tools.roundDecimals(ctx, orderDetail.getDynamicUnitTTC()) + Tools.padLeft(Tools.roundDecimals(ctx, orderDetail.getDynamicTotalTTC(false)), PAD_PRICE);
                // A line with a positive idLine gets one extra space after the quantity, which
                // indents sub-lines against top-level lines.
                String leftPart = Tools.padRight(String.format(Locale.getDefault(), "%d", orderDetail.getQuantity()), PAD_QTY) + (orderDetail.getIdLine() > 0 ? " " : "") + e(orderDetail.getOrderable().getName());
                monoSpace();

                // getDetailLine joins the left and right parts into one row. It is written in
                // monospace so the padded columns stay aligned.
                text(getDetailLine(leftPart, rightPart));
                standardSize();
                lineFeed();

                // QUANTITY DECIMAL
                if (orderDetail.getQuantityDecimal() != 1) {
                    text("    " + orderDetail.getQuantityDecimal()); lineFeed();
                }

                // DISCOUNT
                if (orderDetail.getDiscount() != 0.0f) {
                    text(ctx.getString(R.string.discount) + " " + orderDetail.getDiscount()+"%"); lineFeed();
                }

                // sub detail -> comment
                if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && orderDetail.getComment() != null && !orderDetail.getComment().isEmpty()) {
                    text(orderDetail.getComment());
                    lineFeed();
                }
            }
            printDetailsNote(orderDetail.getAttributes());
        }
    }

    /**
     * Prints the lines of a closed ticket from database rows fetched by ticket id, with -99 as the
     * second argument. Each row carries one DetailTVACursor per tax rate, and each rate becomes
     * its own printed row. Only the first of these rows shows the quantity and name. With showPrix
     * false (gift ticket), the price column stays empty and the points and discount lines are left
     * out. If the query returns nothing, the in-memory details are printed instead.
     */
    private void printDetailsTicket(NoteTicket note, boolean showPrix) {
        ArrayList<NoteDetailHelper.TicketDetailRow> details = MyApplication.getInstance().getDatabase().noteDetailHelper.getCursor(note.getIdTicket(), -99);
        if (!details.isEmpty()) {
            for (NoteDetailHelper.TicketDetailRow detail : details) {

                // The row total is the sum of its per-rate TTC totals; for example, rates with
                // 8.00 and 2.00 give 10.00.
                double total = 0;
                for (DetailTVACursor tva : detail.tvas) {
                    total += tva.ttcTotal;
                }
                // A row totalling 0 that is not free (free below 1) is skipped unless the
                // zero-products preference is on. Its comment is skipped with it.
                if (!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ZERO_PRODUCTS, false) && total == 0 && detail.free < 1)
                    continue;

                // FOREACH TVA
                int i = 1;
                for (DetailTVACursor tva : detail.tvas) {
                    boldOn();
                    String taxeName = "";
                    // The tax code is found by comparing each note tax's percent with the row's
                    // rate using exact equality. When nothing matches, the code stays empty.
                    for (NoteTaxe taxe : note.getTaxes()) {
                        if (taxe.getTvaRate().getPercent() == tva.rate) {
                            taxeName = taxe.getCode();
                            break;
                        }
                    }
                    String rightPart = "";
                    if (showPrix) {
                        if (detail.free >= 1) {
                            rightPart = ctx.getString(R.string.free);
                        } else {
                            // When quantityDecimal is not 1, the unit column shows basePrice
                            // rather than the per-rate unit TTC. The total column is the per-rate
                            // ttcTotal in both cases.
                            rightPart = detail.quantityDecimal != 1
                                    ? " " + Tools.roundDecimals(ctx, detail.basePrice) + Tools.padLeft(Tools.roundDecimals(ctx, tva.ttcTotal), PAD_PRICE)
                                    : " " + Tools.roundDecimals(ctx, tva.ttcUnit) + Tools.padLeft(Tools.roundDecimals(ctx, tva.ttcTotal), PAD_PRICE);
                            // The tax code is appended only for notes above PAYABLE level.
                            rightPart = rightPart+" "+(note.getLevel() > NoteTicket.PAYABLE ? taxeName : "");
                        }
                    }
                    String leftPart = "";
                    // Rows for the second and later rates leave the left side blank, so they read
                    // as continuations of the first row.
                    if (i == 1)
                        leftPart = Tools.padRight(String.format("%d", detail.quantity), PAD_QTY) + (detail.idLine > 0 ? " " : "") + e(detail.name);

                    monoSpace();
                    text(getDetailLine(leftPart, rightPart));
                    standardSize();
                    lineFeed();
                    // Invoices add the unit price excluding tax for this rate under the row.
                    if (invoice) {
                        text(ctx.getString(R.string.pu_ht)+" : "+Tools.roundDecimals(ctx, tva.htUnit)); lineFeed();
                    }

                    // QUANTITY DECIMAL
                    if (detail.quantityDecimal != 1) {
                        text("    " + detail.quantityDecimal); lineFeed();
                    }
                    // Bold set at the start of the rate loop covers the main row, the invoice unit
                    // line and the decimal quantity. It is switched off here, before the points
                    // and discount lines.
                    boldOff();

                    if (showPrix) {
                        // Loyalty points print once per row. This happens only for top-level rows
                        // (idLine 0) that were not paid with fidelity, are not free and carry no
                        // discount.
                        if (detail.points != 0 && i == 1 && detail.idLine == 0 && detail.useFidelity != 1 && detail.free == 0 && detail.discount == 0) {
                            text(ctx.getResources().getString(R.string.fidelity_points)+" : "+detail.points); lineFeed();
                        }

                        // For a discounted row, the initial price prints only when the row has a
                        // single rate. It is basePrice × quantity × quantityDecimal; for example,
                        // 2.50 × 3 × 1 = 7.50. The discount percent and that rate's discountTotal
                        // follow on every rate row.
                        if (detail.discount != 0) {
                            // Discount line
                            if (detail.tvas.size() == 1) {
                                text(ctx.getString(R.string.price_initial)+" : "+Tools.roundDecimals(ctx, detail.basePrice * detail.quantity * detail.quantityDecimal)); lineFeed();
                            }
                            text(ctx.getString(R.string.discount) + " " + detail.discount + "% / " + Tools.roundDecimals(ctx, tva.discountTotal)); lineFeed();
                        }
                    }
                    i++;
                }
                // sub detail -> comment
                if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && detail.comment != null && !detail.comment.isEmpty()) {
                    text(detail.comment);
                    lineFeed();
                }
            }
        } else {
            printDetailsNote(note.getDetails());
        }
    }

    /**
     * Prints nbCopies full tickets. For a closed note, a request for exactly 1 copy is replaced by
     * the NB_PRINT_TICKET preference, stored as a string with default "1"; any other count is
     * kept. Integer.parseInt throws NumberFormatException if the stored value is not an integer.
     * Every copy calls printTicket. So when printingTask.isFirstLaunch() is true, each copy
     * increments the print counter and may add a reprint record.
     */
    public void print(NoteTicket note, int nbCopies) {
        Debug.d("PrinterManager", "print() is called");
        Debug.d("PrinterManager", "quantity = "+nbCopies);
        Debug.d("PrinterManager", "note = "+note.getIdentification());
        if (note.getLevel() >= NoteTicket.CLOSED && nbCopies == 1) {
            nbCopies = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_TICKET, "1"));
        }
        for (int i = 1; i <= nbCopies; i++) {
            printTicket(note, true);
        }
    }

    /**
     * Print a gift ticket (without prices)
     * @param note the NoteTicket to print
     */
    public void printWithoutPrice(NoteTicket note) {
        // Gift tickets increment nbPrintG instead of the sales counters. They never create a
        // reprint history entry, so they are always signed as a first print.
        printTicket(note, false);
    }

    /**
     * Print ticket for note (with prices) -> Sales ticket / invoice
     * Print ticket for note (without prices) -> Gift ticket
     * @param note the NoteTicket to print
     * @param withPrice true for a sales ticket / invoice, false for a gift ticket
     */
    private void printTicket(NoteTicket note, boolean withPrice) {
        // Stays null for gift tickets and whenever no reprint record is created. When set, it is
        // passed to footerTicket and decides the signature below.
        PrintHistory duplicata = null;
        if (withPrice) {
            int compteur;
            // Counter selection: notes not yet closed use nbPrintN, saved through
            // sharedNoteHelper. Closed invoices use nbPrintF and closed tickets use nbPrintT, both
            // saved through noteHelper. When isFirstLaunch() is false, the stored counter is only
            // read, never incremented or saved.
            if (note.getLevel() < NoteTicket.CLOSED) {
                if (printingTask.isFirstLaunch()) {
                    note.setNbPrintN(note.getNbPrintN() + 1);
                }
                // The counter is read after the increment, so it includes this print; for example,
                // a stored nbPrintT of 1 becomes 2 and compteur is 2.
                compteur = note.getNbPrintN();
                if (printingTask.isFirstLaunch()) {
                    MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNbPrintN(ctx, note);
                }
            } else if (invoice) {
                if (printingTask.isFirstLaunch()) {
                    note.setNbPrintF(note.getNbPrintF() + 1);
                }
                compteur = note.getNbPrintF();
                if (printingTask.isFirstLaunch())
                    MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintF(note);
            } else {
                if (printingTask.isFirstLaunch()) {
                    note.setNbPrintT(note.getNbPrintT() + 1);
                }
                compteur = note.getNbPrintT();
                if (printingTask.isFirstLaunch())
                    MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintT(note);
            }
            // A history record is inserted only on a first launch, with a positive counter and a
            // current service. It carries the service date, the counter, the logged operator and
            // the reprint label. Notes above PAYABLE are identified by their ticket id, others by
            // their note id.
            if (printingTask.isFirstLaunch() && compteur > 0 && ServiceManager.getInstance().getCurrent() != null) {
                duplicata = new PrintHistory(
                        -99,
                        note.getLevel() > NoteTicket.PAYABLE ? note.getIdTicket() : note.getIdNote(),
                        note.getIdentification(),
                        ServiceManager.getInstance().getCurrent().getDate(),
                        compteur,
                        note.getDetails().size(),
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(),
                        note.getTypeDocument(),
                        ctx.getString(R.string.reprint),
                        Calendar.getInstance(Locale.getDefault()).getTime(),
                        MyApplication.getInstance().getAppName());
                MyApplication.getInstance().getDatabase().duplicataHelper.insert(duplicata);
            }
        } else {
            // Gift prints increment and save nbPrintG only on a first launch, just like the sales
            // counters.
            if (printingTask.isFirstLaunch())
                note.setNbPrintG(note.getNbPrintG() + 1);

            note.getNbPrintG();
            if (printingTask.isFirstLaunch())
                MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintG(note);
        }

        // Gift tickets add a centred medium title taken from preferences, plus the code from
        // generateGTicket, before the common ticket top.
        header(note);
        if (!withPrice) {
            alignCenter();
            mediumSize();
            text(LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle());lineFeed();
            text(note.generateGTicket());lineFeed();
            alignLeft();
            standardSize();
        }

        // ticketTop gets the invoice flag and no justificatif. printItem calls the same helper
        // with a justificatif for the payer proofs.
        ticketTop(note, invoice, null);
        alignLeft();
        monoSpace();
        // The column header shows the unit price and total labels only when prices are printed,
        // matching the detail rows below.
        if (withPrice) {
            text(getDetailLine(ctx.getString(R.string.qty)+" "+ctx.getString(R.string.designation), ctx.getString(R.string.pu)+"   "+ctx.getString(R.string.total_s)+"  "));
        } else {
            text(getDetailLine(ctx.getString(R.string.qty)+" "+ctx.getString(R.string.designation), ""));
        }
        standardSize();
        lineFeed();
        // Notes not yet closed print from in-memory details; closed notes print from database rows
        // split by tax rate.
        if (note.getLevel() < NoteTicket.CLOSED) {
            printDetailsNote(note.getDetails());
        } else {
            printDetailsTicket(note, withPrice);
        }

        if (withPrice) {
            horizontalLine();
            fontB();
            mediumSize();
            alignRight();

            // DISCOUNT BY % for all
            if (note.getLevel() >= NoteTicket.CLOSED && note.hasDiscount()) {
                float totalWithDiscount = note.getDynamicTotalTTC();
                float totalWithoutDiscount = note.getAmountWithoutDiscount();
                String prixWithoutDiscount = e(Tools.roundDecimals(ctx, totalWithoutDiscount));
                float ww = printer.device.getWidth();
                float bb = prixWithoutDiscount.length();
                float aa = ww-bb;
                float padSubtotal = aa / 2;
                text(Tools.padRight(ctx.getString(R.string.subtotal), (int)padSubtotal)+prixWithoutDiscount);
                lineFeed();
                String discount = Tools.roundDecimals(ctx, (totalWithDiscount - totalWithoutDiscount));
                bb = discount.length();
                aa = ww-bb;
                float padDiscount = aa / 2;
                text(Tools.padRight(e(ctx.getString(R.string.discount) + " " +note.getDetails().get(0).getDiscount() + "% : "), (int)padDiscount)+discount);
                lineFeed();
            }

            // ------- TOTAL ----------------------
            boldOn();
            bigSize();
            // The currency code is appended directly to the rounded amount, with no space in
            // between.
            String total = e(Tools.roundDecimals(ctx, note.getTotalTTC())+ MerchantAccount.Companion.getInstance().currency.getCode());
            text(ctx.getString(R.string.total) + " " + total);
            lineFeed();
            // Closed notes show the total excluding tax. Open notes instead show what remains to
            // be paid, TTC minus payments, and only when some payment exists; for example, 30.00
            // with 10.00 paid prints 20.00.
            if (note.getLevel() >= NoteTicket.CLOSED) {
                standardSize();
                lineFeed();
                mediumSize();
                String ht = e(Tools.roundDecimals(ctx, note.getTotalHT())+ MerchantAccount.Companion.getInstance().currency.getCode());
                text(ctx.getString(R.string.ht) + " : " + ht);
                lineFeed();
            } else {
                float payments = note.getPayments().getTotal();
                if (payments != 0) {
                    mediumSize();
                    text(ctx.getString(R.string.stay_to_cash) + " : " + e(Tools.roundDecimals(ctx, note.getTotalTTC() - payments) + MerchantAccount.Companion.getInstance().currency.getCode()));
                    lineFeed();
                }
            }
            // The tips line appears only for a positive tip total. It is printed in standard size,
            // still in bold.
            float tips = note.getTips();
            if (tips > 0) {
                standardSize();
                text(e(ctx.getResources().getString(R.string.total_tips)+" : "+Tools.roundDecimals(ctx, tips)+ MerchantAccount.Companion.getInstance().currency.getCode()));
                lineFeed();
            }
            boldOff();
            fontA();
            alignLeft();
            standardSize();

            // Payments, tax breakdown and loyalty points are printed only for closed notes.
            if (note.getLevel() >= NoteTicket.CLOSED) {
                // MOVEMENTS/MODES DE REGLEMENT
                if (!note.getPayments().isEmpty()) {
                    horizontalLine();
                    boldOn();
                    // lastPayer holds the last payer number seen. A "payer n" heading prints each
                    // time a positive payer number differs from it. Movements with payer 0 or
                    // below get no heading and do not reset it. For example, payers 1, 1, 2 give
                    // headings before the first and third lines, while 1, 0, 1 gives only one
                    // heading.
                    int lastPayer = -1;
                    for (Movement movement : note.getPayments()) {
                        String tipsLine = "";
                        if (movement.getnPayer() > 0 && (lastPayer < 0 || movement.getnPayer() != lastPayer)) {
                            lastPayer = movement.getnPayer();
                            alignLeft();
                            boldOff();
                            String payer = MyApplication.getInstance().getString(R.string.payer) + " " + lastPayer;
                            text(e(payer));
                            lineFeed();
                            boldOn();
                        }
                        // Each payment line shows its quantity, payment-mean name, rounded sum and
                        // the movement's own currency.
                        String line = movement.getQuantity() + "   " + movement.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, movement.getSum()) + movement.getnCurrency();
                        text(e(line));
                        float payTips = movement.getTips();
                        // A positive tip adds an indented, non-bold line with the tip sum under
                        // its payment. Bold is restored afterwards for the next payment.
                        if (payTips > 0f) {
                            lineFeed();
                            alignLeft();
                            tipsLine = ctx.getResources().getString(R.string.payment_tips, Tools.roundDecimals(ctx, movement.getSumForTips())) + movement.getnCurrency();
                            boldOff();
                            text("    "+e(tipsLine));
                            boldOn();
                        }
                        lineFeed();
                    }
                    boldOff();
                }


                // TVA
                if (!note.getTaxes().isEmpty()) {
                    horizontalLine();
                    for (NoteTaxe noteTvaRate : note.getTaxes()) {
                        boldOn();
                        text(noteTvaRate.getCode() + " " + e(noteTvaRate.getTvaRate().getName() + " " + noteTvaRate.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, noteTvaRate.getTotalTVA()) + currencySymbol));
                        boldOff();
                        lineFeed();
                        String left = ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalHT()) +currencySymbol;
                        String right = ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalTTC()) +currencySymbol;
                        text(left+" / "+right);
                        lineFeed();
                        if (noteTvaRate.getTotalDiscount() != 0) {
                            text(ctx.getString(R.string.discount) +" = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalDiscount()) +currencySymbol);
                            lineFeed();
                        }
                    }
                }
                // ------- FIDELITY --------------------
                if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                    float[] totalPoints = note.getTotalPointsArray();
                    if (note.getClient() != null) {
                        // With a client and any points moved, the balance after is current +
                        // earned − used; for example, 100 + 15 − 20 = 95.
                        if (totalPoints[0] != 0 || totalPoints[1] != 0) {
                            horizontalLine();
                            text(ctx.getString(R.string.fidelity_points_before)+" : "+Tools.round(note.getCurrentFidelityPoints(), 2));
                            lineFeed();
                            if (totalPoints[1] != 0) {
                                text(ctx.getResources().getString(R.string.fidelity_points_used)+" : "+Tools.round(totalPoints[1], 2));
                                lineFeed();
                            }
                            if (totalPoints[0] != 0) {
                                text(ctx.getString(R.string.fidelity_points_earn)+" : "+Tools.round(totalPoints[0], 2));
                                lineFeed();
                            }
                            text(ctx.getString(R.string.fidelity_points_after)+" : "+Tools.round(note.getCurrentFidelityPoints() + totalPoints[0] - totalPoints[1], 2));
                            lineFeed();
                        }
                    } else {
                        // Without a client, earned points are shown only as a prompt built from
                        // the you_could_have_fidelity format.
                        if (totalPoints[0] != 0) {
                            horizontalLine();
                            boldOn();
                            textTruncate(String.format(ctx.getString(R.string.you_could_have_fidelity), String.valueOf(Tools.round(totalPoints[0], 2))), 0);
                            boldOff();
                            lineFeed();
                        }
                    }
                }
            }
        }

        // ---------------   FOOTER   ------------------
        // CUSTOM AND PROMO...
        horizontalLine();
        lineFeed();
        fontB();
        mediumSize();
        alignCenter();
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();
        String promo = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg, "");
        if (!promo.isEmpty()) {
            lineFeed();
            textTruncate(promo, 0);
            lineFeed();
        }
        // ---------------  / FOOTER   ------------------

        // show QRCODE_TICKET only if the ticket is paid
        if (note.getLevel() >= NoteTicket.CLOSED && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_TICKET_QRCODE, false)) {
            String qrcode = note.getFulleQRCODE();
            if (!qrcode.isEmpty()) {
                barcodeHTML(qrcode, BarcodeFormat.QR_CODE);
                Bitmap bitmap;
                if (printer.device.isPaxCommand()) {
                    bitmap = BarCodeGenerator.generate(qrcode, BarcodeFormat.QR_CODE, printer.device.width,  200);
                } else {
                    bitmap = BarCodeGenerator.generate(qrcode, BarcodeFormat.QR_CODE, printer.device.getWidth(),  200);
                }
                if (bitmap != null) {
                    lineFeed();
                    textTruncate(ctx.getString(R.string.scan_ticket_qrcode_client), 0);
                    lineFeed();
                    lineFeed();
                    bitmap(bitmap);
                    lineFeed();
                }
            }
        }
        alignCenter();
        // The website block needs a non-empty website. It uses the online-order wording only when
        // the ONLINE_ORDER_GESTION option is present and ordering is enabled for the user.
        if (!userInfo.getWebsite().isEmpty()) {
            boldOn();
            if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") && userInfo.isEnableOrder()) {
                text(ctx.getString(R.string.order_online_footer));
            } else {
                text(ctx.getString(R.string.website_footer));
            }
            boldOff();
            lineFeed();
            text(userInfo.getWebsite());
            lineFeed();
            lineFeed();
        }

        // Signature choice: a reprint uses the history record's restitution signature, and its
        // software version replaces the app name. Otherwise invoices are signed with the client
        // information and tickets with the note itself.
        footerTicket(note, duplicata);
        String firstSignature = MyApplication.getInstance().getAppName();
        String shortSignature;
        if (duplicata != null) {
            Debug.d("PrinterManager", "shortSignature / duplicata");
            shortSignature = duplicata.getRestitutionSignature(ctx);
            firstSignature = duplicata.getSoftwareVersion();
        } else {
            if (invoice) {
                Debug.d("PrinterManager", "shortSignature / invoice");
                shortSignature = note.getNoteClientInformation().getRestitutionSignature(ctx);
            } else {
                Debug.d("PrinterManager", "shortSignature / ticket");
                shortSignature = note.getRestitutionSignature(ctx);
            }
        }
        footer(note, shortSignature, firstSignature, invoice);

        // BARCODE FOR PRODUCTS WITH A REFERENCE
        for (OrderDetail orderDetail : note.getDetails()) {
            if (orderDetail.getOrderable().getProductRef() != null) {
                lineFeed();
                lineFeed();
                Bitmap bitmap = BarCodeGenerator.generate(orderDetail.getComment(), BarcodeFormat.CODE_128, printer.device.getWidth(),  100);
                if (bitmap != null) {
                    alignCenter();
                    boldOn();
                    text(orderDetail.getOrderable().getName());
                    lineFeed();
                    text(orderDetail.getComment());
                    boldOff();
                    lineFeed();
                    initialization();
                    bitmap(bitmap);
                    initialization();
                    lineFeed();
                }
            }
        }

        // Service stubs are printed only for notes above PAYABLE level, after the main ticket
        // body.
        if (note.getLevel() > NoteTicket.PAYABLE) {
            printContremarque(note, note.getDetails());
        }

        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();

        // If any payer number exists, one proof per payer is printed, each followed by that
        // payer's assets. Otherwise every asset voucher is printed, with -99 meaning no payer
        // filter.
        int nbPayer = note.getLastIdPayer();

        if (nbPayer > 0) {
            printJustificatifForPayers(note, nbPayer);
        } else {
            lineFeed();
            lineFeed();
            printAsset(note, -99);
        }
    }

    /**
     * For each detail with a positive prestation quantity, prints one separate stub per unit of
     * the detail quantity; attributes are handled by recursion. Each stub starts with feeds and a
     * cut, then shows the header, title, non-blank info notes, short name, fiscal reference and
     * date. When there is more than one service (nb above 1), boxes to tick are added. Type 1
     * prints full rows with Tools.overlay(bmp, 2) and, for an odd count, one more row built from
     * the remainder; for example, nb 5 gives two full rows and one row of one. Type 2 prints one
     * square_line image per service.
     */
    private void printContremarque(NoteTicket note, List<OrderDetail> listOrder) {
        for (OrderDetail detailNote : listOrder) {
            if (detailNote.getOrderable().getPrestationQuantity() > 0) {
                int type = detailNote.getOrderable().getPrestationDisplay();
                int nb = detailNote.getOrderable().getPrestationQuantity();
                int times = nb / 2;
                int remain = nb % 2;
                // The cut at the start of each stub separates it from whatever was printed before.
                for (int i = 0; i < detailNote.getQuantity(); i++) {
                    lineFeed();
                    lineFeed();
                    lineFeed();
                    lineFeed();
                    lineFeed();
                    lineFeed();
                    lineFeed();
                    cut();
                    header(note);
                    bigSize();
                    alignCenter();
                    text(ctx.getString(R.string.contremarque)); lineFeed();
                    mediumSize();

                    ArrayList<String> noteInfoList = new ArrayList<>();
                    // Only info notes with a non-blank first value are listed.
                    for (InfoNote info : note.getInfoNotes()) {
                        if (!info.getFirstValue().trim().isEmpty())
                            noteInfoList.add(e(info.getName()) + " : " + e(info.getFirstValue()));
                    }
                    for (String info : noteInfoList) {
                        text(e(info));
                        lineFeed();
                    }
                    lineFeed();
                    text(detailNote.getOrderable().getShortName());
                    standardSize();
                    lineFeed();
                    text(CountrySpecification.getFiscalTicketTerm(ctx)+" "+note.getTicketReference()); lineFeed();
                    text(e(note.formatDateText())); lineFeed();
                    lineFeed();

                    // boxes to tick off each service used
                    if (nb > 1) {
                        if (type == 1) {
                            Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square);
                            Bitmap bitmap = Tools.overlay(bmp, 2);
                            for (int j = 0; j < times; j++) {
                                initialization();
                                bitmapWidth(bitmap);
                                initialization();
                                lineFeed();
                            }

                            if (remain > 0) {
                                Bitmap bmpFinal = Tools.overlay(bmp, remain);
                                initialization();
                                bitmapWidth(bmpFinal);
                                initialization();
                                lineFeed();
                            }

                        } else if (type == 2) {
                            Bitmap matrix = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square_line);
                            for (int j = 0; j < nb; j++) {
                                initialization();
                                bitmapWidth(matrix);
                                initialization();
                                lineFeed();
                            }
                        }
                    }
                }
            }
            printContremarque(note, detailNote.getAttributes());
        }
    }

    /**
     * Prints the given header text nbCopies times, each copy followed by feeds and a cut; a count
     * of 0 prints nothing. Three extra feeds are added unless the CCV protocol is active.
     */
    public void cbReceipt(String header, int nbCopies) {
        Debug.d("PrinterManager", "cbReceipt "+header);
        for (int i = 1; i <= nbCopies; i++) {
            alignLeft();
            lineFeed();
            lineFeed();
            text(header);
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            lineFeed();
            if (!MyApplication.getInstance().isProtocolCCVActivated()) {
                lineFeed();
                lineFeed();
                lineFeed();
            }
            cut();
        }
    }

    /**
     * Prints one voucher for each asset payment with a negative sum. A negative idPayer (-99 from
     * printTicket) accepts every payer, a positive one only that payer, and 0 none. Each voucher
     * shows the title, society, date, ticket reference, expiration, absolute amount, and the
     * comment as both text and CODE_128 barcode. It then adds the operator name and code and the
     * app version, and ends with a cut.
     */
    private void printAsset(NoteTicket note, int idPayer) {
        Debug.d("PrinterManager", "printAsset() is called");
        for (Movement movement : note.getPayments()) {
            if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET && movement.getSum() < 0 && (idPayer < 0 || (idPayer > 0 && movement.getnPayer() == idPayer))) {
                alignCenter();
                bigSize();
                text(ctx.getString(R.string.asset));
                lineFeed();
                mediumSize();
                boldOn();
                text(note.getSociety());
                boldOff();

                standardSize();
                lineFeed();
                // The note date is converted from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm:ss. If
                // parsing fails, only the date line is dropped and the voucher continues.
                try {
                    Debug.d("PrinterManager", "parse date");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date1 = sdf1.parse(note.getDate());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    text("" + e(sdf2.format(date1)));
                    lineFeed();
                } catch (ParseException e) {
                    Debug.e("PrinterManager", "ParseException", e);
                }
                text(note.getTicketReference());
                lineFeed();
                lineFeed();
                mediumSize();
                text(ctx.getString(R.string.expiration_date));
                lineFeed();
                try {
                    // the comment starts with the expiration date as yyMMdd
                    String expiration = "20"+movement.getComment().substring(0, 6);
                    Debug.d("PrinterManager", "parse expiration = "+expiration);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date1 = sdf1.parse(expiration);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    text(e("" + sdf2.format(date1)));
                    lineFeed();
                } catch (Exception e) {
                    Debug.e("PrinterManager", "Exception expiration ", e);
                }

                lineFeed();
                bigSize();
                // Asset sums are negative, so the absolute value prints as a positive amount.
                text(e(Tools.roundDecimals(ctx, Math.abs(movement.getAmount()))+ MerchantAccount.Companion.getInstance().currency.getCode()));
                mediumSize();
                lineFeed();
                lineFeed();
                text(movement.getComment());
                standardSize();
                lineFeed();

                Bitmap bitmap;
                // Pax devices use the raw width field and a height of 100; others use getWidth()
                // and a height of 60. barcodeHTML and the image are skipped when generation
                // returns null.
                if (printer.device.isPaxCommand()) {
                    bitmap = BarCodeGenerator.generate(movement.getComment(), BarcodeFormat.CODE_128, printer.device.width,  100);

                } else {
                    bitmap = BarCodeGenerator.generate(movement.getComment(), BarcodeFormat.CODE_128, printer.device.getWidth(),  60);
                }
                if (bitmap != null) {
                    barcodeHTML(movement.getComment(), BarcodeFormat.CODE_128);
                    bitmap(bitmap);
                }
                lineFeed();
                lineFeed();
                initialization();

                horizontalLine();


                alignCenter();
                fontA();
                text(ctx.getString(R.string.name_operator)+" : "+MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
                lineFeed();
                text(ctx.getString(R.string.code_operator)+" : "+MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
                lineFeed();
                lineFeed();
                try {
                    // The version name is read from the package manager. If the package is not
                    // found, the error is logged and the printed-by line is skipped.
                    PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    standardSize();
                    text(String.format(ctx.getString(R.string.printed_by), ctx.getString(R.string.app_name)+" "+info.versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.e("PrinterManager", "NameNotFoundException", e);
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
        Debug.d("PrinterManager", "printAsset() end is called");
    }

    /**
     * Increments nbPrintJ in memory once for the whole batch; printItem saves it after each proof.
     * For each payer from 1 to nbPayers with payments, the share count is the payer's sum divided
     * by (note TTC / number of parts), truncated to int after rounding to 2 decimals. For example,
     * a total of 90 in 3 parts gives 30 per part: a payer of 60 gets 2 parts, and a payer of 45
     * gets 1.5, printed as 1.
     */
    private void printJustificatifForPayers(NoteTicket note, int nbPayers) {
        if (nbPayers > 0) {
            int count = note.getNbPrintJ();
            count++;
            note.setNbPrintJ(count);

            Justificatif justificatif;
            for (int i = 1; i <= nbPayers; i++) {
                PaymentArrayList newListPayer = note.getPayments().getByPayerIndex(i);
                if (newListPayer != null && !newListPayer.isEmpty()) {
                    float sum = newListPayer.getTotal();
                    float partsTTC = Tools.round(note.getTotalTTC() / note.getnParts(), 2);
                    float payerParts = Tools.round(sum / partsTTC, 2);
                    int nbParts = (int) payerParts;
                    justificatif = new Justificatif(
                            note,
                            nbParts,
                            sum,
                            LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, ctx.getString(R.string.prestations))
                    );
                    // The proof is stored in justificatifSignatureHelper only on a first launch.
                    // It is then printed, followed by this payer's asset vouchers.
                    if (printingTask.isFirstLaunch()) {
                        MyApplication.getInstance().getDatabase().justificatifSignatureHelper.insert(ctx, justificatif);
                    }
                    printItem(justificatif);
                    printAsset(note, i);
                }
            }
        }
    }

    /**
     * Lays out one payer proof. It shows the header, a ticket top carrying the justificatif, the
     * people count and label, the total, the proof's own tax breakdown, the closing mention, the
     * custom and promo messages, and a footer signed with the ticket's restitution signature. It
     * then cuts the paper and saves the nbPrintJ counter.
     */
    private void printItem(Justificatif justificatif) {
        header(justificatif.getTicket());
        ticketTop(justificatif.getTicket(),false, justificatif);
        alignLeft();lineFeed();

        // LIBELLE
        mediumSize();
        alignRight();
        // The people count is padded to 3 characters before the label; for example, 2 becomes "2
        // " followed by the label.
        text(Tools.padRight(String.format("%s", justificatif.getPeople()), 3)+justificatif.getLibelle());lineFeed();

        lineFeed();


        horizontalLine();


        // TOTAL
        bigSize();
        alignRight();
        String total = ctx.getString(R.string.total)+" "+e(Tools.roundDecimals(ctx, justificatif.getAmount()) + MerchantAccount.Companion.getInstance().currency.getCode());
        text(""+total);
        alignLeft();
        standardSize();
        lineFeed();
        horizontalLine();
        for (NoteTaxe noteTvaRate : justificatif.getTaxes()) {
            boldOn();
            text(noteTvaRate.getCode() + " " + e(noteTvaRate.getTvaRate().getName() + " " + noteTvaRate.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, noteTvaRate.getTotalTVA()) + currencySymbol));
            boldOff();
            lineFeed();
            String left = ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalHT()) +currencySymbol;
            String right = ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalTTC()) +currencySymbol;
            text(left+" / "+right);
            lineFeed();
            if (noteTvaRate.getTotalDiscount() != 0) {
                text(ctx.getString(R.string.discount) +" = " + Tools.roundDecimals(ctx, noteTvaRate.getTotalDiscount()) +currencySymbol);
                lineFeed();
            }
        }

        horizontalLine();

        // CUSTOM AND PROMO...
        alignCenter();
        boldOn();
        text(ctx.getString(R.string.justificatif_mention_end));
        boldOff();
        lineFeed();
        lineFeed();
        fontB();
        mediumSize();
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();
        String promo = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg, "");
        if (!promo.isEmpty()){
            lineFeed();
            text(promo);
            lineFeed();
        }
        lineFeed();

        // No reprint record is passed, and the proof is signed as a non-invoice with the app name
        // as first signature.
        footerTicket(justificatif.getTicket(), null);
        String firstSignature = MyApplication.getInstance().getAppName();
        String shortSignature = justificatif.getTicket().getRestitutionSignature(ctx);
        footer(justificatif.getTicket(), shortSignature, firstSignature, false);

        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();

        // The counter is saved after each proof, so a batch of several proofs saves the same value
        // several times.
        MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintJ(justificatif.getTicket());
    }

    /**
     * Prints an existing list of proofs. It returns immediately when the list is empty. Unlike
     * printJustificatifForPayers, it does not increment nbPrintJ, store signatures or print asset
     * vouchers.
     */
    public void print(ArrayList<Justificatif> justificatifs) {
        if (justificatifs.isEmpty())
            return;
        for (Justificatif justificatif : justificatifs) {
            printItem(justificatif);
        }
    }
}
