/*
 * Lays out kitchen preparation, cancellation and free-text message tickets by issuing text and
 * formatting calls inherited from PrinterManager, with the styles for titles, items and sections
 * taken from a PrepareTemplate. The constructor picks the template once, and each print entry
 * point loads the ticket's data into it with setDatas before drawing. print() stores the Prepare
 * in a field that row() later reads for its rubric filter, so rows depend on print() having run
 * first. Each copy goes header, body, footer, bottom padding, optional beep, cut; cancellations
 * get their own tickets, printed before the preparation copies.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintingItemTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.model.PrepareTemplate;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.utility.Command;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareManager extends PrinterManager {

    public static final String TAG = "PrepareManager";

    /**
     * Set by print() and read by row() to filter attributes by rubric; it stays null until print()
     * has run.
     */
    public Prepare prepare;
    public PrepareTemplate prepareTemplate;

    public PrintingItemTask task = null;

    public boolean reclamMode;

    public PrepareManager(Context ctx, PrintingTask printingTask, boolean reclamMode) {
        super(ctx, printingTask);
        Debug.d(TAG, "PrepareManager");

        this.reclamMode = reclamMode;

        // INITIALISATION DE L'IMPRIMANTE
        printer.init();

        // Without a merchant template, or when it fails to parse, the default one is used.
        JSONObject prepareTemplate = MerchantAccount.Companion.getInstance().getPrepareTemplate();
        if(prepareTemplate == null) {
            Debug.d(TAG, "getPrepareTemplate == null");
            this.prepareTemplate = PrepareTemplate.getDefault(ctx);
        }
        else {
            try {
                this.prepareTemplate = new PrepareTemplate(ctx, prepareTemplate);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException "+e.getMessage());
                this.prepareTemplate = PrepareTemplate.getDefault(ctx);
            }
        }

    }

    /**
     * Prints one preparation line and, for reclaim items only, its comment and attribute rows. An
     * item already sent uses the sended style whatever printType is; otherwise TYPE_RECLAM and
     * TYPE_INFORMATION each have their own style, and any other type prints no title line at all.
     * The parent suffix line is printed in every case.
     */
    public void printItem(NoteDetailPrepare item, int printType) {

        // The decimal quantity is used unless it is exactly 1.0, in which case the integer
        // quantity is used: decimal 1.5 gives 1.5, while decimal 1.0 with quantity 3 gives 3.0.
        final float quantity = item.getOrder().getQuantityDecimal() != 1.0F ? item.getOrder().getQuantityDecimal() : item.getOrder().getQuantity();
        final int quantityInt = (int) quantity;

        // Whole values print without a fraction: 3.0 becomes "3" through %d, while 1.5 stays "1.5"
        // through %s.
        String itemTitle = quantity == quantityInt ?
                String.format(Locale.getDefault(), "%d", quantityInt) :
                String.format(Locale.getDefault(), "%s", quantity);
        itemTitle += " "+item.getOrder().getOrderable().getShortName();


        if(item.isAlreadySended())
            prepareTemplate.getOrderableSended().handle(this, itemTitle);
        else if(printType == NoteDetailPrepare.TYPE_RECLAM)
            prepareTemplate.getOrderable().handle(this, itemTitle);
        else if(printType == NoteDetailPrepare.TYPE_INFORMATION) {
            prepareTemplate.getOrderableInformation().handle(this, itemTitle);
        }

        // A child order shows its parent's kitchen suffix in brackets, indented three spaces, when
        // that suffix is non-null and non-empty.
        if(item.getOrder().parent != null && item.getOrder().parent.getOrderable().getKitchenSuffix() != null && !item.getOrder().parent.getOrderable().getKitchenSuffix().isEmpty()) {
            prepareTemplate.getOrderableSuffix().handle(this, "   [" + item.getOrder().parent.getOrderable().getKitchenSuffix() + "]");
        }
        // SPECIFIC CASE ONLY ON RECLAMATION
        if(printType == NoteDetailPrepare.TYPE_RECLAM) {
            if (!item.getOrder().getComment().isEmpty()) {
                prepareTemplate.getOrderableComment().handle(this, " " + e(item.getOrder().getComment()));
            }
            // Attribute rows are skipped for a product that has a kitchen level and type 2; each
            // remaining attribute goes through row() with a three-space prefix and the item's
            // already-sent flag.
            if (!item.getOrder().getAttributes().isEmpty() && !(item.getOrder().getOrderable().getKitchenLevel() != null &&
                    item.getOrder().getOrderable().getType() == 2)) {
                for (OrderDetail attribute : item.getOrder().getAttributes()) {
                    row("   ", attribute, item.isAlreadySended());
                }
            }
        }
    }

    /**
     * MÉTHODE PRINCIPAL POUR L'IMPRESSION DES COMMANDES
     * @param copieNumber Number of ticket to print
     * @param prepare RECLAMATION OR PREPARATION OF THE NOTE
     */
    public void print(int copieNumber, Prepare prepare) {
        Debug.d(TAG, "print() is called");

        // The template receives the ticket data before any section is drawn; cancellation() sets
        // it again from the same ticket.
        this.prepareTemplate.setDatas(prepare.getTicket());

        this.prepare = prepare;
        initialization();
        // PRINT CANCELLATION
        if(!prepare.getCancellations().isEmpty())
            cancellation(copieNumber, prepare);
        // Cancellation tickets are printed before and independently of this check, so a Prepare
        // with only cancellations yields just those tickets.
        if(prepare.hasPreparationsToReclam()) {
            for (int j = 0; j < copieNumber; j++) {
                // Header
                header(prepare, false);
                // Body
                LinkedHashMap<String, ArrayList<NoteDetailPrepare>> hashMaps = new LinkedHashMap<>();
                // A new group is opened whenever an item's level name differs from the previous
                // levelled item's, and the LinkedHashMap keeps the groups in the order they were
                // opened. Items without a level are printed at once, ahead of every level group,
                // even when they come later in the list.
                String currentLevel = "";
                // On passe en revue tous les produits de la commande
                for (NoteDetailPrepare prepare1 : prepare.getPreparations()) {
                    // ON FILTRE LES PRODUITS QUI N'ONT PAS DE NIVEAU
                    if (prepare1.getOrder().getOrderable().getKitchenLevel() != null) {
                        final String currentKitchenLevel = prepare1.getOrder().getOrderable().getKitchenLevel().getName();
                        // SI LE NIVEAU SONT DIFFÉRENT ON CREER UNE NOUVELLE CLÉ DANS LA HASHMAP
                        if (!currentLevel.equals(currentKitchenLevel)) {
                            currentLevel = currentKitchenLevel;
                            Debug.d(TAG, "level = " + currentLevel);
                            hashMaps.put(currentLevel, new ArrayList<>());
                        }
                        // ON AJOUTE LE PRODUIT A LA CLÉ CORRESPONDANTE
                        if (hashMaps.containsKey(currentLevel)) {
                            Debug.d(TAG, "add = " + prepare1.getOrder().getOrderable().getShortName());
                            hashMaps.get(currentLevel).add(prepare1);
                        }
                    } else
                        // ON IMPRIME LE PRODUIT QUI N'A PAS DE NIVEAU
                        printItem(prepare1, prepare1.getPrintType());
                }
                // TRAITEMENT POUR LES PRODUITS QUI ONT UN NIVEAU
                if (!hashMaps.isEmpty()) {
                    Debug.d(TAG, "hashmap != null");
                    for (Map.Entry<String, ArrayList<NoteDetailPrepare>> entry : hashMaps.entrySet()) {
                        Debug.d(TAG, "getKey " + entry.getKey());
                        // A group is printed only when at least one of its items is TYPE_RECLAM; a
                        // group holding only information items is skipped entirely.
                        boolean foundToReclam = false;
                        for (NoteDetailPrepare item : entry.getValue()) {
                            if (item.getPrintType() == NoteDetailPrepare.TYPE_RECLAM) {
                                foundToReclam = true;
                                break;
                            }
                        }
                        Debug.d(TAG, "foundToReclam "+foundToReclam);
                        if (foundToReclam) {
                            boolean printAllowed = true;
                            // EN MODE RECLAMATION LÉGÈRE, ON N'IMPRIME QUE SI UN ITEM EST AU NIVEAU DE BASE 0
                            if(prepare.isReclamLight()) {
                                // In light mode the reclaim items of a group print only if one of
                                // its items has base level 0; the level heading and the
                                // information items below still print either way.
                                printAllowed = false;
                                for(NoteDetailPrepare item : entry.getValue()) {
                                    if (item.getBaseLevel() == 0) {
                                        printAllowed = true;
                                        break;
                                    }
                                }
                            }
                            // IMPRESSION DU NIVEAU DE LA PRÉPARATION
                            lineFeed();
                            // The heading joins the first item's sending-text string resource with
                            // the level name, padded by three spaces on each side.
                            prepareTemplate.getKitchenLevel().handle(this, "   " + ctx.getString((entry.getValue().get(0).getSendingText())) + " " + entry.getKey() + "   ");
                            // IMPRESSION DES PRODUITS MODIFIÉS AVEC UN NIVEAU
                            for (NoteDetailPrepare item : entry.getValue()) {
                                if (item.getPrintType() == NoteDetailPrepare.TYPE_RECLAM && printAllowed) {
                                    printItem(item, item.getPrintType());
                                }
                            }
                            // PRINT INFORMATION
                            for (NoteDetailPrepare item : entry.getValue()) {
                                // Information items follow all reclaim items of the same group,
                                // whatever their order in the list.
                                if (item.getPrintType() == NoteDetailPrepare.TYPE_INFORMATION) {
                                    printItem(item, item.getPrintType());
                                }
                            }
                        }
                    }
                }
                // Footer

                footer();

                // Exit the receipt
                for(int i=0; i<prepareTemplate.getPaddingBottom(); i++) {
                    lineFeed();
                }
                // Beep on supported models
                if(printer.device.isBuzzer() && !printer.device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString())) {
                    // Reached only when the device reports a buzzer and its connection string
                    // differs from the name of the connection mode excluded in the condition.
                    buzzer();
                }
                // FOR EACH TICKET DIFFERENT CUT
                cut();
            }
        }
    }

    private void footer() {
        horizontalLine();
        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.FOOTER, this);
    }

    /**
     * Runs initialization and prints paddingTop blank lines, then the title made of the cancel or
     * prepare string plus the printer name, then the template HEADER section between two
     * horizontal lines. It is called once per copy, so every copy starts the same way.
     */
    private void header(Prepare prepare, boolean isCancellation) {
        Debug.d(TAG, "header() is called");
        Debug.d(TAG, "cancel = "+isCancellation);

        initialization();
        for(int i=0; i<prepareTemplate.getPaddingTop(); i++) {
            lineFeed();
        }
        if(isCancellation)
            prepareTemplate.getTitle().handle(this, ctx.getString(R.string.cancel_1)+" "+prepare.getPrinterName());
        else
            prepareTemplate.getTitle().handle(this, ctx.getString(R.string.prepare)+" "+prepare.getPrinterName());
        horizontalLine();
        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.HEADER, this);
        horizontalLine();
    }

    /**
     * Prints an attribute and, recursively, its own attributes. An attribute whose rubric is
     * positive and absent from prepare.rubrics is skipped along with its whole subtree, while
     * rubric 0 or below always prints. Every nested level uses the same five-space prefix, e.g.
     * quantity 2 of Sauce under printItem prints "   2 Sauce" and its children "     1 ...".
     */
    private void row(String prefix, OrderDetail order, boolean alreadySended) {

        Debug.d(TAG, "device "+printingTask.getPrinter().device.name);
        Debug.d(TAG, "getOrderable "+order.getOrderable().getShortName());
        Debug.d(TAG, "hasRubric "+prepare.rubrics.contains(order.getOrderable().getRubric()));
        if(!(order.getOrderable().getRubric() > 0 && !prepare.rubrics.contains(order.getOrderable().getRubric())))
        {

            String orderableName = e(order.getOrderable().getShortName());
            if(alreadySended)
                prepareTemplate.getOrderableSended().handle(this, prefix+order.getQuantity()+" "+orderableName);
            else
                prepareTemplate.getOrderableAttribute().handle(this, prefix+order.getQuantity()+" "+orderableName);
            // A non-empty comment gets its own line, indented one space, in the same style as the
            // attribute line above it.
            if(!order.getComment().isEmpty()) {
                if(alreadySended) {
                    prepareTemplate.getOrderableSended().handle(this, " "+e(order.getComment()));
                }
                else
                    prepareTemplate.getOrderableAttribute().handle(this, " "+e(order.getComment()));
            }
            for (OrderDetail attr : order.getAttributes()) {
                row("     ",  attr, alreadySended);
            }
        }
    }

    /**
     * IMPRESSION DES PRODUITS QUI ONT ÉTÉ ANNULÉ
     * @param copieNumber Number of ticket to print
     * @param prepare CANCELLED PRODUCTS UNDER A PREPARATION
     */
    private void cancellation(int copieNumber, Prepare prepare) {
        Debug.d(TAG, "cancellation is called");

        this.prepareTemplate.setDatas(prepare.getTicket());

        for(int i=0; i<copieNumber; i++) {
            // Header
            header(prepare, true);
            // BODY
            mediumSize();
            reverseOn();
            // The whole body is printed in medium size with reverse video on, and reverse video is
            // switched off after the last item.
            for (NoteDetailPrepare cancellation : prepare.getCancellations()) {

                final float quantity = cancellation.getOrder().getQuantityDecimal() != 1.0F ? cancellation.getOrder().getQuantityDecimal() : cancellation.getOrder().getQuantity();
                final int quantityInt = (int) quantity;

                // IMPRESSION DU PRODUIT
                String itemTitle = quantity == quantityInt ?
                        String.format(Locale.getDefault(), "%d", quantityInt) :
                        String.format(Locale.getDefault(), "%s", quantity);
                // Each cancelled item is prefixed with a minus sign: quantity 2 and short name
                // Burger give "-2 Burger".
                itemTitle = "-"+itemTitle+" "+cancellation.getOrder().getOrderable().getShortName();
                text(itemTitle);
                lineFeed();
                if(cancellation.getOrder().parent != null && cancellation.getOrder().parent.getOrderable().getKitchenSuffix() != null && !cancellation.getOrder().parent.getOrderable().getKitchenSuffix().isEmpty()) {
                    text("   ["+cancellation.getOrder().parent.getOrderable().getKitchenSuffix()+"]");
                    lineFeed();
                }
                for (OrderDetail attribute : cancellation.getOrder().getAttributes()) {
                    // Attributes print as not already sent, with a five-space prefix, unless the
                    // product has a kitchen level and type 2; the rubric filter inside row() still
                    // applies.
                    if(cancellation.getOrder().getOrderable().getKitchenLevel() != null &&
                            cancellation.getOrder().getOrderable().getType() == 2)
                        continue;

                    row("     ", attribute, false);
                }
            }
            reverseOff();
            // Footer

            footer();
            // Exit the receipt
            for(int k=0; k<prepareTemplate.getPaddingBottom(); k++) {
                lineFeed();
            }
            // Beep on supported models
            if(printer.device.isBuzzer() && !printer.device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString())) {
                push(Command.BUZZER);
            }
            // FOR EACH TICKET DIFFERENT CUT
            cut();
        }
    }

    /**
     * Prints a single copy with the usual header and footer around the Prepare's message in big
     * size, then returns to standard size. It does not store the Prepare in the prepare field, as
     * no row is printed here.
     */
    public void message(Prepare prepare) {
        Debug.d(TAG, "message is called");

        this.prepareTemplate.setDatas(prepare.getTicket());

        initialization();
        // Header
        header(prepare, false);
        // Body
        bigSize();
        text(prepare.getMessage());
        lineFeed();
        standardSize();
        // Footer
        footer();
        // Exit the receipt
        for(int i=0; i<prepareTemplate.getPaddingBottom(); i++) {
            lineFeed();
        }
        // Beep on supported models
        if(printer.device.isBuzzer() && !printer.device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString())) {
            push(Command.BUZZER);
        }

        cut();
    }

    /**
     * Prints a centred, reversed, big-size reprint banner and then runs print() with one copy, so
     * any cancellations in the Prepare are printed again too, once.
     */
    public void reprint(Prepare prepare) {
        // Reprint
        alignCenter();
        bigSize();
        reverseOn();
        text("--"+ctx.getString(R.string.reprint)+"--");
        reverseOff();
        lineFeed();
        print(1, prepare);
    }

}
