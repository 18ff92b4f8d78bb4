/*
 * Describes one print job and runs it on a DevicePrinter. The integer type code in what chooses
 * which template manager formats the payload held in object, and quantity is passed on for the
 * types that use it. run() prints at once when the printer keeps its connection, or otherwise
 * hands runTask to the printer's connect call as a callback. runTask builds the matching manager,
 * calls its print method with the cast payload, then calls finish on it. getTeskClassJson turns a
 * JSON payload back into a Prepare or a NoteTicket for the kitchen and ticket types, and the
 * ticket is then reloaded from the database by id.
 */
package com.evvador.printing.tasks;

import android.content.Context;

import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetailPrepare;
import com.evvador.datas.PrintBarcode;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.manager.templates.AccountBalanceManager;
import com.evvador.printing.manager.templates.AdvancePaymentManager;
import com.evvador.printing.manager.templates.BarcodeManager;
import com.evvador.printing.manager.templates.BookingManager;
import com.evvador.printing.manager.templates.CashFlowEditManager;
import com.evvador.printing.manager.templates.CashFlowReportManager;
import com.evvador.printing.manager.templates.EndOfDayManager;
import com.evvador.printing.manager.templates.LetteringManager;
import com.evvador.printing.manager.templates.OrderManager;
import com.evvador.printing.manager.templates.PrepareManager;
import com.evvador.printing.manager.templates.StateStockManager;
import com.evvador.printing.manager.templates.StatisticManager;
import com.evvador.printing.manager.templates.StickerManager;
import com.evvador.printing.manager.templates.TestManager;
import com.evvador.printing.manager.templates.TicketManager;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.model.Justificatif;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so that a single call to run carries out the whole job: connect if needed,
 * print, then finish.
 */
public class PrintingTask implements Runnable {
    private static final String TAG = "PrintingTask";
    /**
     * Type codes stored in what; runTask's switch maps each one to a manager and a method. Several
     * codes share a manager, e.g. TICKET and ASSET both go through TicketManager.print with
     * quantity.
     */
    public static final int TICKET = 0;
    public static final int PREPARE = 1;
    public static final int JUSTIFICATIF = 2;
    public static final int CASH_DRAWER = 3;
    public static final int CASH_FLOW_REPORT = 4;
    public static final int CASH_FLOW_EDIT = 5;
    public static final int ASSET = 6;
    public static final int ADVANCE_PAYMENT = 7;
    public static final int ACCOUNT_BALANCE = 8;
    public static final int ORDER = 9;
    public static final int INVOICE = 10;
    public static final int STICKER = 11;
    public static final int FLASH_INFO = 12;
    public static final int STATE_STOCK = 13;
    public static final int TOP_PRODUCTS = 14;
    public static final int DIARY_SALES = 15;
    public static final int RECLAM = 16;
    public static final int KITCHEN_MESSAGE = 17;
    public static final int TICKET_NO_PRICE = 18;
    public static final int LETTERING = 19;
    public static final int ORDER_DETAIL = 20;
    public static final int BOOKING = 21;
    public static final int CB_RECEIPT = 22;
    public static final int PREPARE_REPRINT = 23;
    public static final int ORDER_KITCHEN = 24;
    public static final int GIFT_CHECK = 25;
    public static final int BARCODE = 26;
    /**
     * TEST is the only negative code; run passes what == TEST as the first argument of mConnect.
     */
    public static final int TEST = -1;



    @Expose
    protected int what;
    @Expose
    protected int quantity;
    /**
     * Payload whose runtime type must match what, because runTask casts it: a NoteTicket for
     * TICKET, a JSONArray for STATE_STOCK, a String for CB_RECEIPT. A mismatch throws
     * ClassCastException inside runTask's try, which is logged, and nothing is printed.
     */
    @Expose
    protected Object object;

    @Expose
    protected DevicePrinter printer;
    /**
     * True from construction until runTask has run once, whatever the outcome; read through
     * isFirstLaunch.
     */
    protected boolean firstLaunch;
    protected Context ctx;

    /**
     * Captured when the task is built and not updated by the methods here, so it holds creation
     * time rather than print time.
     */
    protected Calendar calendar;

    public PrintingTask(Context ctx, DevicePrinter printer, int what, Object object) {
        // Defaults to a single copy.
        this(ctx, printer, what, object, 1);
    }

    public PrintingTask(Context ctx, DevicePrinter printer, int what, Object object, int quantity) {
        Debug.d(TAG, "PrintingTask");
        this.printer = printer;
        this.what = what;
        this.ctx = ctx;
        this.object = object;
        this.quantity = quantity;
        // Each new task starts as a first launch; runTask clears the flag.
        this.firstLaunch = true;
        this.calendar = Calendar.getInstance();
    }

    public int getQuantity() {
        return quantity;
    }


    public Object getObject() {
        return object;
    }

    public int getWhat() {
        return what;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setPrinter(DevicePrinter printer) {
        this.printer = printer;
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public DevicePrinter getPrinter() {
        return printer;
    }

    // Rebuilds the task's object from its serialized JSON form, depending on the task type
    public void getTeskClassJson(final JsonObject object) {
        Debug.d(TAG, "getTeskClassJson() is called");
        Debug.d(TAG, "what = " + what);
        // Only @Expose fields of the target class are filled from the JSON.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Types not listed in this switch leave object untouched.
        switch (what) {
            case PrintingTask.PREPARE:
            case PrintingTask.RECLAM:
            case PrintingTask.KITCHEN_MESSAGE:
                // PREPARE, RECLAM and KITCHEN_MESSAGE share the Prepare model, matching the casts
                // runTask applies for them.
                Prepare prepare = gson.fromJson(object, Prepare.class);
                setObject(prepare);
                // These loops only log the short name of each cancelled and prepared item's
                // orderable; they change nothing.
                for (NoteDetailPrepare cancellation : ((Prepare) this.getObject()).getCancellations()) {
                    Debug.d(TAG, "getCancellations = " + cancellation.getOrder().getOrderable().getShortName());
                }
                for (NoteDetailPrepare preparation : ((Prepare) this.getObject()).getPreparations()) {
                    Debug.d(TAG, "getPreparations = " + preparation.getOrder().getOrderable().getShortName());
                }
                break;
            case PrintingTask.TICKET:
            case PrintingTask.ASSET:
            case PrintingTask.INVOICE:
                // When one of its ids is positive, the deserialized ticket serves only to supply
                // that id, and the full record is reloaded from the database.
                NoteTicket noteTicket = gson.fromJson(object, NoteTicket.class);

                // idNote wins over idTicket: with idNote 5 and idTicket 9, sharedNoteHelper.get(5)
                // is used and noteHelper is never asked. With neither id above zero, the
                // deserialized object itself is kept.
                if (noteTicket.getIdNote() > 0) {
                    noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(noteTicket.getIdNote());
                } else if (noteTicket.getIdTicket() > 0) {
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(noteTicket.getIdTicket());
                }
                // When the lookup returns null, object keeps whatever value it had before this
                // call rather than the JSON copy.
                if (noteTicket != null)
                    setObject(noteTicket);
                break;
        }
    }



    @Override
    public void run() {
        Debug.d(TAG, "run");
        // A printer that stays connected prints right away; otherwise mConnect receives this task
        // and runTask as the callback, with its first flag true only for TEST.
        if (printer.isStayConnect()) {
            runTask();
        } else {
            printer.mConnect(what == TEST, this, this::runTask);
        }
    }

    private void runTask() {
        Debug.d(TAG, "runTask");
        Debug.d(TAG, "what = " + what);
        // Stays null when what matches no case or a manager constructor throws, and in either case
        // finish is skipped.
        PrinterManager printerManager = null;
        try {
            switch (what) {
                case PrintingTask.TEST:
                    printerManager = new TestManager(ctx, this);
                    ((TestManager) printerManager).print();
                    break;
                case TICKET:
                case ASSET:
                    printerManager = new TicketManager(ctx, this);
                    ((TicketManager) printerManager).print((NoteTicket) object, quantity);
                    break;
                case TICKET_NO_PRICE:
                    printerManager = new TicketManager(ctx, this);
                    ((TicketManager) printerManager).printWithoutPrice((NoteTicket) object);
                    break;
                case PREPARE:
                    Debug.d(TAG, "case PREPARE");
                    // The third argument is true only when the ticket's sale method has kitchen
                    // level 2; RECLAM always passes true, while KITCHEN_MESSAGE and
                    // PREPARE_REPRINT pass false.
                    printerManager = new PrepareManager(ctx, this, ((Prepare) object).getTicket().getSaleMethod().getKitchenLevel() == 2);
                    // The copy count comes from the NB_PRINT_PREPARE preference, default "1", not
                    // from quantity. A non-numeric value throws NumberFormatException, which the
                    // catch below logs, so nothing prints.
                    int numberOfPreparation = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1"));
                    ((PrepareManager) printerManager).print(numberOfPreparation, (Prepare) object);
                    break;
                case RECLAM:
                    Debug.d(TAG, "case RECLAM");
                    printerManager = new PrepareManager(ctx, this, true);
                    numberOfPreparation = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1"));

                    ((PrepareManager) printerManager).print(numberOfPreparation, (Prepare) object);
                    break;
                case INVOICE:
                    // INVOICE takes the same ticket print path with quantity, but the manager is
                    // built with an extra true flag.
                    printerManager = new TicketManager(ctx, this, true);
                    ((TicketManager) printerManager).print((NoteTicket) object, quantity);
                    break;
                case KITCHEN_MESSAGE:
                    printerManager = new PrepareManager(ctx, this, false);
                    ((PrepareManager) printerManager).message((Prepare) object);
                    break;
                case PREPARE_REPRINT:
                    printerManager = new PrepareManager(ctx, this, false);
                    ((PrepareManager) printerManager).reprint((Prepare) object);
                    break;
                case JUSTIFICATIF:
                    printerManager = new TicketManager(ctx, this);
                    ((TicketManager) printerManager).print((ArrayList<Justificatif>) object);
                    break;
                case CASH_DRAWER:
                    // No payload is read for the cash drawer; object is ignored.
                    printerManager = new TicketManager(ctx, this);
                    ((TicketManager) printerManager).cashDrawer();
                    break;
                case CB_RECEIPT:
                    // The payload here is a String, and quantity is passed along with it.
                    printerManager = new TicketManager(ctx, this);
                    ((TicketManager) printerManager).cbReceipt((String) object, quantity);
                    break;
                case CASH_FLOW_REPORT:
                    printerManager = new CashFlowReportManager(ctx, this);
                    ((CashFlowReportManager) printerManager).print(((CashFlowReport) object));
                    break;
                case CASH_FLOW_EDIT:
                    printerManager = new CashFlowEditManager(ctx, this);
                    ((CashFlowEditManager) printerManager).print((CashFlowEdit) object);
                    break;
                case ADVANCE_PAYMENT:
                    printerManager = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) printerManager).print(((AdvancePayment) object));

                    break;
                case ACCOUNT_BALANCE:
                    printerManager = new AccountBalanceManager(ctx, this);
                    ((AccountBalanceManager) printerManager).print(((JSONObject) object));
                    break;
                case ORDER:
                    printerManager = new OrderManager(ctx, this);
                    ((OrderManager) printerManager).print((Order) object);
                    break;
                case ORDER_KITCHEN:
                    printerManager = new OrderManager(ctx, this);
                    ((OrderManager) printerManager).prepare((OrderDetailPrepare) object);
                    break;
                case GIFT_CHECK:
                    // Gift checks reuse AdvancePaymentManager, but with a JSONObject payload
                    // instead of an AdvancePayment.
                    printerManager = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) printerManager).printGiftCheck(((JSONObject) object));
                    break;
                case STICKER:
                    printerManager = new StickerManager(ctx, this);
                    ((StickerManager) printerManager).print(((JSONObject) object));
                    break;
                case FLASH_INFO:
                    // FLASH_INFO prints an EndOfPeriod through EndOfDayManager.
                    printerManager = new EndOfDayManager(ctx, this);
                    ((EndOfDayManager) printerManager).print(((EndOfPeriod) object));
                    break;
                case STATE_STOCK:
                    printerManager = new StateStockManager(ctx, this);
                    ((StateStockManager) printerManager).print((JSONArray) object);
                    break;
                case TOP_PRODUCTS:
                    printerManager = new StatisticManager(ctx, this);
                    ((StatisticManager) printerManager).printTopProduct(((JSONObject) object));
                    break;
                case DIARY_SALES:
                    printerManager = new StatisticManager(ctx, this);
                    ((StatisticManager) printerManager).printOverview(((ArrayList) object));
                    break;
                case LETTERING:
                    printerManager = new LetteringManager(ctx, this);
                    ((LetteringManager) printerManager).print(((JSONObject) object));
                    break;
                case ORDER_DETAIL:
                    printerManager = new OrderManager(ctx, this);
                    ((OrderManager) printerManager).printDetail((JSONObject) object);
                    break;
                case BOOKING:
                    printerManager = new BookingManager(ctx, this);
                    ((BookingManager) printerManager).print((ArrayList) object);
                    break;
                case BARCODE:
                    printerManager = new BarcodeManager(ctx, this);
                    ((BarcodeManager) printerManager).print((PrintBarcode) object);
                    break;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        // Cleared even after a failure, so isFirstLaunch returns false after the first attempt.
        firstLaunch = false;
        // finish runs whenever a manager was built, including when its print call threw.
        if (printerManager != null) {
            printerManager.finish();
        }
    }

}
