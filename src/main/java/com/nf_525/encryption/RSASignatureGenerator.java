/*
 * Builds the comma-separated text that is signed for each kind of record and passes it to
 * RSASignatureManager._getSignature, which returns a URL-safe Base64 RSA signature. The records
 * are log events, duplicate prints, period totals, receipts, tickets, invoices, notes and
 * archives. Amounts are encoded as integers by multiplying by 10 to the power
 * MyApplication.getDecimals() and flooring. Tax breakdowns use "<percent>:<amount>" items joined
 * with "|". RSASignatureManager.decrypt only accepts the exact signed text, apart from spaces, so
 * the field order and formatting in each method must stay the same once signatures are stored.
 */
package com.nf_525.encryption;

import android.content.Context;

import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.Event;

import java.text.ParseException;
import java.util.ArrayList;

public class RSASignatureGenerator {
    public static String TAG = "RSASignatureGenerator";

    /**
     * Each tax line becomes its rate percent, a colon and its TTC total scaled to an integer. With
     * 2 decimals, 12.345 becomes 1234.5 and is floored to 1234. Lines are joined with "|" in list
     * order.
     */
    public static String getTaxeFormatter(Context context, ArrayList<NoteTaxe> taxes) {
        ArrayList<String> list = new ArrayList<>();
        for (NoteTaxe taxe : taxes) {
            list.add(taxe.getTvaRate().getPercent() + ":" + ((int) Math.floor(taxe.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        }
        return Tools.implode("|", list);
    }

    /**
     * Returns the unsigned text that jet signs, in this order: audit id, operation, description,
     * horodatage as yyyyMMddHHmmss, operator, terminal, report-signature flag and previous
     * signature. String.valueOf writes a null field as the text "null" instead of failing.
     */
    public static String jetStringSignature(Event note) {
        ArrayList<String> list = new ArrayList<>();
        list.add(String.valueOf(note.getAuditId()));
        list.add(String.valueOf(note.getOperation()));
        list.add(String.valueOf(note.getDescription()));
        list.add(String.valueOf(Event.signatureDateFormat.format(note.getHorodatage())));
        list.add(String.valueOf(note.getOperateur()));
        list.add(String.valueOf(note.getTerminal()));
        list.add(String.valueOf(note.hasReportSignature()));
        list.add(String.valueOf(note.getPreviousSignature()));
        String signature = Tools.implode(",", list);
        Debug.d(TAG, "jet is called");
        Debug.d(TAG, signature);
        return signature;
    }

    /**
     * Signing the output of jetStringSignature keeps both methods on one field order.
     */
    public static String jet(Context context, Event note) {
        return RSASignatureManager._getSignature(context, jetStringSignature(note));
    }

    /**
     * Signs a print-history record, with its date in PrintHistory's own signature format. The
     * comment and the last signature are added as they are, without String.valueOf.
     */
    public static String duplicata(Context context, PrintHistory printHistory) {
        ArrayList<String> list = new ArrayList<>();
        list.add(String.valueOf(printHistory.getNDocument()));
        list.add(String.valueOf(printHistory.getTypeDocument()));
        list.add(String.valueOf(printHistory.getNbPrint()));
        list.add(String.valueOf(printHistory.getNLog()));
        list.add(PrintHistory.Companion.getSignatureDateFormat().format(printHistory.getDate()));
        list.add(String.valueOf(printHistory.getNDocument()));
        list.add(printHistory.getComment());
        list.add(String.valueOf(printHistory.isFirstSignature()));
        list.add(printHistory.getLastSignature());
        String signature = Tools.implode(",", list);
        Debug.d(TAG, "duplicata is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     * Signs a period total: the tax breakdown, the period TTC, the perpetual cumulative total, the
     * date, the period label, and the first and last signatures. With 2 decimals, a total of
     * 1500.999 becomes 150099.
     */
    public static String total_period(Context context, TotalPeriod totalPeriod) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getTaxeFormatter(context, totalPeriod.getTaxes()));
        list.add(String.valueOf((int) Math.floor(totalPeriod.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        // The (int) cast saturates, so with 2 decimals any total above 21474836.47 encodes as
        // 2147483647.
        list.add(String.valueOf((int) Math.floor(totalPeriod.getCumulTotalPerpetual() * Math.pow(10, MyApplication.getDecimals()))));
        list.add(TotalPeriod.signatureDateFormat.format(totalPeriod.getCalendar().getTime()));
        list.add(totalPeriod.getPeriod());
        list.add(totalPeriod.getFirstSignature());
        list.add(totalPeriod.getLastSignature());
        String signature = Tools.implode(",", list);
        Debug.d(TAG, "total_period is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     * Signs a receipt with these fields: its unique number, its scaled amount, its stored date
     * string unchanged, the ticket reference, and the report and last signatures.
     */
    public static String justificatif(Context context, Justificatif justificatif) {
        ArrayList<String> list = new ArrayList<>();
        //numero unique de la note au ticket
        list.add(justificatif.getTicket().getTicketReference() + "-" + justificatif.getNumber());
        list.add(String.valueOf((int) Math.floor(justificatif.getAmount() * Math.pow(10, MyApplication.getDecimals()))));
        list.add(justificatif.getDate());
        list.add(justificatif.getTicket().getTicketReference());
        list.add(justificatif.getReportSignature());
        list.add(justificatif.getLastSignature());
        String jsignature = Tools.implode(",", list);
        Debug.d(TAG, "justificatif is called");
        Debug.d(TAG, jsignature);
        return RSASignatureManager._getSignature(context, jsignature);
    }

    /**
     * The caller's previous signature is appended last. The has-previous-signature flag is read
     * from the ticket, not derived from that argument.
     */
    public static String ticket(Context context, NoteTicket noteTicket, String signature) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getTaxeFormatter(context, noteTicket.getTaxes()));
        list.add(String.valueOf((int) Math.floor(noteTicket.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        try {
            // The stored date is re-parsed with Tools.dateFormat and rewritten in the signature
            // format. If parsing fails, the literal "ParseException" is signed in its place, so a
            // signature is still produced.
            list.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(noteTicket.getDate())));
        } catch (ParseException pe) {
            list.add("ParseException");
        }
        list.add(noteTicket.getIdentification());
        list.add(noteTicket.getTypeOperation());
        list.add(noteTicket.getHasPreviousSignature());
        list.add(signature);
        String signature2 = Tools.implode(",", list);
        Debug.d(TAG, "ticket is called");
        Debug.d(TAG, signature2);
        return RSASignatureManager._getSignature(context, signature2);
    }

    /**
     * Signs an invoice with the fixed type "Facture" and the client's text, postal code and VAT
     * number. The next field is "N" when the previous signature is empty and "O" otherwise,
     * followed by that signature.
     */
    public static String facture(Context context, NoteTicket ticket, String signature) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getTaxeFormatter(context, ticket.getTaxes()));
        list.add(String.valueOf((int) (ticket.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        try {
            list.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(ticket.getDate())));
        } catch (ParseException pe) {
            list.add("ParseException");
        }
        list.add(ticket.getInvoiceReference());
        list.add("Facture");
        list.add(ticket.getClient().toString());
        list.add(ticket.getClient().getPostalCode());
        list.add(ticket.getClient().getTva());
        list.add(signature.isEmpty() ? "N" : "O");
        list.add(signature);
        String signature2 = Tools.implode(",", list);
        Debug.d(TAG, "complement is called");
        Debug.d(TAG, signature2);
        return RSASignatureManager._getSignature(context, signature2);
    }


    /**
     * Signature pour les notes : A,B,C,D,E,F,G
     */
    public static String note(Context context, NoteTicket noteTicket, String reference, String signature) {
        // The signature argument must be non-null, because isEmpty is called on it to choose
        // between "N" for empty and "O".
        ArrayList<String> list = new ArrayList<>();
        list.add(reference);
        list.add(String.valueOf((int) Math.floor(noteTicket.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        try {
            list.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(noteTicket.getDate())));
        } catch (ParseException pe) {
            list.add("ParseException");
        }
        list.add(noteTicket.getrNote());
        list.add(noteTicket.getTypeOperation());
        list.add(signature.isEmpty() ? "N" : "O");
        list.add(signature);
        String signature2 = Tools.implode(",", list);
        Debug.d(TAG, "note is called");
        Debug.d(TAG, signature2);
        return RSASignatureManager._getSignature(context, signature2);
    }

    /**
     * Only the file name text is signed; the file's contents never enter the signature.
     */
    public static String archive_file(Context context, String fileName) {
        return RSASignatureManager._getSignature(context, fileName);
    }

    /**
     * The tax breakdown is built inline in the same format as getTaxeFormatter. The terminal field
     * is the preference prefix, or 1 when it is unset. The flag is "N" when lastSignature is true
     * and "O" when it is false.
     */
    public static String archive(Context context, EndOfPeriod endOfPeriod, String signature, String totalSignature, boolean lastSignature) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> taxeList = new ArrayList<>();
        for (NoteTaxe taxe : endOfPeriod.totalPeriod.getTaxes()) {
            taxeList.add(taxe.getTvaRate().getPercent() + ":" + ((int) Math.floor(taxe.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        }
        list.add(Tools.implode("|", taxeList));
        //total des totaux perpetuels
        list.add(String.valueOf((int) Math.floor(endOfPeriod.totalPeriod.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        //premiere signature
        list.add(signature);
        //terminal identification
        list.add(String.valueOf(LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1)));
        //identifiant Archive_fiscale
        list.add("Archive_fiscale");
        list.add(lastSignature ? "N" : "O");
        //derniere signature
        list.add(totalSignature);
        String signature2 = Tools.implode(",", list);

        return RSASignatureManager._getSignature(context, signature2);
    }
}
