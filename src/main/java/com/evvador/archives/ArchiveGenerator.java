/*
 * Builds the signed XML archive of a closed period and stores it as a zip together with a separate
 * signature file. The archive covers the tickets with their lines, payments, taxes, grand totals
 * and invoice data, plus notes, duplicatas, the period total, cash-fund movements and tracing
 * events. The first constructor starts the work at once: on an I/O thread, doInBackground reads
 * the previous archive row, computes the chained signature and assembles the XML through
 * writeXMLFile and the build helpers. On the main thread, onPostExecute then saves, zips, records
 * and uploads the archive. The second constructor runs synchronously and zips files of archives
 * already stored together with a freshly written period-total XML. The fields date, currentID,
 * lastSignature and signature carry state from the constructor and doInBackground into the
 * builders, so the steps must run in that order.
 */
package com.evvador.archives;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.database.AccountClientHistoryHelper;
import com.evvador.database.ArchiveHelper;
import com.evvador.database.DuplicataHelper;
import com.evvador.database.NoteSignatureHelper;
import com.evvador.database.shared_tickets.NoteClientHelper;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.NoteTVAHelper;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.TotalTicket;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.Movement;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._ArchiveSync;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.Event;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing resets the instance fields after construction or doInBackground, so each instance serves
 * one archive; the XML is built by string concatenation with no XML library.
 */
public class ArchiveGenerator {

    public static final String TRACING_DOCUMENTATION = "https://docs.example/nf_docs/SM04%20-%20Notice%20JET-%2002_2020-3.pdf";
    public static final String ARCHIVE_DOCUMENTATION = "https://docs.example/nf_docs/SM03%20-%20Notice%20Archives%20-%2002_2020-5.pdf";
    public static final String CATEGORY_NF525 = "B";
    private static final String TAG = "ArchiveGenerator";
    /**
     * Formats to a 14-digit year-to-second timestamp; one static instance serves both constructors
     * and buildTracingRootAttributes.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private Context ctx;
    /**
     * date is taken once at construction and reused in the root attribute, in the signature input
     * and in the archive row, so all three carry the same instant.
     */
    private String date, fileName, signatureFileName;
    /**
     * Written into id-archive; it stays 1 unless doInBackground finds a last archive row, in which
     * case it takes that row's first column.
     */
    private long currentID;
    /**
     * Previous archive signature, passed to the signer and written as signature-precedente; it
     * stays empty when no earlier archive row exists.
     */
    private String lastSignature;
    /**
     * This archive's signature from RSASignatureGenerator.archive; buildRootAttributes reads it,
     * so it has to be set before writeXMLFile runs, or the root would carry an empty string.
     */
    private String signature;
    private EndOfPeriod endOfPeriod;
    /**
     * Optional callback run by onPostExecute only after a successful save; null is allowed and
     * simply skipped.
     */
    private Runnable runnable;
    /**
     * Starting here, the archive work runs as soon as the object is built. The Disposable returned
     * by subscribe is not kept, so the work cannot be cancelled. A throwable from doInBackground,
     * or one thrown inside onPostExecute (RxJava routes it to the error consumer), is only logged:
     * the archive row is then not inserted and runnable is not run.
     */
    @SuppressLint("CheckResult")
    public ArchiveGenerator(Context c, EndOfPeriod endOfPeriod, Runnable runnable) {
        currentID = 1;
        lastSignature = "";
        signature = "";
        ctx = c;
        this.runnable = runnable;
        this.endOfPeriod = endOfPeriod;
        // Example: login L and period P give nf525_archive_L_P.xml and the signature file
        // nf525_archive_L_P.xml_signature; _goSaveFiles later zips both into
        // nf525_archive_L_P.xml.zip.
        fileName = "nf525_archive_" + MyApplication.getInstance().getLogin() + "_" + endOfPeriod.totalPeriod.getPeriod() + ".xml";
        signatureFileName = fileName + "_signature";
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());

        // doInBackground runs on Schedulers.io() because it queries the database and signs.
        // observeOn moves onPostExecute to the main thread, where the Toast must be shown.
        Observable.fromCallable(this::doInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPostExecute, throwable -> {
                            Debug.e(TAG, "Throwable " + throwable.getMessage());
                        });
    }


    /**
     * Builds a tracing zip synchronously on the calling thread. It takes the stored file of each
     * period in archivesToZip that still has a row in archiveHelper, adds a cumul_<period>.xml
     * written from totalPeriod, zips everything as nf525_archive_tracing_<login>_<period>.zip and
     * records that zip as a new archive linked to totalPeriod. Periods whose archive row is
     * missing are left out without error.
     */
    public ArchiveGenerator(Context context, TotalPeriod totalPeriod, ArrayList<TotalPeriod> archivesToZip, boolean isAnImportedFile) {
        ctx = context;
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        fileName = "nf525_archive_tracing_" + MyApplication.getInstance().getLogin() + "_" + totalPeriod.getPeriod() + ".zip";

        ArrayList<File> files = new ArrayList<>();

        for (TotalPeriod total : archivesToZip) {
            ArchiveHelper.ArchiveCursor archive = MyApplication.getInstance().getDatabase().archiveHelper.get(total.getIdArchive());
            if (archive != null)
                files.add(new File(context.getFilesDir(), archive.file));
        }

        // writeMonthXMLFile reads only totalPeriod, so unlike writeXMLFile it needs neither
        // endOfPeriod nor the signature fields, which this constructor never sets.
        String content = writeMonthXMLFile(totalPeriod);

        // On crée l'arborescence
        File archivePathFile = new File(ctx.getExternalFilesDir(null) + "/" + "archives");
        archivePathFile.mkdirs();

        // Written to internal storage and overwritten if the name already exists. If writing
        // fails, the error is logged and the zip is built without this file.
        File file = new File(ctx.getFilesDir(), "cumul_" + totalPeriod.getPeriod() + ".xml");
        try {
            OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file, false));
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(content);
            writer.flush();
            writer.close();
            files.add(file);
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
        }

        // The archive row and the period link are written only when zip returns true; on failure
        // nothing is recorded, and the caller gets no sign of it.
        if (zip(files, new File(context.getFilesDir(), fileName))) {
            long idArchive = MyApplication.getInstance().getDatabase().archiveHelper.insert(
                    date,
                    fileName,
                    totalPeriod.getId(),
                    totalPeriod.getPeriod(),
                    signature,
                    isAnImportedFile);
            // Uses the id returned by insert, so it has to follow that call.
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(totalPeriod.getId(), idArchive);
        }

    }

    /**
     * Runs off the main thread and fixes the order previous row, then signature, then XML.
     * buildRootAttributes reads currentID, lastSignature and signature, so swapping these steps
     * would put stale start values into the archive.
     */
    protected String doInBackground() {
        String[] lastResult = MyApplication.getInstance().getDatabase().archiveHelper.getLastRow();
        // With no previous archive, currentID stays 1 and lastSignature stays empty, and the last
        // argument of the signer call below is true to mark the first archive.
        if (lastResult != null) {
            // A non-numeric stored id makes Long.valueOf throw NumberFormatException, which ends
            // the stream in the logging error handler.
            currentID = Long.valueOf(lastResult[0]);
            lastSignature = lastResult[1];
        }

        // RSASignatureGenerator.archive receives endOfPeriod, the shared date and the previous
        // signature. Its result goes both into the root attributes and into the archive row
        // inserted later.
        signature = RSASignatureGenerator.archive(ctx, endOfPeriod, date, lastSignature, lastResult == null);
        return writeXMLFile();
    }

    /**
     * Receives the XML on the main thread. Only when _goSaveFiles returns a zip name does it
     * insert the archive row, link the period, show the toast, start the upload and run the
     * callback. On null none of this happens.
     */
    protected void onPostExecute(String xml) {
        // The local fileName shadows the field and holds the zip name, the field value plus .zip,
        // which is what the archive row stores.
        String fileName = _goSaveFiles(xml);
        if (fileName != null) {
            long idArchive = MyApplication.getInstance().getDatabase().archiveHelper.insert(date, fileName, endOfPeriod.totalPeriod.getId(), endOfPeriod.totalPeriod.getPeriod(), signature, false);
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(endOfPeriod.totalPeriod.getId(), idArchive);
            Toast.makeText(ctx, R.string.synchronize_archives, Toast.LENGTH_SHORT).show();

            // The upload runs on a plain thread because Android forbids network access on the main
            // thread. Nothing waits for it, so runnable usually runs before the upload ends.
            new Thread(() -> {
                MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);
                _ArchiveSync.send(ctx, myHttpConnection);
            }).start();

            if (runnable != null)
                runnable.run();
        }
    }

    /**
     * Returns the app name, a space and versionName, e.g. name N and version V give "N V". If the
     * package lookup fails it returns Undefined. The result feeds version-logiciel in the root.
     */
    public String getSoftwareVersion() {
        String versionCode = "Undefined";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = ctx.getString(R.string.app_name) + " " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Each entry carries its own leading and trailing space and join adds one more. Two attributes
     * therefore end up three spaces apart, e.g. ' a="1" ' and ' b="2" ' join to ' a="1"   b="2" ',
     * which XML accepts. Values are inserted without escaping.
     */
    private String buildRootAttributes() {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id-archive=\"" + currentID + "\" ");
        attributes.add(" id-total-periode=\"" + endOfPeriod.totalPeriod.getId() + "\" ");
        attributes.add(" periode=\"" + endOfPeriod.totalPeriod.getPeriod() + "\" ");
        attributes.add(" date-creation=\"" + date + "\" ");
        attributes.add(" version-logiciel=\"" + getSoftwareVersion() + "\" ");
        attributes.add(" cumul-grand-total=\"" + endOfPeriod.totalPeriod.getTotal() + "\" ");
        attributes.add(" cumul-grand-total-absolue=\"" + endOfPeriod.totalPeriod.getTotalPerpetual() + "\" ");
        attributes.add(" cumul-grand-total-perpetuel=\"" + endOfPeriod.totalPeriod.getCumulTotal() + "\" ");
        attributes.add(" cumul-grand-total-perpetuel-absolue=\"" + endOfPeriod.totalPeriod.getCumulTotalPerpetual() + "\" ");
        // The terminal prefix preference, with 1 used when it is unset.
        attributes.add(" code-caisse=\"" + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) + "\" ");
        // signature and lastSignature must already hold the values from doInBackground; called any
        // earlier, both would still be empty strings.
        attributes.add(" signature=\"" + signature + "\" ");
        attributes.add(" signature-precedente=\"" + lastSignature + "\" ");
        attributes.add(" documentation=\"" + ARCHIVE_DOCUMENTATION + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * Shared by writeXMLFile and writeMonthXMLFile, so both archive forms describe the period
     * total with the same attributes, including its signature chain and event code.
     */
    private String buildTotalPeriodRootAttributes(TotalPeriod totalPeriod) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id=\"" + totalPeriod.getId() + "\" ");
        attributes.add(" periode=\"" + totalPeriod.getPeriod() + "\" ");

        attributes.add(" cumul-grand-total=\"" + totalPeriod.getTotal() + "\" ");
        attributes.add(" cumul-grand-total-absolue=\"" + totalPeriod.getTotalPerpetual() + "\" ");
        attributes.add(" cumul-grand-total-perpetuel=\"" + totalPeriod.getCumulTotal() + "\" ");
        attributes.add(" cumul-grand-total-perpetuel-absolue=\"" + totalPeriod.getCumulTotalPerpetual() + "\" ");

        attributes.add(" date-periode=\"" + totalPeriod.getDatePeriod() + "\" ");
        attributes.add(" date=\"" + totalPeriod.getDate() + "\" ");
        // Entier
        attributes.add(" tickets-factures=\"" + totalPeriod.getCount() + "\" ");
        attributes.add(" report-signature=\"" + totalPeriod.getFirstSignature() + "\" ");
        attributes.add(" signature-precedente=\"" + totalPeriod.getLastSignature() + "\" ");
        attributes.add(" signature=\"" + totalPeriod.getSignature() + "\" ");
        attributes.add(" code-evenement=\"" + totalPeriod.getCodeEvent() + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * One total-periode-taxe element per tax of the period. getTvaRate() is read three times, so
     * every tax needs a rate object.
     */
    private String buildTaxeTotalPeriodAttributes(NoteTaxe noteTaxe) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id=\"" + noteTaxe.getId() + "\" ");
        attributes.add(" total-tva=\"" + noteTaxe.getTotalTVA() + "\" ");
        attributes.add(" total-remise=\"" + noteTaxe.getTotalDiscount() + "\" ");
        attributes.add(" total-ttc=\"" + noteTaxe.getTotalTTC() + "\" ");
        attributes.add(" total-ht=\"" + noteTaxe.getTotalHT() + "\" ");
        attributes.add(" n-ligne=\"" + noteTaxe.getLine() + "\" ");                         // ordre d'affichage de la TVA dans les totaux
        attributes.add(" n-tva=\"" + noteTaxe.getTvaRate().getName() + "\" ");              // ex. : NORMAL
        attributes.add(" taux-tva=\"" + noteTaxe.getTvaRate().getPercent() + "\" ");        // ex. : 20.000
        attributes.add(" id-tva=\"" + noteTaxe.getTvaRate().getId() + "\" ");               // identifiant fichier parametre

        return TextUtils.join(" ", attributes);
    }

    /**
     * Attributes of one ticket-facture. Free-text fields such as company, address, city and
     * operator name go through encodeURL, so quotes or ampersands in them cannot end the
     * attribute. Numbers, codes and signatures are written as they are.
     */
    private String buildTicketRootAttributes(NoteTicket noteTicket) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" identifiant=\"" + noteTicket.getIdTicket() + "\" ");
        attributes.add(" n-note=\"" + noteTicket.getNoteNumber() + "\" ");
        attributes.add(" r-note=\"" + noteTicket.getNoteReference() + "\" ");
        attributes.add(" n-ticket=\"" + noteTicket.getTicketNumber() + "\" ");
        attributes.add(" r-ticket=\"" + noteTicket.getTicketReference() + "\" ");
        // n-facture and r-facture appear only for a positive invoice number, so a plain ticket
        // with number 0 has neither attribute.
        if (noteTicket.getInvoiceNumber() > 0) {
            attributes.add(" n-facture=\"" + noteTicket.getInvoiceNumber() + "\" ");        // ordre de la facture
            attributes.add(" r-facture=\"" + noteTicket.getInvoiceReference() + "\" ");     // reference de la facture
        }
        attributes.add(" version-logiciel=\"" + noteTicket.getSoftwareVersion() + "\" ");  // version du logiciel
        attributes.add(" impression-n=\"" + noteTicket.getNbPrintN() + "\" ");              // nombre d'impressions du tiquet normal
        attributes.add(" impression-t=\"" + noteTicket.getNbPrintT() + "\" ");              // nombre d'impressions du ticket avec taxe
        attributes.add(" impression-f=\"" + noteTicket.getNbPrintF() + "\" ");              // nombre d'impressions de la facture
        attributes.add(" impression-j=\"" + noteTicket.getNbPrintJ() + "\" ");              // nombre d'impressions de la facture proforma
        attributes.add(" societe=\"" + encodeURL(noteTicket.getSociety()) + "\" ");
        attributes.add(" adresse=\"" + encodeURL(noteTicket.getAddress()) + "\" ");
        attributes.add(" code-postal=\"" + encodeURL(noteTicket.getPostalCode()) + "\" ");
        attributes.add(" ville=\"" + encodeURL(noteTicket.getCity()) + "\" ");
        attributes.add(" pays=\"" + encodeURL(noteTicket.getCountry()) + "\" ");
        attributes.add(" siret=\"" + encodeURL(noteTicket.getSiret()) + "\" ");
        attributes.add(" code-naf=\"" + encodeURL(noteTicket.getNaf()) + "\" ");
        attributes.add(" tva-intracomm=\"" + encodeURL(noteTicket.getTvaNumber()) + "\" ");
        // code-vendeur and code-operateur are both filled from getIDLog, and nom-vendeur and
        // nom-operateur both from getNLog, so each pair holds equal values.
        attributes.add(" code-vendeur=\"" + noteTicket.getIDLog() + "\" ");
        attributes.add(" nom-vendeur=\"" + encodeURL(noteTicket.getNLog()) + "\" ");
        attributes.add(" code-operateur=\"" + noteTicket.getIDLog() + "\" ");
        attributes.add(" nom-operateur=\"" + encodeURL(noteTicket.getNLog()) + "\" ");
        attributes.add(" code-caisse=\"" + noteTicket.getCodeDevice() + "\" ");
        attributes.add(" n-clients=\"" + noteTicket.nPeople + "\" ");
        attributes.add(" date=\"" + noteTicket.getDate() + "\" ");                          // format YYYYMMDDHHMMSS
        attributes.add(" type-operation=\"" + noteTicket.getTypeOperation() + "\" ");       // inscrit dans le ticket lors de sa creation
        attributes.add(" type-document=\"" + noteTicket.getTypeDocument() + "\" ");         // inscrit dans le ticket lors de sa creation
        attributes.add(" n-lignes=\"" + noteTicket.getDetails().size() + "\" ");
        attributes.add(" signature=\"" + noteTicket.getSignature() + "\" ");
        attributes.add(" report-signature=\"" + noteTicket.getHasPreviousSignature() + "\" ");
        attributes.add(" total-ttc=\"" + noteTicket.getTotalTTC() + "\" ");
        attributes.add(" total-ht=\"" + noteTicket.getTotalHT() + "\" ");

        attributes.add(" service-date=\"" + noteTicket.serviceDate + "\" ");
        attributes.add(" service-numero=\"" + noteTicket.getService().getNumber() + "\" ");
        attributes.add(" fidelite-initiale=\"" + noteTicket.getCurrentFidelityPoints() + "\" ");

        // As the attribute names below show, index 1 is written as points used and index 0 as
        // points earned; each goes through Tools.round with 2.
        float[] totalPoints = noteTicket.getTotalPointsArray();
        attributes.add(" fidelite-utilise=\"" + Tools.round(totalPoints[1], 2) + "\" ");
        attributes.add(" fidelite-gagne=\"" + Tools.round(totalPoints[0], 2) + "\" ");

        // commande is added only when the ticket has a reference, so tickets without one carry no
        // such attribute.
        if (noteTicket.getReference() != null) {
            attributes.add(" commande=\"" + noteTicket.getReference() + "\" ");
        }
        return TextUtils.join(" ", attributes);
    }

    /**
     * Form-encodes in UTF-8, which turns spaces into + and characters such as &, < or " into %XX
     * escapes, e.g. "A & B" becomes "A+%26+B". The result holds nothing that could end an XML
     * attribute. The N/A fallback only covers UnsupportedEncodingException.
     */
    private static String encodeURL(String string) {
        try {
            return URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "N/A";
        }
    }

    /**
     * Escapes the characters that would break a double-quoted XML attribute (&, <, > and "); a
     * value without them is written unchanged, and null still gives "null".
     */
    private static String escapeXml(String string) {
        return string == null ? null : string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * One article element per detail row. name and comment are form-encoded and the rest is
     * written as it is; code-utilisateur and code-vendeur both come from idLog.
     */
    private String buildArticleRootAttributes(NoteDetailHelper.TicketDetailRow ticketDetail) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id=\"" + ticketDetail.id + "\" ");
        attributes.add(" n-document=\"" + ticketDetail.nDocument + "\" ");
        attributes.add(" n-ligne=\"" + ticketDetail.nLine + "\" ");
        attributes.add(" id-article=\"" + ticketDetail.idProduct + "\" ");
        attributes.add(" prix-article=\"" + ticketDetail.basePrice + "\" ");
        attributes.add(" origine=\"" + ticketDetail.origin + "\" ");
        attributes.add(" n-article=\"" + encodeURL(ticketDetail.name) + "\" ");
        attributes.add(" quantite=\"" + ticketDetail.quantity + "\" ");
        attributes.add(" remise=\"" + ticketDetail.discount + "\" ");                           // pourcentage
        attributes.add(" quantite-mesure=\"" + ticketDetail.quantityDecimal + "\" ");
        attributes.add(" type-operation=\"" + ticketDetail.typeOperation + "\" ");
        attributes.add(" code-utilisateur=\"" + ticketDetail.idLog + "\" ");
        attributes.add(" date=\"" + ticketDetail.date + "\" ");
        attributes.add(" code-caisse=\"" + ticketDetail.codeDevice + "\" ");
        attributes.add(" code-vendeur=\"" + ticketDetail.idLog + "\" ");
        attributes.add(" code-operation=\"" + ticketDetail.codeOperation + "\" ");
        attributes.add(" commentaire=\"" + encodeURL(ticketDetail.comment) + "\" ");
        attributes.add(" offert=\"" + ticketDetail.free + "\" ");
        attributes.add(" offert-fidelite=\"" + ticketDetail.useFidelity + "\" ");
        attributes.add(" points-fidelite=\"" + ticketDetail.points  + "\" ");
        attributes.add(" exclu-ca=\"" + ticketDetail.excluded + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * One article-total per TVA split of an article line, nested inside that article.
     * id-ligne-article and id-ticket point back to the line and the note.
     */
    private String buildArticleTVARootAttributes(DetailTVACursor detailTvaRow) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id-ligne=\"" + detailTvaRow.id + "\" ");
        attributes.add(" unitaire-ht=\"" + detailTvaRow.htUnit + "\" ");
        attributes.add(" total-ht=\"" + detailTvaRow.htTotal + "\" ");
        attributes.add(" unitaire-ttc=\"" + detailTvaRow.ttcUnit + "\" ");
        attributes.add(" total-ttc=\"" + detailTvaRow.ttcTotal + "\" ");
        attributes.add(" total-remise=\"" + detailTvaRow.discountTotal+ "\" ");
        attributes.add(" n-tva=\"" + detailTvaRow.nTva+ "\" ");
        attributes.add(" taux-tva=\"" + detailTvaRow.rate+ "\" ");
        attributes.add(" repartition=\"" + detailTvaRow.repartition+ "\" ");
        attributes.add(" id-ligne-article=\"" + detailTvaRow.idLine+ "\" ");
        attributes.add(" id-ticket=\"" + detailTvaRow.idNote + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * Used both for ticket payments (encaissement) and for cash-fund movements (mouvement), so any
     * change here alters both sections. getPaymentMean() must return an object, since its id and
     * name are read.
     */
    private String buildPaymentRootAttributes(Movement movement) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id=\"" + movement.getId() + "\" ");
        attributes.add(" n-document=\"" + encodeURL(movement.getDocument()) + "\" ");
        attributes.add(" id-reglement=\"" + movement.getPaymentMean().getId() + "\" ");
        attributes.add(" libelle-reglement=\"" + encodeURL(movement.getPaymentMean().getName()) + "\" ");
        attributes.add(" montant-total=\"" + movement.getSum() + "\" ");
        attributes.add(" qte=\"" + movement.getQuantity() + "\" ");
        attributes.add(" libelle-devise=\"" + movement.getnCurrency() + "\" ");
        attributes.add(" code-utilisateur=\"" + movement.getLog() + "\" ");
        attributes.add(" date=\"" + movement.getDate() + "\" ");
        attributes.add(" centre-profit=\"" + encodeURL(movement.getProfitCenter()) + "\" ");
        attributes.add(" code-caisse=\"" + movement.getCodeDevice() + "\" ");
        // idLog
        attributes.add(" code-vendeur=\"" + movement.getLog() + "\" ");
        attributes.add(" code-operation=\"" + movement.getAction() + "\" ");
        attributes.add(" type-operation=\"" + encodeURL(movement.getCodeOperation()) + "\" ");
        attributes.add(" commentaire=\"" + encodeURL(movement.getComment()) + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * One taxe element per row that noteTvaHelper returns for the ticket. The document number and
     * the TVA label are form-encoded; the amounts and rate are written as they are.
     */
    private String buildTaxeRootAttributes(NoteTVAHelper.TaxeCursor noteTaxeRow) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" identifiant=\"" + noteTaxeRow.id + "\" ");
        attributes.add(" n-document=\"" + encodeURL(noteTaxeRow.nDocument) + "\" ");
        attributes.add(" n-ligne=\"" + noteTaxeRow.nLine + "\" ");
        attributes.add(" total-ht=\"" + noteTaxeRow.totalHT+ "\" ");
        attributes.add(" identifiant-tva=\"" + noteTaxeRow.idTva+ "\" ");
        attributes.add(" libelle-tva=\"" + encodeURL(noteTaxeRow.nTva)+ "\" ");
        attributes.add(" taux-tva=\"" + noteTaxeRow.rate+ "\" ");
        attributes.add(" montant-tva=\"" + noteTaxeRow.totalTVA+ "\" ");
        attributes.add(" total-remise=\"" + noteTaxeRow.totalDiscount+ "\" ");
        attributes.add(" total-ttc=\"" + noteTaxeRow.totalTTC+ "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * Builds the attribute string for one client-account history row in the same joined form as
     * the other builders, taking every value from the row except n-ligne.
     */
    private String buildCreditRootAttributes(AccountClientHistoryHelper.ClientAccountCursor clientAccountRow) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" identifiant=\"" + clientAccountRow.id + "\" ");
        attributes.add(" n-document=\"" + clientAccountRow.nDocument + "\" ");
        attributes.add(" date=\"" + clientAccountRow.date + "\" ");
        attributes.add(" n-ligne=\"1\" ");   // ordre donné à l'enregistrement modifiant le compte dans la période.
        attributes.add(" total-ttc=\"" + clientAccountRow.amount + "\" ");
        attributes.add(" identifiant-client=\"" + clientAccountRow.idClient + "\" ");
        attributes.add(" identifiant-facture=\"" + clientAccountRow.idNote + "\" ");
        attributes.add(" ancien-solde=\"" + clientAccountRow.oldCredit + "\" ");
        attributes.add(" nouveau-solde=\"" + clientAccountRow.newCredit + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * Static, so it uses only its arguments and the shared dateFormat. The event time is formatted
     * into the same 14-digit form as the archive date, while date-periode is written as the event
     * stores it.
     */
    private static String buildTracingRootAttributes(Event tracage, String title) {
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" id=\"" + tracage.getAuditId() + "\" ");
        attributes.add(" nf525-operation=\"" + tracage.getOperation() + "\" ");
        attributes.add(" descriptif=\"" + encodeURL(title) + "\" ");
        attributes.add(" operateur=\"" + encodeURL(tracage.getOperateur()) + "\" ");
        attributes.add(" format=\"JSON\" ");
        attributes.add(" date=\"" + dateFormat.format(tracage.getHorodatage()) + "\" ");
        attributes.add(" date-periode=\"" + tracage.getPeriodDate() + "\" ");
        attributes.add(" report-signature=\"" + tracage.hasReportSignature() + "\" ");
        attributes.add(" code-caisse=\"" + tracage.getTerminal() + "\" ");

        attributes.add(" signature=\"" + tracage.getSignature() + "\" ");
        attributes.add(" signature-precedente=\"" + tracage.getPreviousSignature() + "\" ");

        return TextUtils.join(" ", attributes);
    }

    /**
     * Wraps the readable events in one tracages element. Each description is expected to be a JSON
     * object with a string title and an object datas; the title becomes the descriptif attribute.
     */
    private static String buildTracingRootContent(ArrayList<Event> tracages) {
        StringBuilder content = new StringBuilder();
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" documentation=\"" + TRACING_DOCUMENTATION + "\" ");

        content.append("<tracages ");
        content.append(TextUtils.join(" ", attributes));
        content.append(">");
        // A trace whose description is not valid JSON, or lacks "title" or "datas", is skipped
        // after logging; these are read before "<tracage" is appended, so no open tag is left.
        for (Event trace : tracages) {
            try {
                JSONObject root = new JSONObject(trace.getDescription());//Json root

                String title = root.getString("title");
                JSONObject jsonObject = root.getJSONObject("datas");         // Json Object
                String tracingAttributes = buildTracingRootAttributes(trace, title);

                content.append("<tracage ");
                content.append(tracingAttributes);
                content.append(" >");

                // One complement per key of datas, in the order JSONObject.keys() gives. Keys are
                // written as they are and values form-encoded, e.g. datas {"k":"a b"} gives
                // <complement donnee="k" valeur="a+b" />.
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String jsonKey = iterator.next();
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(" donnee=\"" + jsonKey + "\" ");
                    arrayList.add(" valeur=\"" + encodeURL(jsonObject.getString(jsonKey)) + "\" ");

                    content.append("<complement ");
                    content.append(TextUtils.join(" ", arrayList));
                    content.append(" />");
                }

                content.append("</tracage>");
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            } catch (NullPointerException e) {
                Debug.e(TAG, "NullPointerException " + e.getMessage());
            }
        }

        content.append("</tracages>");
        return content.toString();
    }

    /**
     * Builds fonds-caisse from paymentHelper.get(2, date), with the first argument passed as
     * given. entree-caisse and sortie-caisse each state the size of their list in nombre and then
     * list one mouvement per entry, so an empty side still appears, with nombre="0".
     */
    private String buildCashOverflowRootContent(String date) {

        CashFlowEdit cashFlowEdit = MyApplication.getInstance().getDatabase().paymentHelper.get(2, date);

        StringBuilder content = new StringBuilder();
        ArrayList<String> attributes = new ArrayList<>();

        attributes.add(" date-periode=\"" + cashFlowEdit.getDate() + "\" ");

        content.append("<fonds-caisse ");
        content.append(TextUtils.join(" ", attributes));
        content.append(">");

            // Entrées des fonds de caisse
            content.append("<entree-caisse ");
            content.append("nombre=\"").append(cashFlowEdit.getInputPayments().size()).append("\"");
            content.append(">");
                for (Movement movement : cashFlowEdit.getInputPayments()) {
                    content.append("<mouvement ");
                    content.append(buildPaymentRootAttributes(movement));
                    content.append(" />");
                }
            content.append("</entree-caisse>");

            // Sorties des fonds de caisse
            content.append("<sortie-caisse ");
            content.append("nombre=\"").append(cashFlowEdit.getOutputPayments().size()).append("\"");
            content.append(">");
                for (Movement movement : cashFlowEdit.getOutputPayments()) {
                    content.append("<mouvement ");
                    content.append(buildPaymentRootAttributes(movement));
                    content.append(" />");
                }
            content.append("</sortie-caisse>");

        content.append("</fonds-caisse>");

        return content.toString();
    }


    // Format xml Standard :
    // <articles --INFO-->
    // <article --INFO-->
    // <article-total --INFO-->
    // </article>
    // </articles>
    private String buildDetailsRootContent(long noteId) {
        StringBuilder content = new StringBuilder();

        // Detail rows are read again from the database for this note, with the second argument
        // passed as given. Each row brings its own tvas list, which is nested under its article.
        ArrayList<NoteDetailHelper.TicketDetailRow> details = MyApplication.getInstance().getDatabase().noteDetailHelper.getCursor(noteId, -99L);

        content.append("<articles ");          // objet de niveau 1 obligatoire, count : 1
        // nombre and the article loop both come from details, so the count always matches the
        // number of article elements.
        content.append("nombre=\"").append(details.size()).append("\"");
        content.append(">");

        for (NoteDetailHelper.TicketDetailRow ticketDetailRow : details) {
            content.append("<article "); // elements - count 1-n
            content.append(buildArticleRootAttributes(ticketDetailRow));
            content.append(">");

            // Ventilation
            ArrayList<DetailTVACursor> tvas = ticketDetailRow.tvas;
            for (DetailTVACursor tvaRow : tvas) {
                content.append("<article-total ");            // ventilation par TVA de la ligne article, count : 1-n
                content.append(buildArticleTVARootAttributes(tvaRow));
                content.append(" />");
            }

            content.append("</article>");

        }

        content.append("</articles>");


        return content.toString();
    }

    /**
     * Uses the ticket's in-memory payments rather than a database query. An empty list still
     * produces an encaissements element with nombre="0".
     */
    private String buildPaymentsRootContent(PaymentArrayList payments) {
        StringBuilder content = new StringBuilder();

        content.append("<encaissements ");                 // encaissements du ticket,  count : 1
        content.append("nombre=\"").append(payments.size()).append("\"");
        content.append(">");
        for (Movement movement : payments) {
            content.append("<encaissement ");             // informations sur les encaissements,  count : 1-n
            content.append(buildPaymentRootAttributes(movement));
            content.append(" />");
        }
        content.append("</encaissements>");
        return content.toString();
    }

    private String buildNotesRootContent() {

        // Notes are selected by the period date of the total; an empty result gives <notes
        // nombre="0"></notes>.
        ArrayList<NoteSignatureHelper.NoteSignatureCursor> notesSignature = MyApplication.getInstance().getDatabase().noteSignatureHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());

        StringBuilder content = new StringBuilder();

        content.append("<notes ");          // objet de niveau 1 obligatoire, range optional
        content.append("nombre=\"").append(notesSignature.size()).append("\"");
        content.append(">");

        for (NoteSignatureHelper.NoteSignatureCursor noteSignature : notesSignature) {
            ArrayList<String> attributes = new ArrayList<>();

            attributes.add(" identifiant=\"" + noteSignature.id + "\" ");
            attributes.add(" document=\"" + noteSignature.nDocument + "\" ");
            attributes.add(" tvas=\"" + noteSignature.totalTVA + "\" ");
            attributes.add(" total=\"" + noteSignature.total + "\" ");
            attributes.add(" date=\"" + noteSignature.date + "\" ");
            attributes.add(" date-service=\"" + noteSignature.serviceDate + "\" ");
            attributes.add(" signature=\"" + noteSignature.signature + "\" ");
            attributes.add(" report-signature=\"" + noteSignature.reportSignature + "\" ");

            content.append("<note ");
            content.append(TextUtils.join(" ", attributes));
            content.append(" />");
        }

        content.append("</notes>");
        return content.toString();
    }

    /**
     * Same pattern as buildNotesRootContent, for duplicata rows selected by the period date. Every
     * value, including the user name, is written without encoding.
     */
    private String buildDuplicatasRootContent() {

        StringBuilder content = new StringBuilder();
        ArrayList<DuplicataHelper.DuplicataCursor> duplicatas = MyApplication.getInstance().getDatabase().duplicataHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());

        content.append("<duplicatas ");          // objet de niveau 1 obligatoire, range optional
        content.append("nombre=\"").append(duplicatas.size()).append("\"");
        content.append(">");

        for (DuplicataHelper.DuplicataCursor duplicata : duplicatas) {
            ArrayList<String> attributes = new ArrayList<>();

            attributes.add(" identifiant=\"" + duplicata.idLine + "\" ");
            attributes.add(" identifiant-document=\"" + duplicata.idNote + "\" ");
            attributes.add(" document=\"" + duplicata.nDocument + "\" ");
            attributes.add(" numero-impression=\"" + duplicata.nbPrint + "\" ");
            attributes.add(" nombre-lignes=\"" + duplicata.nLine + "\" ");
            attributes.add(" type-document=\"" + duplicata.typeDocument + "\" ");
            attributes.add(" utilisateur=\"" + duplicata.nLog + "\" ");
            attributes.add(" date=\"" + duplicata.date + "\" ");
            attributes.add(" date-service=\"" + duplicata.serviceDate + "\" ");
            attributes.add(" signature=\"" + duplicata.signature + "\" ");
            attributes.add(" report-signature=\"" + duplicata.firstSignature + "\" ");
            attributes.add(" signature-precedente=\"" + duplicata.previousSignature + "\" ");


            content.append("<duplicata ");
            content.append(TextUtils.join(" ", attributes));
            content.append(" />");

        }

        content.append("</duplicatas>");
        return content.toString();
    }

    /**
     * Returns an empty string when the note has no client data, so such tickets carry no
     * complement-facture. Company, name, address and city go through escapeXml, which turns & and
     * quotes into entities rather than %XX escapes as on the ticket attributes.
     */
    private String buildInvoicesRootContent(long idNote) {

        StringBuilder content = new StringBuilder();
        NoteClientHelper.InvoiceInformationCursor invoice = MyApplication.getInstance().getDatabase().noteClientHelper.getCursor(idNote);


        ArrayList<String> attributes = new ArrayList<>();
        if (invoice != null) {
            attributes.add(" identifiant=\"" + invoice.id + "\" ");
            attributes.add(" societe=\"" + escapeXml(invoice.society) + "\" ");
            attributes.add(" nom=\"" + escapeXml(invoice.name) + "\" ");
            attributes.add(" adresse=\"" + escapeXml(invoice.address) + "\" ");
            attributes.add(" code-postal=\"" + invoice.postalCode + "\" ");
            attributes.add(" ville=\"" + escapeXml(invoice.city) + "\" ");
            attributes.add(" pays=\"" + invoice.country + "\" ");
            attributes.add(" siret=\"" + invoice.siret + "\" ");
            attributes.add(" naf=\"" + invoice.naf + "\" ");
            attributes.add(" tva-intracomm=\"" + invoice.nTva + "\" ");
            attributes.add(" facture=\"" + invoice.nDocument + "\" ");  // Authorized to be null
            attributes.add(" signature=\"" + invoice.signature + "\" ");
            attributes.add(" report-signature=\"" + invoice.firstSignature + "\" ");
            attributes.add(" signature-precedente=\"" + invoice.previousSignature + "\" ");
            attributes.add(" identifiant-document=\"" + invoice.idNote + "\" ");

            content.append("<complement-facture ");
            content.append(TextUtils.join(" ", attributes));
            content.append(" />");
        }

        return content.toString();
    }

    /**
     * Tax breakdown of one ticket, read by note id; nombre and the taxe elements come from the
     * same list, so they always agree.
     */
    private String buildTaxesRootContent(long noteId) {

        ArrayList<NoteTVAHelper.TaxeCursor> ticketTaxes = MyApplication.getInstance().getDatabase().noteTvaHelper.getCursor(noteId);

        StringBuilder content = new StringBuilder();

        content.append("<taxes ");          // objet de niveau 1 obligatoire, range optional
        content.append("nombre=\"").append(ticketTaxes.size()).append("\"");
        content.append(">");

        for (NoteTVAHelper.TaxeCursor row : ticketTaxes) {
            content.append("<taxe ");
            content.append(buildTaxeRootAttributes(row));
            content.append(" />");
        }

        content.append("</taxes>");
        return content.toString();
    }

    /**
     * Attributes of the per-ticket grand total. ventilations-tva holds the string from
     * getTaxesString, while the same taxes are also listed as child taxe elements by
     * buildTotalTicketRootContent.
     */
    private String buildtotalTicketAttributes(TotalTicket totalTicket){
        ArrayList<String> attributes = new ArrayList<>();
        attributes.add(" identifiant=\"" + totalTicket.getId() + "\" ");
        attributes.add(" identifiant-document=\"" + totalTicket.getIdTicket() + "\" ");
        attributes.add(" date=\"" + totalTicket.getDate() + "\" ");
        attributes.add(" report-signature=\"" + totalTicket.getFirstSignature() + "\" ");
        attributes.add(" signature-precedente=\"" + totalTicket.getLastSignature() + "\" ");
        attributes.add(" n-document=\"" + totalTicket.getnDocument() + "\" ");
        attributes.add(" signature=\"" + totalTicket.getSignature() + "\" ");
        attributes.add(" ventilations-tva=\"" + totalTicket.getTaxesString() + "\" ");
        attributes.add(" cumul-grand-total=\"" + totalTicket.getCumulTotal() + "\" ");
        attributes.add(" cumul-grand-total-absolue=\"" + totalTicket.getCumulTotalPerpetual() + "\" ");
        attributes.add(" total=\"" + totalTicket.getTotal() + "\" ");
        return TextUtils.join(" ", attributes);
    }

    /**
     * Returns an empty string when the ticket has no total row; otherwise one grand-total-ticket
     * with one taxe per entry of getTaxes().
     */
    private String buildTotalTicketRootContent(long noteId) {

        TotalTicket totalTicket = MyApplication.getInstance().getDatabase().totalTicketHelper.get(noteId);


        StringBuilder content = new StringBuilder();
        if (totalTicket != null) {
            // Sans elements = fichier xml non valide !
            content.append("<grand-total-ticket ");          // objet de niveau 1 obligatoire, range optional
            content.append(buildtotalTicketAttributes(totalTicket));
            content.append(" >");

            for (NoteTaxe taxe : totalTicket.getTaxes()){
                content.append("<taxe ");
                content.append(buildTaxeTotalTicketAttributes(taxe));
                content.append(" />");
            }

            content.append("</grand-total-ticket>");
        }

        return content.toString();
    }

    /**
     * Same shape as buildTaxeTotalPeriodAttributes but without n-ligne and id-tva.
     */
    private String buildTaxeTotalTicketAttributes(NoteTaxe noteTaxe) {
        ArrayList<String> attributes = new ArrayList<>();
        attributes.add(" id=\"" + noteTaxe.getId() + "\" ");
        attributes.add(" total-tva=\"" + noteTaxe.getTotalTVA() + "\" ");
        attributes.add(" total-remise=\"" + noteTaxe.getTotalDiscount() + "\" ");
        attributes.add(" total-ttc=\"" + noteTaxe.getTotalTTC() + "\" ");
        attributes.add(" total-ht=\"" + noteTaxe.getTotalHT() + "\" ");
        attributes.add(" n-tva=\"" + noteTaxe.getTvaRate().getName() + "\" ");              // ex. : NORMAL
        attributes.add(" taux-tva=\"" + noteTaxe.getTvaRate().getPercent() + "\" ");

        return TextUtils.join(" ", attributes);
    }


    /**
     * For each ticket, in the order of endOfPeriod.tickets, it emits ticket-facture with articles,
     * encaissements, taxes, an optional grand-total-ticket and an optional complement-facture, in
     * that order. Every section except payments queries the database by getIdTicket(). With no
     * tickets it returns an empty string.
     */
    private String buildTicketsRootContent() {

        StringBuilder content = new StringBuilder();

        for (NoteTicket noteTicket : endOfPeriod.tickets) {

            content.append("<ticket-facture ");   // element - count 1-n - return type : NoteTicket
            content.append(buildTicketRootAttributes(noteTicket));
            content.append(">");

            content.append(buildDetailsRootContent(noteTicket.getIdTicket()));

            content.append(buildPaymentsRootContent(noteTicket.getPayments()));

            content.append(buildTaxesRootContent(noteTicket.getIdTicket()));

            content.append(buildTotalTicketRootContent(noteTicket.getIdTicket()));

            content.append(buildInvoicesRootContent(noteTicket.getIdTicket()));

            content.append("</ticket-facture>");
        }

        return content.toString();
    }

    /**
     * Minimal archive used by the tracing-zip constructor: the XML declaration, a root without
     * attributes and only the total-periode block with its taxes, with no tickets, notes or
     * tracing.
     */
    private String writeMonthXMLFile(TotalPeriod totalPeriod) {

        StringBuilder content = new StringBuilder();

        content.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        content.append("<NF525-Archive ");          // root "NF525-Archive" - naming form not check
        content.append("");
        content.append(">");

        // Total-periode rootElement
        content.append("<total-periode ");          // elements - count: 1-n
        content.append(buildTotalPeriodRootAttributes(totalPeriod));
        content.append(" >");

        ArrayList<NoteTaxe> taxes = totalPeriod.getTaxes();
        for (NoteTaxe taxe : taxes) {
            content.append("<total-periode-taxe ");   // elements - count: 0-n
            content.append(buildTaxeTotalPeriodAttributes(taxe));
            content.append(" />");
        }

        content.append("</total-periode>");


        content.append("</NF525-Archive>");

        return content.toString();
    }

    /**
     * Assembles the whole archive in memory in this order: root attributes, tickets-factures with
     * its count, notes, duplicatas, the period total with its taxes, cash-fund balances and
     * tracing events. It is called from doInBackground once signature and lastSignature are set.
     */
    private String writeXMLFile() {

        StringBuilder content = new StringBuilder();

        content.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        content.append("<NF525-Archive ");          // root "NF525-Archive" - naming form not check
        content.append(buildRootAttributes());
        content.append(">");

        content.append("<tickets-factures ");   // elements - count 1
        // nombre counts endOfPeriod.tickets, the same list buildTicketsRootContent walks, so it
        // matches the number of ticket-facture elements.
        content.append(" nombre=\"").append(endOfPeriod.tickets.size()).append("\" ");
        content.append(">");

        content.append(buildTicketsRootContent());

        content.append("</tickets-factures>");

        content.append(buildNotesRootContent());

        content.append(buildDuplicatasRootContent());

        // Total-periode rootElement
        content.append("<total-periode ");          // elements - count: 1-n
        content.append(buildTotalPeriodRootAttributes(endOfPeriod.totalPeriod));
        content.append(" >");

        ArrayList<NoteTaxe> taxes = endOfPeriod.totalPeriod.getTaxes();
        for (NoteTaxe taxe : taxes) {
            content.append("<total-periode-taxe ");   // elements - count: 0-n
            content.append(buildTaxeTotalPeriodAttributes(taxe));
            content.append(" />");
        }

        content.append("</total-periode>");

        // Soldes des fonds de caisses en compte
        content.append(buildCashOverflowRootContent(endOfPeriod.date));

        // Tracing events are selected by endOfPeriod.date; the two null arguments are passed as
        // given.
        ArrayList<Event> tracages = MyApplication.getInstance().getDatabase().customTracingHelper.get(endOfPeriod.date, null, null);
        content.append(buildTracingRootContent(tracages));


        content.append("</NF525-Archive>");

        return content.toString();
    }

    /**
     * Writes the files in list order, each as one entry named by the text after the last '/', e.g.
     * a path ending in /cumul_P.xml becomes cumul_P.xml, copied through a 2048-byte buffer. Any
     * exception turns into false, including a missing input file or two files with the same name,
     * since ZipOutputStream rejects duplicate entries.
     */
    public boolean zip(ArrayList<File> fileList, File zipFile) {
        int BUFFER_SIZE = 2048;

        FileInputStream fis;
        FileOutputStream dest = null;

        try {
            dest = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[BUFFER_SIZE];

            for (File file : fileList) {
                fis = new FileInputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fis, BUFFER_SIZE);

                // L'entrée porte uniquement le nom du fichier
                ZipEntry entry = new ZipEntry(file.getPath().substring(file.getPath().lastIndexOf("/")+1));
                // putNextEntry closes the previous entry first, so no closeEntry call is needed
                // between files.
                zos.putNextEntry(entry);
                int count = 0;
                while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    zos.write(data, 0, count);
                }
                bufferedInputStream.close();
            }
            // Closing finishes the last entry, writes the zip's central directory and closes the
            // underlying FileOutputStream; without it the zip could not be read.
            zos.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the XML in internal storage, writes a signature of its text to a second file, zips the
     * two, deletes the unzipped copies and copies the zip into the external archives folder.
     * Returns the zip name, or null if a write fails or zip returns false. A failed external copy
     * is only logged, and the name is still returned. The writer uses the default charset, UTF-8
     * on Android, which matches the declaration.
     */
    private String _goSaveFiles(String content) {
        try {
            // On crée l'arborescence
            File archivePathFile = new File(ctx.getExternalFilesDir(null) + "/" + "archives");
            archivePathFile.mkdirs();

            File file = new File(ctx.getFilesDir(), fileName);

            OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file, false));
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(content);

            writer.flush();
            writer.close();

            // Signature
            String signature = RSASignatureGenerator.archive_file(ctx, content);

            File fileSignature = new File(ctx.getFilesDir(), signatureFileName);

            fileWriter = new OutputStreamWriter(new FileOutputStream(fileSignature, false));
            writer = new BufferedWriter(fileWriter);
            writer.write(signature);

            writer.flush();
            writer.close();

            String fileName_Zip = fileName + ".zip";
            File fileZip = new File(ctx.getFilesDir(), fileName_Zip);
            ArrayList<File> files = new ArrayList<>();
            files.add(file);
            files.add(fileSignature);
            // On zip failure the unzipped XML and signature files are kept, and null stops
            // onPostExecute from recording anything.
            if (!zip(files, fileZip)) {
                return null;
            }

            // Elimination des fichiers non zipé
            file.delete();
            fileSignature.delete();

            // Copy Zip to externalsorage
            file = new File(archivePathFile, fileName_Zip);

            FileChannel src = null;
            try {
                // transferTo copies the zip into the external folder. The internal zip is kept,
                // since the archive row names it and the tracing constructor reads archive files
                // from getFilesDir().
                src = new FileInputStream(fileZip).getChannel();
                FileChannel dst = new FileOutputStream(file).getChannel();
                try {
                    src.transferTo(0, src.size(), dst);
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
            } catch (FileNotFoundException e) {
                Debug.e(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Debug.e(TAG, "IOException " + e.getMessage());
            }
            return fileName_Zip;

        } catch (IOException e) {
            Debug.e(TAG, "Erreur d'écriture du fichier " + fileName);
        }
        return null;
    }
}
