/*
 * Builds one receipt in two forms at once: an HTML copy in the DocumentManager's StringBuilder,
 * and a printer copy. The printer copy is either commands in a StarIoExt ICommandBuilder, using
 * StarPRNT or ESC/POS emulation chosen in the constructor from the device, or direct PosApiHelper
 * calls when the connection is CiontekCS20. Callers compose a ticket with header(), ticketTop()
 * and the footer methods, which drive the low-level size, alignment, bold, text and lineFeed
 * methods. Those methods append to the HTML copy, the printer path, or both. The static TAGHTML
 * and ALIGNMENT fields carry the current size class and alignment into every text() div. finish()
 * closes the builder document and hands everything to the DevicePrinter to send.
 */
package com.evvador.printing.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.Country;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.utility.Command;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.ctk.sdk.PosApiHelper;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.ByteArrayOutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance owns one DocumentManager, created in the constructor, so everything appended
 * through it accumulates into a single document until finish() sends it.
 */
public class PrinterManager {

  protected Context ctx;
  protected PrintingTask printingTask;
  protected DevicePrinter printer;
  protected PointOfSale userInfo;
  /**
   * Read once at construction, so a currency change after that does not reach tickets built by
   * this instance.
   */
  protected String currencySymbol = "";
  public static final String TAG = "PrinterManager";

  private final DocumentManager documentManager;
  /**
   * Static, so the size class and alignment set by one PrinterManager stay in effect for the next
   * instance's HTML until a size or alignment method sets them again.
   */
  private static String TAGHTML = "";
  private static String ALIGNMENT = "";

  /**
   * Counts line feeds on the POS API path only; it persists across calls within this instance.
   */
  private int lineFeeded = 0;

  public PrinterManager(Context ctx, PrintingTask printingTask) {
    this.ctx = ctx;
    this.printingTask = printingTask;
    this.printer = printingTask.getPrinter();
    this.userInfo = MyApplication.getPointOfSaleInfos();
    this.currencySymbol = MerchantAccount.Companion.getInstance().currency.getSymbol();

    // With Emulation.None, neither isStarCommand() nor isEscPosCommand() holds, so every builder
    // branch in this class is skipped.
    StarIoExt.Emulation emulation = StarIoExt.Emulation.None;

    if (printer.device.isStarCommand()) {
      emulation = StarIoExt.Emulation.StarPRNT;
    } else if (printer.device.isEscPosCommand()) {
      emulation = StarIoExt.Emulation.EscPos;
    }

    PosApiHelper posApiHelper = null;
    // posApiHelper stays null for every other connection mode, and the null check on
    // documentManager.getPosApiHelper() is how the methods below choose the POS API path. The
    // PrintInit result is only logged; a failing code does not stop construction.
    if(printer.device.connection.equals(DevicePrinter.ConnectionMode.CiontekCS20.toString())) {
      posApiHelper = PosApiHelper.getInstance();
      int code = posApiHelper.PrintInit();
      Debug.d(TAG, "PrintInit = "+code);
    }
    this.documentManager = new DocumentManager(ctx, StarIoExt.createCommandBuilder(emulation), new StringBuilder(), posApiHelper);

  }

  /**
   * Star gets the SDK initialization plus beginDocument, while ESC/POS gets the raw
   * Command.INITIALIZATION bytes. header() calls this twice per ticket, once before the name/logo
   * block and once before the address.
   */
  protected void initialization() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendInitialization(ICommandBuilder.InitializationType.Command);
      documentManager.getICommandBuilder().beginDocument();
    } else {
      if (printer.device.isEscPosCommand()) {
        documentManager.getICommandBuilder().append(Command.INITIALIZATION);
      }
    }
  }

  /**
   * Ends the builder document even on the POS API path, then lets the DevicePrinter send both the
   * builder and the HTML held by documentManager.
   */
  public void finish() {

    Debug.d(TAG, "finish is called");

    int sended = 0;
    documentManager.getICommandBuilder().endDocument();
    sended = printingTask.getPrinter().sendDocument(printingTask, this.documentManager);
    Debug.d(TAG, "sended = "+sended);

    // sendDocument's result picks the callback: 1 reports the task as finished and 0 reports a
    // connection failure. Any other value triggers neither callback.
    if (sended == 1) {
      printingTask.getPrinter().onEndPrintingTask(printingTask);
    } else if (sended == 0) {
      printingTask.getPrinter().onConnectFailed(printingTask, "onPrintingTask");
    }

    // A result of -1 leaves the printer connected; every other result, including 0, disconnects.
    if (sended != -1) {
      printer.disconnect(printingTask, false);
    }
  }

  /**
   * Only the printer copy changes; the HTML and the POS API path are unaffected by font selection.
   */
  public void fontA() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendFontStyle(ICommandBuilder.FontStyleType.A);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendFontStyle(ICommandBuilder.FontStyleType.A);
    }
  }

  public void fontB() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendFontStyle(ICommandBuilder.FontStyleType.B);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendFontStyle(ICommandBuilder.FontStyleType.B);
    }
  }

  /**
   * The <b> tag is added for every printer path, but only Star and ESC/POS receive an emphasis
   * command; the POS API output is never bolded.
   */
  public void boldOn() {
    documentManager.getHtmlStringbuilder().append("<b>");
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendEmphasis(true);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(Command.BOLD_ON);
    }
  }

  public void boldOff() {
    documentManager.getHtmlStringbuilder().append("</b>");
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendEmphasis(false);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(Command.BOLD_OFF);
    }
  }

  /**
   * Peripheral channel 1 is the drawer output used here for both emulations.
   */
  public void cashDrawer() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendPeripheral(ICommandBuilder.PeripheralChannel.No1);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendPeripheral(ICommandBuilder.PeripheralChannel.No1);
    }
  }

  /**
   * Each call always adds one <br/> to the HTML. On the POS API path, calls 1 to 4 emit newlines
   * only after the second and fourth, so a single odd feed produces no output until another one
   * follows.
   */
  public void lineFeed() {
    documentManager.getHtmlStringbuilder().append("<br/>");
    if(documentManager.getPosApiHelper() != null) {
      // the POS API printer only gets one newline for every two line feeds
      if(++lineFeeded == 2) {
        documentManager.getPosApiHelper().PrintStr("\n");
        lineFeeded = 0;
      }
    } else if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendLineFeed();
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendLineFeed();
    }
  }

  /**
   * Star emulation gets nothing here. ESC/POS gets the zero-spacing command followed by a full
   * lineFeed(), which also adds a <br/> to the HTML.
   */
  protected void lineSpacing0() {
    if (printer.device.isStarCommand()) {
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(Command.SET_LINE_SPACING_0);
      lineFeed();
    }
  }

  /**
   * The POS API path prints the barcode natively at 360 by 120 using the format's enum name. The
   * Star and ESC/POS builders receive nothing from this method.
   */
  protected void barcodeHTML(String code, BarcodeFormat format){
    if(this.documentManager.getPosApiHelper() != null) {
      Debug.d(TAG, "barcodeFormat = "+format.name());
      this.documentManager.getPosApiHelper().PrintBarcode(code, 360, 120, format.name());
    }
    try {
      // Runs for every printer path. If generation or compression throws, the exception is logged
      // and the HTML gets no barcode.
      Bitmap finalBitmap = BarCodeGenerator.generate(code, format, 10, 40);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] b = baos.toByteArray();
      String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
      documentManager.getHtmlStringbuilder().append("<div style='text-align:center;'><img width='400px' src='data:image/jpeg;base64,").append(encodedImage).append("'/></div>");
    }catch (Exception e){
      Debug.e(TAG,"Exception", e);
    }
  }

  /**
   * The POS API gets the raw bitmap. The builders get it diffused, scaled to a width of 400 and
   * centred. The HTML copy gets nothing.
   */
  protected void bitmapWidth(Bitmap bitmap) {
    if(documentManager.getPosApiHelper() != null) {
      documentManager.getPosApiHelper().PrintBmp(bitmap);
    } else if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendBitmapWithAlignment(bitmap, true, 400, true, ICommandBuilder.AlignmentPosition.Center);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendBitmapWithAlignment(bitmap, true, 400, true, ICommandBuilder.AlignmentPosition.Center);
    }
  }

  /**
   * Unlike bitmapWidth(), the builder image is neither scaled nor diffused. The HTML copy shows it
   * 200px wide, and the POS API path receives nothing.
   */
  protected void bitmap (Bitmap bitmap) {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendBitmapWithAlignment(bitmap, false, ICommandBuilder.AlignmentPosition.Center);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendBitmapWithAlignment(bitmap, false, ICommandBuilder.AlignmentPosition.Center);
    }
    if(bitmap != null){
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] b = baos.toByteArray();
      String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
      documentManager.getHtmlStringbuilder().append("<div style='text-align:center;'><img width='200px' src='data:image/jpeg;base64,").append(encodedImage).append("'/></div>");
    }
  }

  protected void buzzer() {
    Debug.d(TAG, "buzzer() is called");
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendSound(ICommandBuilder.SoundChannel.No1);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(Command.BUZZER);
    }
  }

  /**
   * Raw bytes go to the builder unchanged for either emulation, with no HTML counterpart and
   * nothing sent on the POS API path.
   */
  protected void push(byte[] data) {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().append(data);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(data);
    }
  }

  /**
   * Returns the position of the last space before maxChars, or maxChars when there is none. For
   * "hello world foo" with maxChars 12, the spaces at 5 and 11 give 11. A space at index 0 is
   * ignored by the > 0 test, so a string with no later space is cut hard at maxChars, mid-word.
   */
  private int indexToTruncate(final String s, int maxChars)
  {
    int lastNonAlphaNumeric = -1;
    for (int i=0; i<Math.min(s.length(), maxChars); i++)
    {
      if (s.charAt(i) == SPACE.charAt(0))
      {
        lastNonAlphaNumeric = i;
      }
    }
    return  Math.min(maxChars, lastNonAlphaNumeric > 0?lastNonAlphaNumeric:maxChars);
  }

  /**
   * Wraps text at spaces to the device width, one printed line per piece. With width 12, "hello
   * world foo bar" breaks at 11, prints "hello world" and a line feed, then leaves " foo bar" (8
   * chars), which ends the loop.
   */
  protected void textTruncate(String text, int size){
    int maxChars = printingTask.getPrinter().device.getWidth();

    if(text.length() > maxChars) {
      while (text.length() > maxChars) {
        final int wordBreak = indexToTruncate(text, maxChars);
        final String s1 = text.substring(0, wordBreak);
        // The remainder starts with the space it was cut at; the space at index 0 is skipped by
        // indexToTruncate and removed by trim().
        text = text.substring(wordBreak);
        text(s1.trim());
        lineFeed();
      }
    }

    // The last piece gets no line feed of its own; callers add it.
    text(text.trim());
  }

  /**
   * The HTML copy keeps accents and turns spaces into &nbsp; to preserve column padding. The
   * printer copy goes through e(), which reduces it to ASCII, except on the POS API path, which
   * receives the raw text.
   */
  public void text(String text) {
    // Each call produces a separate div, carrying the current static TAGHTML class and ALIGNMENT.
    String textHtml = text.replace(SPACE, "&nbsp;");
    documentManager.getHtmlStringbuilder().append("<div class=\"").append(TAGHTML).append("\" align=\"").append(ALIGNMENT).append("\">").append(textHtml).append("</div>");
    if(documentManager.getPosApiHelper() != null) {
      documentManager.getPosApiHelper().PrintStr(text);
    } else if (printer.device.isStarCommand()) {
      // Because e() has already reduced the text to ASCII, getBytes() yields one byte per
      // character whatever the platform charset.
      documentManager.getICommandBuilder().append(e(text).getBytes());
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(e(text).getBytes());
    }
  }

  protected void cut() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendCutPaper(ICommandBuilder.CutPaperAction.PartialCut);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendCutPaper(ICommandBuilder.CutPaperAction.PartialCut);
    }
  }

  /**
   * Clearing TAGHTML also removes the monospace class set by monoSpace().
   */
  public void standardSize() {
    TAGHTML = "";
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendMultiple(1, 1);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendMultiple(1, 1);
    }
  }

  public void underline(boolean value) {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendUnderLine(value);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(value ? Command.UNDERLINE_1DOT_THICK : Command.UNDERLINE_OFF);
    }
  }

  public void reverseOn() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendInvert(true);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendInvert(true);
    }
  }

  public void reverseOff() {
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendInvert(false);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendInvert(false);
    }
  }

  /**
   * Affects only the HTML class of later text() divs; the printer receives no command, and any
   * size method overwrites it.
   */
  public void monoSpace() {
    TAGHTML = "monospace";
  }

  /**
   * Star doubles both width and height, while ESC/POS only doubles width, so medium text keeps
   * normal height there.
   */
  public void mediumSize() {
    TAGHTML = "h2";
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendMultiple(2, 2);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendMultiple(2, 1);
    }
  }

  /**
   * Both width branches issue the same 2x2 magnification, so narrow and wide Star devices print
   * identically.
   */
  public void bigSize() {
    TAGHTML = "h1";
    if (printer.device.isStarCommand()) {
      if(printer.device.getWidth() < 80) {
        documentManager.getICommandBuilder().appendMultiple(2, 2);
      } else {
        documentManager.getICommandBuilder().appendMultiple(2, 2);
      }
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendMultiple(2, 2);
    }
  }

  /**
   * Values stored as a string under LOGO_LAYOUT; header() defaults to "1", i.e. HIDE_NAME.
   */
  private static final int HIDE_NAME = 1;
  private static final int ABOVE_NAME = 2;
  private static final int BELOW_NAME = 3;

  /**
   * Checks the userInfo snapshot taken at construction, while logo() also reads
   * MyApplication.getPointOfSaleInfos() afresh.
   */
  private boolean hasLogo() {
    return userInfo != null && userInfo.getBitmapLogo() != null;
  }

  /**
   * Internal merchant accounts get a "demo only" banner first. noteTicket is read only for
   * duplicates and for France and DOM-TOM, so it may be null otherwise.
   */
  public void footerTicket(NoteTicket noteTicket, PrintHistory printHistory) {

    if(MerchantAccount.Companion.getInstance().isInternal()) {
      mediumSize();
      text(ctx.getString(R.string.demo_only));
      lineFeed();
      standardSize();
    }

    if(printHistory != null) {
      text(ctx.getString(R.string.duplicata)+" "+printHistory.getNbPrint()+" - "+ PrintHistory.Companion.getDateFormat().format(printHistory.getDate()));
      // A duplicate of a note still below CLOSED is recorded as an NF525 AUDIT_DUPLICATA trace
      // with the note reference as data_1. Duplicates of closed notes print but add no trace.
      if(noteTicket.getLevel() < NoteTicket.CLOSED) {
        HashMap<String, String> data = new HashMap<>();
        data.put("data_1", noteTicket.getrNote());
        MyApplication.getInstance().getTracing().addNF525Operation(ctx, NF525_Events.AUDIT_DUPLICATA, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_DUPLICATA, data).toString());
      }
    } else {
      text(ctx.getString(R.string.print_count)+" : 1");
    }
    lineFeed();

    // France and DOM-TOM tickets show the device code and line count; other countries show the
    // locally configured device name, or nothing when it is unset.
    if(Country.Companion.isFranceAndDomTom()) {
      text(ctx.getString(R.string.code_pos)+" "+noteTicket.getCodeDevice()+" / "+noteTicket.getNLines()+" "+ctx.getString(R.string.lines));
    } else {
      text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
    }

    lineFeed();
  }

  /**
   * With PRINT_TICKET_OPERATOR on, a vendor differing from the logged operator gets its own "V7 /
   * name" line, followed by "O3 / name". With it off, the same case gives the single line "V7 /
   * O3". When the vendor is the operator, or null, only "O3" appears.
   */
  public void printOperatorVendor (UserLog vendor) {
    if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_TICKET_OPERATOR, false)) {
      if(vendor != null && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != vendor.getId()) {
        text("V"+vendor.getId()+" / "+vendor.getFullName());
        lineFeed();
      }
      text("O"+ MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()+" / "+MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
      lineFeed();
    } else {
      text((vendor != null && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != vendor.getId() ? "V" + vendor.getId() + " / " : "") + "O" + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
      lineFeed();
    }
  }

  /**
   * Resets font, size and alignment before printing, because the previous section may have left
   * other settings active.
   */
  public void footer(NoteTicket noteTicket, String firstMessage, String secondMessage, boolean printInvoicingTerms) {

    Debug.d(TAG, "footer() is called");

    fontA();
    standardSize();
    alignCenter();

    // The flag chooses between two blocks: true prints the point-of-sale description, and false
    // prints the note's own invoicing terms. userInfo must be non-null whenever noteTicket is
    // non-null and the flag is true.
    if(noteTicket != null && printInvoicingTerms && !userInfo.getDescription().isEmpty()) {
      text(userInfo.getDescription());
      lineFeed();
    }

    if(noteTicket != null && ! printInvoicingTerms) {
      // Each term must be a JSON object with string "name" and "value" members, or getAsString()
      // throws.
      for (int i = 0; i < noteTicket.getInvoicingTerms().size(); i++) {
        JsonObject element = noteTicket.getInvoicingTerms().get(i).getAsJsonObject();
        text(element.get("name").getAsString() + " : " + element.get("value").getAsString());
        lineFeed();
      }
    }

    printOperatorVendor(noteTicket != null ? noteTicket.getLog() : null);

    // Empty messages are dropped before joining with " - ", so one message prints alone. The final
    // text() has no line feed after it.
    ArrayList<String> textMessaged = new ArrayList<>();
    if(!firstMessage.isEmpty()) {
      textMessaged.add(firstMessage);
    }
    if(!secondMessage.isEmpty()) {
      textMessaged.add(secondMessage);
    }
    text(Tools.implode(" - ", textMessaged));
  }

  /**
   * Right-aligns `right` against the device width. With width 32 and right "12.50", left gets 27
   * columns; a longer left is cut to 26 characters, so one space still separates it.
   * Tools.padRight then receives 27 and the result is followed by right.
   */
  protected String getDetailLine(String left, String right) {
    String leftResult = left.length() > printer.device.getWidth() - right.length() ? left.substring(0, (printer.device.getWidth() - right.length())-1) : left;
    return Tools.padRight(leftResult, (printer.device.getWidth() - right.length()))+right;
  }

  /**
   * Prints the ticket's identifying block, then the table and guest summary, extra note infos and
   * the client or customer block. Bold stays on from the title through the order reference.
   */
  protected void ticketTop(NoteTicket noteTicket, boolean printClientInformations, Justificatif justificatif) {

    alignCenter();

    boldOn();

    // Notes not yet CLOSED get an extra enlarged banner above the service note number.
    if(noteTicket.getLevel() < NoteTicket.CLOSED) {
      mediumSize();
      text(ctx.getString(R.string.note_mention_end));
      lineFeed();
      standardSize();
    }

    mediumSize();
    text(ctx.getString(R.string.service_note) + " " + noteTicket.getrServiceNote());
    lineFeed();
    standardSize();

    // Invoice, justificatif and fiscal ticket references appear only once the note is past
    // PAYABLE.
    if (noteTicket.getLevel() > NoteTicket.PAYABLE) {

      if (printClientInformations) {
        text(ctx.getString(R.string.invoice) + " " + noteTicket.getInvoiceReference());
        lineFeed();
      }

      if (justificatif != null) {
        // The justificatif reference is the ticket reference and the justificatif number joined by
        // a hyphen, e.g. "T123-2".
        text(ctx.getString(R.string.justificatif) + " " + noteTicket.getTicketReference() + "-" + justificatif.getNumber());
        lineFeed();
      }

      text(CountrySpecification.getFiscalTicketTerm(ctx) + " " + noteTicket.getTicketReference());
      lineFeed();

      if (noteTicket.isReverse()) {
        text(ctx.getString(R.string.reverse_invoice));
        lineFeed();
      } else if (!noteTicket.isReverse() && noteTicket.getReversalInvoiceId() > 0) {
        text(ctx.getString(R.string.reverse_on));
        lineFeed();
      }
    }

    text(ctx.getString(R.string.note) + " " + noteTicket.getrNote());
    lineFeed();

    if(!noteTicket.getOrderReference().isEmpty()) {
      text(ctx.getString(R.string.order) + " " + noteTicket.getOrderReference());
      lineFeed();
    }

    boldOff();

    text(noteTicket.getTypeOperation() + " - " + noteTicket.getSaleMethod().getName());
    lineFeed();

    // With client information, the date comes from the client information object instead of the
    // note.
    if (printClientInformations) {
      text(PrinterManager.e(noteTicket.getNoteClientInformation().formatDateText()));
    } else {
      text(PrinterManager.e(noteTicket.formatDateText()));
    }

    lineFeed();

    if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && !noteTicket.getComment().isEmpty()) {
      text(noteTicket.getComment());
      lineFeed();
    }

    // The merchant's people and table attribute ids select which InfoNote names label the table
    // and guest counts. Those two ids are then excluded from the generic info list below.
    long id_people_attribute = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();
    long id_table_attribute = MerchantAccount.Companion.getInstance().getID_TableAttribute();

    InfoNote peopleInfo = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(id_people_attribute);
    InfoNote tableInfo = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(id_table_attribute);

    ArrayList<String> desc = new ArrayList<>();

    if(tableInfo != null && noteTicket.getnTable() > 0) {
      desc.add(e(tableInfo.getName()) +" "+noteTicket.getnTable());
    }

    if(peopleInfo != null && noteTicket.nPeople > 0){
      desc.add(noteTicket.nPeople+" "+e(peopleInfo.getName()));
    }

    // For open notes the table and guest line is enlarged and bold. Size and bold are reset
    // afterwards in both cases.
    if (desc.size() > 0) {
      if(noteTicket.getLevel() < NoteTicket.CLOSED) {
        mediumSize();
        boldOn();
      }
      text(e(Tools.implode(", ", desc)));
      lineFeed();
      standardSize();
      boldOff();
    }

    // Printed only when there are guests, the preference is on and the per-person amount is
    // non-zero.
    if(noteTicket.nPeople > 0 && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_AVERAGE_PEOPLE, false)) {
      float amountPerPeople = noteTicket.getAmountPerPeople(ctx);
      if(amountPerPeople != 0) {
        text(e(ctx.getString(R.string.average) + " : " + Tools.roundDecimals(ctx, amountPerPeople) + this.currencySymbol));
        lineFeed();
      }
    }

    ArrayList<String> dataInfo = new ArrayList<>();
    // Blank values and the table and people attributes are skipped; the remaining infos print on
    // one joined line.
    for(InfoNote infoNote : noteTicket.getInfoNotes()){
      if(!infoNote.getFirstValue().trim().isEmpty() && id_people_attribute != infoNote.getId() && id_table_attribute != infoNote.getId()){
        dataInfo.add(e(infoNote.getName()) +" : "+ e(infoNote.getFirstValue()));
      }
    }

    if(dataInfo.size() > 0) {
      text(e(Tools.implode(", ", dataInfo)));
      lineFeed();
    }

    horizontalLine();

    // Texts here are passed through e() explicitly, so the HTML and POS API copies also lose
    // accents, which text() alone would keep.
    if (printClientInformations) {
      ArrayList<String> transmitterInfo = noteTicket.getNoteClientInformation().getTransmitterRows(new String[0]);
      if (!transmitterInfo.isEmpty()) {
        boldOn();
        text(e(ctx.getString(R.string.transmitter_informations)));
        lineFeed();
        boldOff();
        for (int i = 0; i < transmitterInfo.size(); i++) {
          if(!transmitterInfo.get(i).isEmpty()) {
            text(e(transmitterInfo.get(i)));
            lineFeed();
          }
        }
        horizontalLine();
      }

      boldOn();
      if (noteTicket.getNoteClientInformation().isSocietyCustomer()) {
        text(e(ctx.getString(R.string.society_client_informations)));
      } else {
        text(e(ctx.getString(R.string.physical_client_informations)));
      }
      lineFeed();
      boldOff();

      text(e(noteTicket.getNoteClientInformation().getFullName()));
      lineFeed();

      text(e(noteTicket.getNoteClientInformation().getAddress()));
      lineFeed();

      text(e(noteTicket.getNoteClientInformation().getPostal() + ", " + noteTicket.getNoteClientInformation().getCity()));
      lineFeed();

      ArrayList<String> customerRows = noteTicket.getNoteClientInformation().getCustomerRows();
      for(int i=0 ; i < customerRows.size() ; i++) {
        if(!customerRows.get(i).isEmpty()) {
          text(e(customerRows.get(i)));
          lineFeed();
        }
      }

      if(!noteTicket.getClient().getPhones().isEmpty()) {
        text(e(noteTicket.getClient().getPhones()));
        lineFeed();
      }

      horizontalLine();
      alignLeft();

    } else if(noteTicket.getClient()  != null) {
      alignCenter();

      // A person shows the full name and, if set, the society; any other category shows only the
      // society.
      if(noteTicket.getClient().getCategory() == Client.CATEGORY_PERSON) {

        text(e(noteTicket.getClient().getFullName()));
        lineFeed();

        if(!noteTicket.getClient().getSociety().isEmpty()) {
          text(e(noteTicket.getClient().getSociety()));
          lineFeed();
        }


      } else {
        text(e(noteTicket.getClient().getSociety()));
        lineFeed();
      }

      text(e(noteTicket.getClient().getAddress()));
      lineFeed();

      text(e(noteTicket.getClient().getPostalCode()+ ", "+ noteTicket.getClient().getCity()));
      lineFeed();

      if(!noteTicket.getClient().getPhones().isEmpty()) {
        text(e(noteTicket.getClient().getPhones()));
        lineFeed();
      }

      horizontalLine();
      alignLeft();
    }

    // Client account lines show the balance before and after this ticket, formatted by
    // Tools.roundDecimals with the currency symbol.
    if(noteTicket.getCreditHistory() != null) {
      String oldAmount = e(ctx.getString(R.string.cashflow_old)+" : "+Tools.roundDecimals(ctx, noteTicket.getCreditHistory().getOldCredit())+this.currencySymbol);
      String newAmount = e(ctx.getString(R.string.cashflow_new)+" : "+Tools.roundDecimals(ctx, noteTicket.getCreditHistory().getNewCredit())+this.currencySymbol);

      boldOn();
      text(ctx.getString(R.string.client_account));
      boldOff();

      lineFeed();
      text(oldAmount);

      lineFeed();
      text(newAmount);

      lineFeed();
      horizontalLine();
    }
  }



  /**
   * Nothing at all is appended when userInfo is null, not even the printer initialization. Values
   * from noteTicket take precedence over the point-of-sale ones when a ticket is given.
   */
  public void header(NoteTicket noteTicket) {

    if(this.userInfo == null) {
      return;
    }
    String name = noteTicket != null ? noteTicket.getSociety() : this.userInfo.getName();
    String address = noteTicket != null ? noteTicket.getAddress() : this.userInfo.getAddress();
    String postal_code = noteTicket != null ? noteTicket.getPostalCode() : this.userInfo.getPostalCode();
    String city = noteTicket != null ? noteTicket.getCity() : this.userInfo.getCity();
    String country_code = noteTicket != null ? noteTicket.getCodeCountry() : this.userInfo.getCountry().getCode();

    initialization();
    standardSize();
    fontA();
    alignCenter();

    // A non-numeric LOGO_LAYOUT value makes parseInt throw. Numbers other than 1 to 3 fall to the
    // default branch.
    int logoLayout = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.LOGO_LAYOUT, String.valueOf(1)));

    switch (logoLayout) {
      case BELOW_NAME:
        alignCenter();
        // bigSize() doubles character width, so the name is cut into pieces of half the device
        // width; width 48 gives 24-character lines.
        for(String line : Tools.cutString(name, printingTask.getPrinter().device.getWidth() / 2)) {
          bigSize();
          text(line);
          lineFeed();
        }
        standardSize();
        if(!logo()) {
          lineFeed();
        }
        break;

      case ABOVE_NAME:
        if(!logo()) {
          lineFeed();
        }
        alignCenter();
        for(String line : Tools.cutString(name, printingTask.getPrinter().device.getWidth() / 2)) {
          bigSize();
          text(line);
          lineFeed();
        }
        standardSize();
        break;

      // Here the logo replaces the name: the name is printed only when logo() returns false.
      case HIDE_NAME:
      default:
        if(!logo()) {
          alignCenter();
          for(String line : Tools.cutString(name, printingTask.getPrinter().device.getWidth() / 2)) {
            bigSize();
            text(line);
            lineFeed();
          }
          standardSize();
        }
    }

    // Initializing again returns the printer to its defaults after the logo block, which is why
    // size and alignment are set once more.
    initialization();
    standardSize();
    alignCenter();

    // The address and locality lines are wrapped at spaces to the device width. Phones always come
    // from the point of sale, even when a ticket is given.
    textTruncate(address, 0);
    lineFeed();

    textTruncate(postal_code+" "+city+", "+country_code, 0);
    lineFeed();

    if(!this.userInfo.getPhones().isEmpty()) {
      text(this.userInfo.getPhones());
      lineFeed();
    }

    if(MerchantAccount.Companion.getInstance().isInternal()) {
      mediumSize();
      text(ctx.getString(R.string.demo_only));
      lineFeed();
      standardSize();
    }

    horizontalLine();
  }

  /**
   * Returns true when the logo counts as printed, which tells header() to skip the fallback
   * spacing or name. Alrotro printers return true without printing anything. On the Wintec path the
   * bitmap goes straight to that manager and the builder gets nothing.
   */
  public boolean logo() {

    if(printer.device.connection.equals(DevicePrinter.ConnectionMode.Alrotro_Printer.toString())){
      return true;
    }

    // The HTML copy receives the logo whenever the point of sale has one, before and regardless of
    // which printer path applies.
    if(MyApplication.getPointOfSaleInfos().getBitmapLogo() != null){
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      MyApplication.getPointOfSaleInfos().getBitmapLogo().compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] b = baos.toByteArray();
      String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
      documentManager.getHtmlStringbuilder().append("<div style='text-align:center;'><img width='200px' src='data:image/jpeg;base64,").append(encodedImage).append("'/></div>");
    }

    if(documentManager.getPosApiHelper() != null && MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().getBitmapLogo() != null){
      documentManager.getPosApiHelper().PrintBmp(MyApplication.getPointOfSaleInfos().getBitmapLogo());
    }

    // Runs before the emulation checks, so ESC/POS devices get zero line spacing and one line feed
    // even when there is no logo.
    lineSpacing0();
    if (printer.device.isStarCommand()) {

      if(hasLogo()) {

        if (MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().getBitmapLogo() != null) {
          documentManager.getICommandBuilder().appendBitmapWithAlignment(MyApplication.getPointOfSaleInfos().getBitmapLogo(), false, ICommandBuilder.AlignmentPosition.Center);
          lineFeed();
        }
        return true;
      }

    } else if (printer.device.isEscPosCommand()) {

      if(hasLogo()) {

        lineFeed();
        alignCenter();

        if(printer.wintecPrintManager != null) {
          printer.wintecPrintManager.print(MyApplication.getPointOfSaleInfos().getBitmapLogo(), null);
          return true;
        }

        try {

          Debug.d(TAG, "getScaledBitmapLogo");

          // The logo is scaled to the device width and diffused. A failure is only logged, and the
          // method still returns true.
          documentManager.getICommandBuilder().appendBitmapWithAlignment(MyApplication.getPointOfSaleInfos().getScaledBitmapLogo(ctx, printingTask.getPrinter().device.width), true, ICommandBuilder.AlignmentPosition.Center);
          lineFeed();
        } catch(Exception e) {
          Debug.e(TAG, "Exception "+e.getMessage());
        }

        return true;
      }
    }

    // Reached when the device is neither Star nor ESC/POS, or when the point of sale has no logo.
    return false;
  }

  /**
   * The HTML copy gets a styled divider, while the printer gets one dash per column, e.g. 32
   * dashes at width 32.
   */
  public void horizontalLine() {

      documentManager.getHtmlStringbuilder().append("<div style='padding:8px;'><div class='divider'></div></div>");

      StringBuilder dashes = new StringBuilder();
      for (int i = 0; i< printingTask.getPrinter().device.getWidth(); i++){
        dashes.append("-");
    }

    // These reset size and alignment for the dash line; the HTML divider was appended before them
    // and is not affected.
    standardSize();
    alignCenter();


    if(documentManager.getPosApiHelper() != null) {
      documentManager.getPosApiHelper().PrintStr(dashes.toString());
    } else if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().append(dashes.toString().getBytes());
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().append(dashes.toString().getBytes());
    }

    lineFeed();
    // Alignment is left as left afterwards, so callers wanting centred text must set it again.
    alignLeft();
  }

  /**
   * Each alignment method also updates the static ALIGNMENT used by every later text() div.
   */
  public void alignLeft() {
    ALIGNMENT = "left";
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Left);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Left);
    }
  }

  public void alignCenter() {
    ALIGNMENT = "center";
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Center);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Center);
    }
  }

  public void alignRight() {
    ALIGNMENT = "right";
    if (printer.device.isStarCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Right);
    } else if (printer.device.isEscPosCommand()) {
      documentManager.getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Right);
    }
  }

  // replaces the euro sign and strips accents and any other non-ASCII characters
  public static String e(String str) {
    // NFD splits an accented letter into its base letter plus a combining mark, which the ASCII
    // filter removes, so "Crème 5€" becomes "Creme 5E". Characters with no ASCII base are removed
    // entirely. The function is idempotent, so applying it twice, as ticketTop() does, changes
    // nothing.
    return Normalizer.normalize(str.replace("€", "E"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
  }

  /**
   * The word-break character for indexToTruncate and the character text() replaces with &nbsp; in
   * the HTML.
   */
  public static final String SPACE = " ";
}
