/*
 * Builds NF525 archives from sales data: database rows are turned into hand-built XML strings,
 * written under the app's internal files directory and packed into zip files that the archive
 * table records. The constructor taking a list of totals runs at once on the caller's thread: it
 * collects the zips of earlier archives, adds an XML file for one period total with its taxes,
 * zips them together and links the new archive to that total. The constructor taking an
 * EndOfPeriod starts a background job instead: doInBackground chains the signature to the last
 * stored archive and builds the full XML through the build helpers, then onPostExecute saves,
 * signs, zips and records it, starts a sync and runs the caller's Runnable. Fields currentID,
 * signature and lastSignature must be set by doInBackground before buildRootAttributes reads them.
 */
package com.nf_525.archives;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.AccountClientHistoryHelper;
import com.evvador.database.ArchiveHelper;
import com.evvador.database.DuplicataHelper;
import com.evvador.database.JustificatifSignatureHelper;
import com.evvador.database.NoteSignatureHelper;
import com.evvador.database.shared_tickets.NoteClientHelper;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.NoteTVAHelper;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TotalPeriod;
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
import com.google.gson.JsonObject;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.Event;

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

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance does its work from its constructor, so callers create one per archive and keep no
 * reference to it.
 */
public class ArchiveGenerator {

    /**
     * Written into the documentation attribute of the end-of-period archive root, so readers of
     * the XML can locate the archive notice.
     */
    public static final String ARCHIVE_DOCUMENTATION = "https://storage.googleapis.com/nf_docs/SM03%20-%20Notice%20Archives%20-%2002_2022-6.pdf";
    /**
     * Written as the documentation attribute of the tracages element built by
     * buildTracingRootContent.
     */
    public static final String TRACING_DOCUMENTATION = "https://storage.googleapis.com/nf_docs/SM04%20-%20Notice%20JET-%2002_2022-5.pdf";
    public static final String CATEGORY_NF525 = "(NF525) B";
    private static final String TAG = "ArchiveGenerator";
    private final Context ctx;
    private final String date;
    /**
     * Shared by every instance and by the static tracing builder; it gives a fourteen-digit stamp
     * from year down to second, with no separators, in the device locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    // archive
    private final String fileName;
    /**
     * Only the end-of-period constructor sets this, to fileName with "_signature" appended;
     * _goSaveFiles writes the file signature under this name.
     */
    private String signatureFileName;
    /**
     * Optional follow-up task that onPostExecute runs only after the archive was saved and
     * recorded.
     */
    private Runnable runnable;
    private EndOfPeriod endOfPeriod;
    /**
     * Written as the id-archive root attribute: 1 when no archive row exists yet, otherwise the id
     * read from the last archive row.
     */
    private long currentID;
    /**
     * Chained signature of this archive, computed in doInBackground before the XML is built,
     * written as the root signature attribute and stored with the archive row.
     */
    private String signature;
    /**
     * Signature of the previous archive, or empty for the very first one, so each archive points
     * back to the one before it.
     */
    private String lastSignature;
// archive total période
    public ArchiveGenerator(Context ctx, TotalPeriod totalPeriod, ArrayList<TotalPeriod> totalPeriodsArchiving, boolean reArchive) {
        // Period-total archive built on the caller's thread: the zips of earlier archives plus a
        // cumul XML for totalPeriod go into one zip named after the login and the period, and the
        // new row is flagged with reArchive.
        super();
        this.ctx = ctx;
        // Creation stamp, shared by the archive row inserted below.
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        // Zip name built from the login and the period, e.g. login "demo" with period "3" gives
        // nf525_archive_tracing_demo_3.zip; an archive for the same period written again reuses
        // the same name and overwrites it.
        fileName = "nf525_archive_tracing_" + MyApplication.getInstance().getLogin() + "_" + totalPeriod.getPeriod() + ".zip";
        ArrayList<File> files = new ArrayList<>();
        // on ajoute les archives
        for (TotalPeriod totalPeriodArchiving: totalPeriodsArchiving) {
            // Looks up each earlier archive by the id held on its total; a total whose archive row
            // is missing is skipped rather than failing the whole zip.
            ArchiveHelper.ArchiveCursor archive = MyApplication.getInstance().getDatabase().archiveHelper.get(totalPeriodArchiving.getIdArchive());

            if (archive != null) {
                // Stored archive names are resolved against the internal files directory, where
                // _goSaveFiles and this constructor both write their zips.
                files.add(new File(ctx.getFilesDir(), archive.file));
            }
        }
        // on écrit le fichier XML
        String xml = writeMonthXMLFile(totalPeriod);

        // on écrit le fichier
        File destinationFile;
        new File(ctx.getExternalFilesDir(null)+"/archives").mkdirs();
        // One cumul file per period, overwritten on each run because the stream below opens with
        // append set to false.
        destinationFile = new File(ctx.getFilesDir(), "cumul_"+totalPeriod.getPeriod()+".xml");
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            // No charset is given, so the platform default is used; on Android that is UTF-8,
            // matching the encoding the XML header declares.
            osw = new OutputStreamWriter(new FileOutputStream(destinationFile, false));
            bw = new BufferedWriter(osw);
            bw.write(xml);

            bw.flush();
            bw.close();
            // on l'ajoute à l'archive
            files.add(destinationFile);
        } catch (IOException e) {
            Debug.e(TAG, "IOException "+e.getMessage());
        }
        // The archive row and the link on the total are written only when zipping succeeded; a
        // failed zip leaves the database unchanged.
        if (zip(files, new File(ctx.getFilesDir(), fileName))) {
            // The reArchive flag from the caller is passed through unchanged.
            long idArchive = MyApplication.getInstance().getDatabase().archiveHelper.insert(date, fileName, totalPeriod.getId(), totalPeriod.getPeriod(), signature, reArchive);
            // Links the total to the archive it now belongs to, using the id returned by the
            // insert.
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(totalPeriod.getId(), idArchive);
        }
    }

    public ArchiveGenerator(Context ctx, EndOfPeriod endOfPeriod, Runnable runnable) {
        super();
        // Defaults for a first archive; doInBackground replaces them when an earlier archive row
        // exists.
        currentID = 1L;
        lastSignature = "";
        signature = "";
        this.ctx = ctx;
        this.runnable = runnable;
        this.endOfPeriod = endOfPeriod;
        // The XML is first saved under this .xml name, and the zip gets ".zip" appended, e.g.
        // nf525_archive_demo_3.xml.zip.
        fileName = "nf525_archive_" + MyApplication.getInstance().getLogin() + "_" + endOfPeriod.totalPeriod.getPeriod() + ".xml";
        signatureFileName = fileName+"_signature";
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        // on exécute la tâche de fond
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable "+throwable.getMessage());
            return null;
        });
    }

    /**
     * Reads the newest archive row, signs this archive against its signature, and returns the
     * whole XML document as one string.
     */
    protected String doInBackground() {
        boolean isFirstSignature = true;
        // The row comes back as strings: index 0 is the archive id and index 1 its signature; null
        // means no archive exists yet.
        String[] lastArchive = MyApplication.getInstance().getDatabase().archiveHelper.getLastRow();
        if (lastArchive != null) {
            currentID = Long.valueOf(lastArchive[0]);
            lastSignature = lastArchive[1];
            isFirstSignature = false;
        }
        // Must run before writeXMLFile, since buildRootAttributes embeds both signature and
        // lastSignature; isFirstSignature stays true only when no earlier archive exists.
        signature = RSASignatureGenerator.archive(ctx, endOfPeriod, date, lastSignature, isFirstSignature);

        return writeXMLFile();
    }

    /**
     * Persists the XML built in the background and, only if the zip was produced, records it,
     * links it to the total, starts a sync and runs the follow-up task.
     */
    protected Unit onPostExecute(String param) {

        // on écrit le fichier
        String zipFileName = _goSaveFiles(param);
        // On null nothing is recorded, no sync starts and the follow-up Runnable is not run.
        if (zipFileName != null) {
            // Archives built here are always inserted with the reArchive flag false.
            long archiveId = MyApplication.getInstance().getDatabase().archiveHelper.insert(date, zipFileName, endOfPeriod.totalPeriod.getId(), endOfPeriod.totalPeriod.getPeriod(), signature, false);
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(endOfPeriod.totalPeriod.getId(), archiveId);
            // on synchronise les archives
            Toast.makeText(ctx, R.string.synchronize_archives, Toast.LENGTH_SHORT).show();
            // The upload runs on its own thread so the network call does not block the caller; its
            // result is not awaited.
            new Thread(() -> _ArchiveSync.send(ctx, new MyHttpConnection(ctx))).start();
            // on exécute la tâche suivante
            if (runnable != null) {
                runnable.run();
            }
        }
        return null;
    }

    /**
     * Returns the app name, a space and the package versionName, or "Undefined" when the package
     * cannot be found.
     */
    public String getSoftwareVersion() {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask for basic package information only, which is enough to read versionName.
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return ctx.getString(com.torterio.R.string.app_name)+" "+packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException "+e.getMessage());
        }
        return "Undefined";
    }

    /**
     * Each attribute is padded with spaces and the list is joined with one more space; the extra
     * whitespace between attributes is harmless in XML.
     */
    private String buildRootAttributes() {
        ArrayList<String> attributes = new ArrayList<>();
        // Perpetual totals across all periods: index 0 feeds cumul-grand-total-perpetuel and index
        // 1 the absolute variant written below.
        String[] cumuls = MyApplication.getInstance().getDatabase().totalPeriodHelper.getTotals();
        // id archive
        attributes.add(
            " id-archive=\"" + currentID + "\" "
        );
        // id total
        attributes.add(
            " id-total-periode=\"" + endOfPeriod.totalPeriod.getId() + "\" "
        );
        // période
        attributes.add(
            " periode=\"" + endOfPeriod.totalPeriod.getPeriod() + "\" "
        );
        // date création
        attributes.add(
            " date-creation=\"" + date + "\" "
        );
        // version du logiciel
        attributes.add(
            " version-logiciel=\"" + getSoftwareVersion() + "\" "
        );
        // cumul grand total TTC
        attributes.add(
            " cumul-grand-total=\"" + endOfPeriod.totalPeriod.getTotalTTC() + "\" "
        );
        // cumul grand total HT
        attributes.add(
            " cumul-grand-total-ht=\"" + endOfPeriod.totalPeriod.getTotalHT() + "\" "
        );
        // cumul grand total absolut
        attributes.add(
            " cumul-grand-total-absolue=\"" + endOfPeriod.totalPeriod.getTotalAbsolute() + "\" "
        );
        // Unlike the period values above, these two come from the table-wide totals and not from
        // endOfPeriod.
        attributes.add(
            " cumul-grand-total-perpetuel=\"" + cumuls[0] + "\" "
        );
        attributes.add(
            " cumul-grand-total-perpetuel-absolue=\"" + cumuls[1] + "\" "
        );
        // Register code from local preferences, falling back to 1 when none was stored.
        attributes.add(
            " code-caisse=\"" + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) + "\" "
        );
        // signature du total
        attributes.add(
                " signature=\"" + signature + "\" "
        );
        // signature précédente
        attributes.add(
                " signature-precedente=\"" + lastSignature + "\" "
        );
        // documentation
        attributes.add(
            " documentation=\"" + ARCHIVE_DOCUMENTATION + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * Shared by both XML builders, so both archive kinds describe a period total with the same
     * attribute set.
     */
    private String buildTotalPeriodRootAttributes(TotalPeriod totalPeriod) {
        ArrayList<String> attributes = new ArrayList<>();
        // id total
        attributes.add(
                " id=\"" + totalPeriod.getId() + "\" "
        );
        // période
        attributes.add(
                " periode=\"" + totalPeriod.getPeriod() + "\" "
        );
        // cumul grand total TTC
        attributes.add(
                " cumul-grand-total=\"" + totalPeriod.getTotalTTC() + "\" "
        );
        // cumul grand total HT
        attributes.add(
                " cumul-grand-total-ht=\"" + totalPeriod.getTotalHT() + "\" "
        );
        // cumul grand total absolu
        attributes.add(
                " cumul-grand-total-absolue=\"" + totalPeriod.getTotalAbsolute() + "\" "
        );
        // cumul total perpétuel
        attributes.add(
                " cumul-grand-total-perpetuel=\"" + totalPeriod.getCumulTotal() + "\" "
        );
        // cumul total absolu perpétuel
        attributes.add(
                " cumul-grand-total-perpetuel-absolue=\"" + totalPeriod.getCumulTotalPerpetual() + "\" "
        );
        // date période
        attributes.add(
                " date-periode=\"" + totalPeriod.getDatePeriod() + "\" "
        );
        // date
        attributes.add(
                " date=\"" + totalPeriod.getDate() + "\" "
        );
        // nombre de tickets/factures
        attributes.add(
                " tickets-factures=\"" + totalPeriod.getCount() + "\" "
        );
        // report-signature takes the total's first signature value.
        attributes.add(
                " report-signature=\"" + totalPeriod.getFirstSignature() + "\" "
        );
        // signature précédente
        attributes.add(
                " signature-precedente=\"" + totalPeriod.getLastSignature() + "\" "
        );
        // signature
        attributes.add(
                " signature=\"" + totalPeriod.getSignature() + "\" "
        );
        // type-periode carries the total's event code as stored.
        attributes.add(
                " type-periode=\"" + totalPeriod.getCodeEvent() + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * One per-tax line of a period total; the rate's name, percent and id come from the attached
     * rate object.
     */
    private String buildTaxeTotalPeriodAttributes(NoteTaxe taxe) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " id=\"" + taxe.getId() + "\" "
        );
        // total tva
        attributes.add(
                " total-tva=\"" + taxe.getTotalTVA() + "\" "
        );
        // total remise
        attributes.add(
                " total-remise=\"" + taxe.getTotalDiscount() + "\" "
        );
        // total ttc
        attributes.add(" total-ttc=\"" + taxe.getTotalTTC() + "\" ");
        // total ht
        attributes.add(" total-ht=\"" + taxe.getTotalHT() + "\" ");
        // n ligne
        attributes.add(
                " n-ligne=\"" + taxe.getLine() + "\" "
        );
        // n tva
        attributes.add(
                " n-tva=\"" + taxe.getTvaRate().getName() + "\" "
        );
        // percent tva
        attributes.add(
                " taux-tva=\"" + taxe.getTvaRate().getPercent() + "\" "
        );
        // id tva
        attributes.add(" id-tva=\"" + taxe.getTvaRate().getId() + "\" ");
        return TextUtils.join(" ", attributes);
    }

    /**
     * Attributes of a ticket element: text fields such as company, address and operator names go
     * through encodeURL, while ids, counts, amounts and dates are written raw.
     */
    private String buildTicketRootAttributes(NoteTicket ticket) {
        ArrayList<String> attributes = new ArrayList<>();
        // identifiant
        attributes.add(
                " identifiant=\"" + ticket.getIdTicket() + "\" "
        );
        // n-note, r-note and r-service-note are written exactly as the ticket getters return them.
        attributes.add(
                " n-note=\"" + ticket.getnNote() + "\" "
        );
        attributes.add(
                " r-note=\"" + ticket.getrNote() + "\" "
        );
        attributes.add(
                " r-service-note=\"" + ticket.getrServiceNote() + "\" "
        );
        // ticket number
        attributes.add(
                " n-ticket=\"" + ticket.getTicketNumber() + "\" "
        );
        // ticket ref
        attributes.add(
                " r-ticket=\"" + ticket.getTicketReference() + "\" "
        );
        // version
        attributes.add(
                " version-logiciel=\"" + ticket.getSoftwareVersion() + "\" "
        );
        // print n
        attributes.add(
                " impression-n=\"" + ticket.getNbPrintN() + "\" "
        );
        // print t
        attributes.add(
                " impression-t=\"" + ticket.getNbPrintT() + "\" "
        );
        // print f
        attributes.add(
                " impression-f=\"" + ticket.getNbPrintF() + "\" "
        );
        // print j
        attributes.add(
                " impression-j=\"" + ticket.getNbPrintJ() + "\" "
        );
        // society
        attributes.add(
                " societe=\"" + encodeURL(ticket.getSociety()) + "\" "
        );
        // adress
        attributes.add(
                " adresse=\"" + encodeURL(ticket.getAddress()) + "\" "
        );
        // code postal
        attributes.add(
                " code-postal=\"" + encodeURL(ticket.getPostalCode()) + "\" "
        );
        // city
        attributes.add(
                " ville=\"" + encodeURL(ticket.getCity()) + "\" "
        );
        // country code
        attributes.add(
                " pays=\"" + encodeURL(ticket.getCodeCountry()) + "\" "
        );
        // log id
        attributes.add(
                " code-vendeur=\"" + ticket.getIDLog() + "\" "
        );
        // log name
        attributes.add(
                " nom-vendeur=\"" + encodeURL(ticket.getNLog()) + "\" "
        );
        // log id
        attributes.add(
                " code-operateur=\"" + ticket.getIDLog() + "\" "
        );
        // log name
        attributes.add(
                " nom-operateur=\"" + encodeURL(ticket.getNLog()) + "\" "
        );
        // code caisse
        attributes.add(
                " code-caisse=\"" + ticket.getCodeDevice() + "\" "
        );
        // n clients
        attributes.add(
                " n-clients=\"" + ticket.nPeople + "\" "
        );
        // date
        attributes.add(
                " date=\"" + ticket.getDate() + "\" "
        );

        attributes.add(
                " type-operation=\"" + ticket.getTypeOperation() + "\" "
        );
        // type document
        attributes.add(
                " type-document=\"" + ticket.getTypeDocument() + "\" "
        );
        // nombre ligne
        attributes.add(
                " n-lignes=\"" + ticket.getDetails().size() + "\" "
        );
        // signature
        attributes.add(
                " signature=\"" + ticket.getSignature() + "\" "
        );
        // report signature
        attributes.add(
                " report-signature=\"" + ticket.getHasPreviousSignature() + "\" "
        );
        // total ttc
        attributes.add(
                " total-ttc=\"" + ticket.getTotalTTC() + "\" "
        );
        // total ht
        attributes.add(
                " total-ht=\"" + ticket.getTotalHT() + "\" "
        );
        attributes.add(
                " service-date=\"" + ticket.serviceDate + "\" "
        );
        attributes.add(
                " service-numero=\"" + ticket.getService().getNumber() + "\" "
        );
        attributes.add(
                " fidelite-initiale=\"" + ticket.getCurrentFidelityPoints() + "\" "
        );
        // The array holds points gained at index 0 and points used at index 1, each rounded to two
        // decimals below.
        float[] totalPoint = ticket.getTotalPointsArray();
        attributes.add(
                " fidelite-utilise=\"" + Tools.round(totalPoint[1], 2) + "\" "
        );
        attributes.add(
                " fidelite-gagne=\"" + Tools.round(totalPoint[0], 2) + "\" "
        );
        // envoi-mail is always written as 1.
        attributes.add(
                " envoi-mail=\"1\" "
        );
        // The order attribute is present only when the ticket carries an order reference.
        if (ticket.getOrderReference()!= null) {
            attributes.add(
                    " commande=\"" + ticket.getOrderReference() + "\" "
            );
        }
        // Each invoicing term is a JSON object whose id becomes the attribute name and whose value
        // becomes its value, e.g. {"id":"x","value":"7"} adds x="7" after the fixed attributes.
        for (int i = 0; i < ticket.getInvoicingTerms().size(); i++) {
            final JsonObject asJsonObject = ticket.getInvoicingTerms().get(i).getAsJsonObject();
            attributes.add(
                    asJsonObject.get("id").getAsString() + "=\"" + asJsonObject.get("value").getAsString() + "\" "
            );
        }
        return TextUtils.join(" ", attributes);
    }

    /**
     * Form-encodes text as UTF-8, e.g. "Rue de l'Église" becomes "Rue+de+l%27%C3%89glise"; the
     * result holds no quote, ampersand or angle bracket.
     */
    private static String encodeURL(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if UTF-8 were unsupported, which the Java platform rules out.
            return "N/A";
        }
    }

    /**
     * Escapes the characters that would break a double-quoted XML attribute (&, <, > and "); a
     * value without them is written unchanged, and null still gives "null".
     */
    private static String escapeXml(String value) {
        // Ampersands are replaced first so the ones introduced by later replacements are not
        // escaped again: "a<b" gives "a&lt;b", not "a&amp;lt;b".
        return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Attributes of one article line; only the name and comment are URL-encoded, and idLog fills
     * both code-utilisateur and code-vendeur.
     */
    private String buildArticleRootAttributes(NoteDetailHelper.TicketDetailRow ticketDetailRow) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " id=\"" + ticketDetailRow.id + "\" "
        );
        // id ticket
        attributes.add(
                " n-document=\"" + ticketDetailRow.nDocument + "\" "
        );
        // n ligne de l'article
        attributes.add(
                " n-ligne=\"" + ticketDetailRow.nLine + "\" "
        );
        // code article
        attributes.add(
                " id-article=\"" + ticketDetailRow.idProduct + "\" "
        );
        // prix de base de l'article;
        attributes.add(
                " prix-article=\"" + ticketDetailRow.basePrice + "\" "
        );
        // origine
        attributes.add(
                " origine=\"" + ticketDetailRow.origin + "\" "
        );
        // nom article
        attributes.add(
                " n-article=\"" + encodeURL(ticketDetailRow.name) + "\" "
        );
        // quantité
        attributes.add(
                " quantite=\"" + ticketDetailRow.quantity + "\" "
        );
        // remise
        attributes.add(
                " remise=\"" + ticketDetailRow.discount + "\" "
        );
        // quantité décimale
        attributes.add(
                " quantite-mesure=\"" + ticketDetailRow.quantityDecimal + "\" "
        );
        // type d'opération
        attributes.add(
                " type-operation=\"" + ticketDetailRow.typeOperation + "\" "
        );
        // user id
        attributes.add(
                " code-utilisateur=\"" + ticketDetailRow.idLog + "\" "
        );
        // date
        attributes.add(
                " date=\"" + ticketDetailRow.date + "\" "
        );
        // code device
        attributes.add(
                " code-caisse=\"" + ticketDetailRow.codeDevice + "\" "
        );
        // user id
        attributes.add(
                " code-vendeur=\"" + ticketDetailRow.idLog + "\" "
        );
        // code operation
        attributes.add(
                " code-operation=\"" + ticketDetailRow.codeOperation + "\" "
        );
        // comment
        attributes.add(
                " commentaire=\"" + encodeURL(ticketDetailRow.comment) + "\" "
        );
        // free
        attributes.add(
                " offert=\"" + ticketDetailRow.free + "\" "
        );
        // free from fidelity
        attributes.add(
                " offert-fidelite=\"" + ticketDetailRow.useFidelity + "\" "
        );
        // point fidelity
        attributes.add(
                " points-fidelite=\"" + ticketDetailRow.points + "\" "
        );
        // exclu
        attributes.add(
                " exclu-ca=\"" + ticketDetailRow.excluded + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * Per-tax split of one article line, tied back to its line and ticket by id-ligne-article and
     * id-ticket.
     */
    private String buildArticleTVARootAttributes(DetailTVACursor detailTVACursor) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " id-ligne=\"" + detailTVACursor.id + "\" "
        );
        // prix hors taxe unitaire
        attributes.add(
                " unitaire-ht=\"" + detailTVACursor.htUnit + "\" "
        );
        // prix hors taxe total
        attributes.add(
                " total-ht=\"" + detailTVACursor.htTotal + "\" "
        );
        // prix ttc unitaire
        attributes.add(
                " unitaire-ttc=\"" + detailTVACursor.ttcUnit + "\" "
        );
        // prix ttc total
        attributes.add(
                " total-ttc=\"" + detailTVACursor.ttcTotal + "\" "
        );
        // total remise
        attributes.add(
                " total-remise=\"" + detailTVACursor.discountTotal + "\" "
        );
        // tva name
        attributes.add(
                " n-tva=\"" + detailTVACursor.nTva + "\" "
        );
        // tva percent
        attributes.add(
                " taux-tva=\"" + detailTVACursor.rate + "\" "
        );
        // repartition
        attributes.add(
                " repartition=\"" + detailTVACursor.repartition + "\" "
        );
        // id ligne article
        attributes.add(
                " id-ligne-article=\"" + detailTVACursor.idLine + "\" "
        );
        // id ticket
        attributes.add(
                " id-ticket=\"" + detailTVACursor.idNote + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * Shared by ticket payments and cash-fund movements, so both element kinds carry the same
     * attributes; the log value fills both code-utilisateur and code-vendeur.
     */
    private String buildPaymentRootAttributes(Movement row) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " id=\"" + row.getId() + "\" "
        );
        // id ticket
        attributes.add(
                " n-document=\"" + encodeURL(row.getDocument()) + "\" "
        );
        // moyen de paiement code
        attributes.add(
                " id-reglement=\"" + row.getPaymentMean().getId() + "\" "
        );
        // moyen de paiement nom
        attributes.add(
                " libelle-reglement=\"" + encodeURL(row.getPaymentMean().getName()) + "\" "
        );
        // montant total
        attributes.add(
                " montant-total=\"" + row.getSum() + "\" "
        );
        // quantité
        attributes.add(
                " qte=\"" + row.getQuantity() + "\" "
        );
        // devise
        attributes.add(
                " libelle-devise=\"" + row.getnCurrency() + "\" "
        );
        // user id
        attributes.add(
                " code-utilisateur=\"" + row.getLog() + "\" "
        );
        // date
        attributes.add(
                " date=\"" + row.getDate() + "\" "
        );
        // centre de profit
        attributes.add(
                " centre-profit=\"" + encodeURL(row.getProfitCenter()) + "\" "
        );
        // code device
        attributes.add(
                " code-caisse=\"" + row.getCodeDevice() + "\" "
        );
        // code vendeur
        attributes.add(
                " code-vendeur=\"" + row.getLog() + "\" "
        );
        // code operation
        attributes.add(
                " code-operation=\"" + row.getAction() + "\" "
        );
        // type of operation
        attributes.add(
                " type-operation=\"" + encodeURL(row.getCodeOperation()) + "\" "
        );
        // comment
        attributes.add(
                " commentaire=\"" + encodeURL(row.getComment()) + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * One VAT line of a ticket; the document name and VAT label are URL-encoded, while amounts and
     * rates are written raw.
     */
    private String buildTaxeRootAttributes(NoteTVAHelper.TaxeCursor taxeCursor) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " identifiant=\"" + taxeCursor.id + "\" "
        );
        // id ticket
        attributes.add(
                " n-document=\"" + encodeURL(taxeCursor.nDocument) + "\" "
        );
        attributes.add(
                " n-ligne=\"" + taxeCursor.nLine + "\" "
        );
        attributes.add(
                " total-ht=\"" + taxeCursor.totalHT + "\" "
        );

        // id tva
        attributes.add(
                " identifiant-tva=\"" + taxeCursor.idTva + "\" "
        );
        // name tva
        attributes.add(
                " libelle-tva=\"" + encodeURL(taxeCursor.nTva) + "\" "
        );
        // rate tva
        attributes.add(
                " taux-tva=\"" + taxeCursor.rate + "\" "
        );
        // totalTVA
        attributes.add(
                " montant-tva=\"" + taxeCursor.totalTVA + "\" "
        );
        attributes.add(
                " total-remise=\"" + taxeCursor.totalDiscount + "\" "
        );
        // totalTTC
        attributes.add(
                " total-ttc=\"" + taxeCursor.totalTTC + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * A client account movement written as a single line, hence n-ligne fixed at 1, with the
     * balance before and after.
     */
    private String buildCreditRootAttributes(AccountClientHistoryHelper.ClientAccountCursor creditCursor) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " identifiant=\"" + creditCursor.id + "\" "
        );
        // id ticket
        attributes.add(
                " n-document=\"" + creditCursor.nDocument + "\" "
        );
        // date
        attributes.add(
                " date=\"" + creditCursor.date + "\" "
        );
        attributes.add(
                " n-ligne=\"1\" "
        );
        attributes.add(
                " total-ttc=\"" + creditCursor.amount + "\" "
        );
        attributes.add(
                " identifiant-client=\"" + creditCursor.idClient + "\" "
        );
        attributes.add(
                " identifiant-facture=\"" + creditCursor.idNote + "\" "
        );
        attributes.add(
                " ancien-solde=\"" + creditCursor.oldCredit + "\" "
        );
        attributes.add(
                " nouveau-solde=\"" + creditCursor.newCredit + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * Static because it reads only the event and the shared formatter; the type argument is the
     * title taken from the event's JSON description.
     */
    private static String buildTracingRootAttributes(Event event, String type) {
        ArrayList<String> attributes = new ArrayList<>();
        // id
        attributes.add(
                " id=\"" + event.getAuditId() + "\" "
        );
        // type
        attributes.add(
                " nf525-operation=\"" + event.getOperation() + "\" "
        );
        // description
        attributes.add(
                " descriptif=\"" + encodeURL(type) + "\" "
        );
        // operateur
        attributes.add(
                " operateur=\"" + encodeURL(event.getOperateur()) + "\" "
        );
        // format
        attributes.add(
                " format=\"JSON\" "
        );
        // date application
        attributes.add(
                " date=\"" + dateFormat.format(event.getHorodatage()) + "\" "
        );
        // date période
        attributes.add(
                " date-periode=\"" + event.getPeriodDate() + "\" "
        );
        // report signature
        attributes.add(
                " report-signature=\"" + event.hasReportSignature() + "\" "
        );
        // code device
        attributes.add(
                " code-caisse=\"" + event.getTerminal() + "\" "
        );
        // signature
        attributes.add(
                " signature=\"" + event.getSignature() + "\" "
        );
        // signature précédente
        attributes.add(
                " signature-precedente=\"" + event.getPreviousSignature() + "\" "
        );
        return TextUtils.join(" ", attributes);
    }

    /**
     * Each event's description must be a JSON object with a title string and a datas object; every
     * key of datas becomes one complement element holding the key and its URL-encoded value.
     */
    private static String buildTracingRootContent(ArrayList<Event> traces) {
        StringBuilder table = new StringBuilder();
        // pour chaque tracage
        ArrayList<String> childs = new ArrayList<>();
        // documentation de tracing
        childs.add(
                " documentation=\"" + TRACING_DOCUMENTATION + "\" "
        );
        table.append("<tracages ").append(TextUtils.join(" ", childs)).append(">");
        for (Event trace: traces) {
            try {
                // Parsing, the datas lookup and the title lookup all happen before anything is
                // appended, so an event that fails here is skipped whole and the remaining events
                // are still written.
                JSONObject description = new JSONObject(trace.getDescription());
                // données complèmentaires
                JSONObject complements = description.getJSONObject("datas");
                String tracingAttributes = buildTracingRootAttributes(trace, description.getString("title"));
                table.append("<tracage ").append(tracingAttributes).append(" >");
                // Keys come out in the JSONObject's own iteration order, so complement order
                // follows that order and not any sort.
                for (Iterator<String> it = complements.keys(); it.hasNext();) {
                    String key = it.next();
                    ArrayList<String> complementsAttributes = new ArrayList<>();
                    // donnee nom
                    complementsAttributes.add(
                            " donnee=\"" + key + "\" "
                    );
                    complementsAttributes.add(
                            " valeur=\"" + encodeURL(complements.getString(key)) + "\" "
                    );
                    table.append("<complement ")  .append(TextUtils.join(" ", complementsAttributes)).append(" />");
                }
                table.append("</tracage>");
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException "+e.getMessage());
            } catch (NullPointerException e) {
                Debug.e(TAG, "NullPointerException "+e.getMessage());
            }
        }
        table.append("</tracages>");
        return table.toString();
    }


    /**
     * Builds the cash-fund section for the given date: entries and exits are each wrapped with
     * their count and one mouvement element per movement.
     */
    private String buildCashOverflowRootContent(String date) {
        // The record for that date supplies both the date-periode attribute and the two movement
        // lists.
        CashFlowEdit cash = MyApplication.getInstance().getDatabase().paymentHelper.get(2, date);
        StringBuilder table = new StringBuilder();
        // pour chaque fonds de caisse
        ArrayList<String> attributes = new ArrayList<>();
        attributes.add(
                " date-periode=\"" + cash.getDate() + "\" "
        );
        table.append("<fonds-caisse ").append(TextUtils.join(" ", attributes)).append(">");
        // les entrées
        table.append("<entree-caisse nombre=\"").append(cash.getInputPayments().size()).append("\">");
        for(Movement movement : cash.getInputPayments()) {
            table.append("<mouvement ").append(buildPaymentRootAttributes(movement)).append(" />");
        }
        table.append("</entree-caisse>");
        // les sorties
        table.append("<sortie-caisse nombre=\"").append(cash.getOutputPayments().size()).append("\">");
        for(Movement movement : cash.getOutputPayments()) {
            table.append("<mouvement ").append(buildPaymentRootAttributes(movement)).append(" />");
        }
        table.append("</sortie-caisse>");
        table.append("</fonds-caisse>");
        return table.toString();
    }

    /**
     * Lists every article of one ticket, each with its nested per-tax total lines.
     */
    private String buildDetailsRootContent(long idTicket) {
        StringBuilder table = new StringBuilder();
        // les articles
        ArrayList<NoteDetailHelper.TicketDetailRow> ticketDetailRows = MyApplication.getInstance().getDatabase().noteDetailHelper.getCursor(idTicket, -99L);
        // The nombre count comes from the same list that is iterated, so it always matches the
        // number of article elements.
        table.append("<articles nombre=\"").append(ticketDetailRows.size()).append("\">");
        for(NoteDetailHelper.TicketDetailRow ticketDetailRow : ticketDetailRows) {
            // pour chaque article
            table.append("<article ").append(buildArticleRootAttributes(ticketDetailRow)).append(">");
            // les TVAs de l'article
            for (DetailTVACursor tvaCursor: ticketDetailRow.tvas) {
                table.append("<article-total ").append(buildArticleTVARootAttributes(tvaCursor)).append(" />");
            }
            table.append("</article>");

        }
        table.append("</articles>");
        return table.toString();
    }


    /**
     * Payments already loaded on the ticket are written directly, with no further database query.
     */
    private String buildPaymentsRootContent(PaymentArrayList payments) {
        StringBuilder table = new StringBuilder();
        // les paiements
        table.append("<encaissements nombre=\"").append(payments.size()).append("\">");
        for(Movement movement : payments) {
            // pour chaque encaissement
            table.append("<encaissement ").append(buildPaymentRootAttributes(movement)).append(" />");
        }
        table.append("</encaissements>");
        return table.toString();
    }

    /**
     * Notes are selected by the period date of the end-of-period total.
     */
    private String buildNotesRootContent() {
        ArrayList<NoteSignatureHelper.NoteSignatureCursor> notes = MyApplication.getInstance().getDatabase().noteSignatureHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        StringBuilder table = new StringBuilder();
        table.append("<notes nombre=\"").append(notes.size()).append("\">");
        // pour chaque note
        for(NoteSignatureHelper.NoteSignatureCursor cursor : notes) {
            ArrayList<String> attributes = new ArrayList<>();
            // identifiant
            attributes.add(
                    " identifiant=\"" + cursor.id + "\" "
            );
            // nom du document
            attributes.add(
                    " document=\"" + cursor.nDocument + "\" "
            );
            // totat tva
            attributes.add(
                    " tvas=\"" + cursor.totalTVA + "\" "
            );
            // total
            attributes.add(
                    " total=\"" + cursor.total + "\" "
            );
            // date
            attributes.add(
                    " date=\"" + cursor.date + "\" "
            );
            // service date
            attributes.add(
                    " date-service=\"" + cursor.serviceDate + "\" "
            );
            // signature
            attributes.add(
                    " signature=\"" + cursor.signature + "\" "
            );
            // report signature
            attributes.add(
                    " report-signature=\"" + cursor.reportSignature + "\" "
            );
            // on ajoute l'élement dans la liste
            table.append("<note ").append(TextUtils.join(" ", attributes)).append(" />");
        }

        table.append("</notes>");
        return table.toString();
    }

    /**
     * Justificatifs are selected by the same period date as the notes.
     */
    private String buildJustificatifsRootContent() {
        ArrayList<JustificatifSignatureHelper.JustificatifInformationCursor> justificatifs = MyApplication.getInstance().getDatabase().justificatifSignatureHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        StringBuilder table = new StringBuilder();
        table.append("<justificatifs nombre=\"").append(justificatifs.size()).append("\">");
        // pour chaque justificatif
        for(JustificatifSignatureHelper.JustificatifInformationCursor cursor : justificatifs) {
            ArrayList<String> attributes = new ArrayList<>();
            // identifiant
            attributes.add(
                    " identifiant=\"" + cursor.id + "\" "
            );
            // nom du document
            attributes.add(
                    " document=\"" + cursor.nDocument + "\" "
            );
            // totalTVA
            attributes.add(
                    " tvas=\"" + cursor.taxes + "\" "
            );
            // total
            attributes.add(
                    " total=\"" + cursor.total + "\" "
            );
            // total cumulé
            attributes.add(
                    " total-cumul=\"" + cursor.totalCumul + "\" "
            );
            // date
            attributes.add(
                    " date=\"" + cursor.date + "\" "
            );
            // service date
            attributes.add(
                    " date-service=\"" + cursor.serviceDate + "\" "
            );
            attributes.add(
                    " numero=\"" + cursor.number + "\" "
            );
            // signature
            attributes.add(
                    " signature=\"" + cursor.signature + "\" "
            );
            // signature report
            attributes.add(
                    " report-signature=\"" + cursor.firstSignature + "\" "
            );
            // on ajoute l'élement dans la liste
            table.append("<justificatif ").append(TextUtils.join(" ", attributes)).append(" />");
        }

        table.append("</justificatifs>");
        return table.toString();
    }

    /**
     * Duplicate prints for the period date; every field, comment included, is written as stored.
     */
    private String buildDuplicatasRootContent() {
        StringBuilder table = new StringBuilder();
        ArrayList<DuplicataHelper.DuplicataCursor> duplicatas = MyApplication.getInstance().getDatabase().duplicataHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        table.append("<duplicatas nombre=\"").append(duplicatas.size()).append("\">");
        // pour chaque duplicata
        for(DuplicataHelper.DuplicataCursor row : duplicatas) {
            ArrayList<String> attributes = new ArrayList<>();
            // identifiant
            attributes.add(
                    " identifiant=\"" + row.idLine + "\" "
            );
            // identifiant du document
            attributes.add(
                    " identifiant-document=\"" + row.idNote + "\" "
            );
            // nom du document
            attributes.add(
                    " document=\"" + row.nDocument + "\" "
            );
            // numéro d'impression
            attributes.add(
                    " numero-impression=\"" + row.nbPrint + "\" "
            );
            // nombre de lignes
            attributes.add(
                    " nombre-lignes=\"" + row.nLine + "\" "
            );
            // type du document
            attributes.add(
                    " type-document=\"" + row.typeDocument + "\" "
            );
            // nom de l'utilisateur
            attributes.add(
                    " utilisateur=\"" + row.nLog + "\" "
            );
            // date
            attributes.add(
                    " date=\"" + row.date + "\" "
            );
            // date service
            attributes.add(
                    " date-service=\"" + row.serviceDate + "\" "
            );
            // signature
            attributes.add(
                    " signature=\"" + row.signature + "\" "
            );
            // signature report
            attributes.add(
                    " report-signature=\"" + row.firstSignature + "\" "
            );
            // signature précédente
            attributes.add(
                    " signature-precedente=\"" + row.previousSignature + "\" "
            );
            // version du logiciel
            attributes.add(
                    " version-logiciel=\"" + row.softwareVersion + "\" "
            );
            // commentaire
            attributes.add(
                    " commentaire=\"" + row.comment + "\" "
            );
            table.append("<duplicata ").append(TextUtils.join(" ", attributes)).append(" />");
        }

        table.append("</duplicatas>");
        return table.toString();
    }

    /**
     * Queries the VAT lines of one ticket by its id, in the order the helper returns them.
     */
    private String buildTaxesRootContent(long idTicket) {
        ArrayList<NoteTVAHelper.TaxeCursor> journalTVACursors = MyApplication.getInstance().getDatabase().noteTvaHelper.getCursor(idTicket);
        StringBuilder table = new StringBuilder();
        // les taxes
        table.append("<taxes nombre=\"").append(journalTVACursors.size()).append("\">");
        for (NoteTVAHelper.TaxeCursor taxeCursor: journalTVACursors) {
            // on ajoute la ligne
            table.append("<taxe ").append(buildTaxeRootAttributes(taxeCursor)).append(" />");
        }
        table.append("</taxes>");
        return table.toString();
    }

    /**
     * Invoices are selected by endOfPeriod.date, not by the total's period date used for notes and
     * other journals.
     */
    private String buildInvoicesRootContent() {
        ArrayList<NoteClientHelper.InvoiceInformationCursor> invoices = MyApplication.getInstance().getDatabase().noteClientHelper.getCursor(endOfPeriod.date);
        StringBuilder table = new StringBuilder();
        // les factures
        table.append("<factures ").append(" nombre=\"").append(invoices.size()).append("\" ").append(">");
        // pour chaque facture
        for (NoteClientHelper.InvoiceInformationCursor cursor: invoices) {
            ArrayList<String> attributes = new ArrayList<>();
            // identifiant
            attributes.add(
                    " identifiant=\"" + cursor.id + "\" "
            );
            // société
            attributes.add(
                    " societe=\"" + escapeXml(cursor.society) + "\" "
            );
            // nom client
            attributes.add(
                    " nom=\"" + escapeXml(cursor.name) + "\" "
            );
            // adresse
            attributes.add(
                    " adresse=\"" + escapeXml(cursor.address) + "\" "
            );
            // code postal client
            attributes.add(
                    " code-postal=\"" + cursor.postalCode + "\" "
            );
            // ville
            attributes.add(
                    " ville=\"" + escapeXml(cursor.city) + "\" "
            );
            // pays
            attributes.add(
                    " pays=\"" + cursor.country + "\" "
            );
            // numéro de facture
            attributes.add(
                    " facture=\"" + cursor.nDocument + "\" "
            );
            // date
            attributes.add(
                    " date=\"" + cursor.date + "\" "
            );
            attributes.add(
                    " type-document=\"" + cursor.typeDocument + "\" "
            );
            // signature
            attributes.add(
                    " signature=\"" + cursor.signature + "\" "
            );
            // signature report
            attributes.add(
                    " report-signature=\"" + cursor.firstSignature + "\" "
            );
            // id ticket
            attributes.add(
                    " identifiant-document=\"" + cursor.idNote + "\" "
            );
            // client tags and transmitter tags
            try {
                // Picks which customer tag list to write: customer_society when it exists and is
                // non-empty, otherwise customer_physical.
                String customerTagWord = "customer_physical";
                // on vérifie qu'il y ai une société
                if (cursor.terms.has("customer_society") && cursor.terms.getJSONArray("customer_society").length() > 0) {
                    customerTagWord = "customer_society";
                }
                // on insère les customer tags
                for (int j = 0; j < cursor.terms.getJSONArray(customerTagWord).length(); j++) {
                    JSONObject clientObject = cursor.terms.getJSONArray(customerTagWord).getJSONObject(j);
                    attributes.add(
                            "client-" + clientObject.getString("id") + "=\"" + escapeXml(clientObject.getString("value")) + "\" "
                    );
                }
                // on insère les  transmitter tags
                for (int j = 0; j < cursor.terms.getJSONArray("transmitter").length(); j++) {
                    JSONObject clientObject = cursor.terms.getJSONArray("transmitter").getJSONObject(j);
                    attributes.add(
                            "emetteur-" + clientObject.getString("id") + "=\"" + escapeXml(clientObject.getString("value")) + "\" "
                    );
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
            }
            // on ajoute l'élement dans la liste
            table.append("<facture ").append(TextUtils.join(" ", attributes)).append(" />");
        }
        table.append("</factures>");
        return table.toString();
    }

    /**
     * For each ticket of the period, in list order, writes its attributes, then articles, then
     * payments, then VAT lines inside one ticket element.
     */
    private String buildTicketsRootContent() {
        StringBuilder table = new StringBuilder();
        // on ouvre notre racine <ticket>
        for(NoteTicket ticket: endOfPeriod.tickets) {
            table.append("<ticket ").append(buildTicketRootAttributes(ticket)).append(">");
            // on ajoute les détails
            table.append(buildDetailsRootContent(ticket.getIdTicket()));
            // les paiements
            table.append(buildPaymentsRootContent(ticket.getPayments()));
            // les TVAs
            table.append(buildTaxesRootContent(ticket.getIdTicket()));
            // on ferme notre tag ticket
            table.append("</ticket>");
        }
        return table.toString();
    }

    /**
     * Builds the small XML used by the period-total constructor: a root with no attributes
     * wrapping one total-periode element and its per-tax lines.
     */
    private String writeMonthXMLFile(TotalPeriod totalPeriod) {
        StringBuilder table = new StringBuilder();
        table.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // on ouvre notre document XML
        // les attributs de la racine
        table.append("<NF525-Archive ").append("").append(">");
        // on ajoute les totaux de période
        table.append("<total-periode ").append(buildTotalPeriodRootAttributes(totalPeriod)).append(" >");
        for (NoteTaxe taxe: totalPeriod.getTaxes()) {
            table.append("<total-periode-taxe ").append(buildTaxeTotalPeriodAttributes(taxe)).append(" />");
        }
        table.append("</total-periode>");
        table.append("</NF525-Archive>");

        // on ajoute notre $table à la racine du XML
        return table.toString();
    }

    /**
     * Ecriture du fichier XML
     */
    private String writeXMLFile() {
        StringBuilder table = new StringBuilder();
        table.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // on ouvre notre document XML
        // les attributs de la racine
        table.append("<NF525-Archive ").append(buildRootAttributes()).append(">");
        // on ouvre notre racine <ticket>
        table.append("<tickets ").append(" nombre=\"").append(endOfPeriod.tickets.size()).append("\" ").append(">");
        // on ajoute les tickets
        table.append(buildTicketsRootContent());
        // on ferme notre tag $ticket
        table.append("</tickets>");
        // les factures
        table.append(buildInvoicesRootContent());
        // les liaisons notes/signatures
        table.append(buildNotesRootContent());
        // les justificatifs
        table.append(buildJustificatifsRootContent());
        // les duplicatas
        table.append(buildDuplicatasRootContent());
        // on ajoute les totaux de période
        table.append("<total-periode ").append(buildTotalPeriodRootAttributes(endOfPeriod.totalPeriod)).append(" >");
        for (NoteTaxe taxe: endOfPeriod.totalPeriod.getTaxes()) {
            table.append("<total-periode-taxe ").append(buildTaxeTotalPeriodAttributes(taxe)).append(" />");
        }
        table.append("</total-periode>");
        // les fonds de caisses
        table.append(buildCashOverflowRootContent(endOfPeriod.date));
        // on insère le tracage
        table.append(buildTracingRootContent(MyApplication.getInstance().getDatabase().customTracingHelper.get(endOfPeriod.date, null, null)));
        table.append("</NF525-Archive>");
        // on ajoute notre $table à la racine du XML
        return table.toString();
    }

    /**
     * méthode servant à zipper les fichiers(Tickets XML, tag de tickets, etc..)
     *
     * @param files les fichiers à zipper
     * @return retourne true si le zippage a réussi
     */
    public boolean zip(ArrayList<File> files, File destinationFile) {
        final int BUFFER = 2048;
        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(destinationFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (File fileToZip: files) {
                FileInputStream fi = new FileInputStream(fileToZip);
                origin = new BufferedInputStream(fi, BUFFER);

                // Only the part after the last slash is kept, e.g. /data/files/cumul_3.xml becomes
                // cumul_3.xml.
                ZipEntry entry = new ZipEntry(
                        fileToZip.getPath().substring(
                                fileToZip.getPath().lastIndexOf("/") + 1
                        )
                );
                out.putNextEntry(entry);
                int count;
                // Copies in chunks of at most BUFFER bytes until read returns -1 at end of file.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the zip stream finishes the archive and closes the file stream beneath it.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the XML, signs the XML text, zips the XML with its signature file, removes the two
     * loose files and copies the zip to the external archives folder, returning the zip name or
     * null.
     */
    private String _goSaveFiles(String result) {
        File file;
        OutputStreamWriter osw;
        BufferedWriter bw;
        try {
            // Ensures the external folder exists before the zip is copied into it.
            new File(ctx.getExternalFilesDir(null)+"/archives").mkdirs();
            file = new File(ctx.getFilesDir(), fileName);
            osw = new OutputStreamWriter(new FileOutputStream(file, false));
            bw = new BufferedWriter(osw);
            bw.write(result);

            bw.flush();
            bw.close();
            // on sauvegarde la signature
            String signature = RSASignatureGenerator.archive_file(ctx, result);
            File archiveSignatureFile = new File(ctx.getFilesDir(), signatureFileName);
            OutputStreamWriter oswSignature = new OutputStreamWriter(new FileOutputStream(archiveSignatureFile, false));
            BufferedWriter bwSignature = new BufferedWriter(oswSignature);
            bwSignature.write(signature);
            bwSignature.flush();
            bwSignature.close();

            String zipName = fileName + ".zip";
            File zipFile = new File(ctx.getFilesDir(), zipName);
            ArrayList<File> files = new ArrayList<>();
            files.add(file);
            files.add(archiveSignatureFile);

            // If zipping fails, the loose XML and signature files stay in place and null is
            // returned.
            if (zip(files, zipFile)) {
                // clean normal files
                file.delete();
                archiveSignatureFile.delete();
                // zip saving
                File dest = new File(ctx.getExternalFilesDir(null)+"/archives", zipName);
                // Both channels close through try-with-resources; a failed copy is only logged and
                // the zip name is still returned.
                try (FileChannel src = new FileInputStream(zipFile).getChannel(); FileChannel dst = new FileOutputStream(dest).getChannel()) {
                    src.transferTo(0, src.size(), dst);
                } catch (FileNotFoundException e) {
                    Debug.e(TAG, "FileNotFoundException "+e.getMessage());
                } catch (IOException e) {
                    Debug.e(TAG, "IOException "+e.getMessage());
                }
                return zipName;
            }
        } catch (IOException e) {
            Debug.e(TAG, "Erreur d'écriture du fichier "+fileName);
        }
        return null;
    }
}
