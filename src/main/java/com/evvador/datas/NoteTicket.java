/*
 * Holds one sale document as it moves from an open note to a payable and then a closed ticket or
 * invoice. It carries the order lines, payments, per-payer list, info fields, discount group,
 * reversal data and print counters. It is written out through Gson field annotations and also
 * through hand-built org.json payloads. A document is normally created by newInstance, which takes
 * the next note number from local preferences, builds the note reference, filters the
 * point-of-sale invoicing terms and loads the info fields of the sale method. Totals are
 * recomputed live from the order lines, while totalTTC and totalHT hold values that callers store.
 * The level field decides which reference and which signature identify the document.
 */
package com.evvador.datas;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.evvador.R;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.country.Country;
import com.evvador.datas.discount.Discount;
import com.evvador.datas.discount.DiscountGroup;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.CreditHistory;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.http.MyHttpConnection;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.DeviceMultipos;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.geho.data.HotelInvoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteTicket {
    /**
     * Marks an id that has not been assigned yet. newInstance uses it for idNote and idTicket, the
     * constructor uses it for orderId, and getIDLog returns it when there is no operator. It is
     * also the id of the custom per-note discount group, whose entries are matched by idNote.
     */
    public static final long ID_UNKNOW = -99;
    public static int ORDER_CANCELLED = -1;
    public static int ORDER_NOT_HANDLED = 0;
    public static final String TAG = "NoteTicket";
    public static int NOT_SENDED = -1;
    /**
     * The level values are compared by size, not only by equality: getIdentification treats level
     * >= CLOSED as closed, and getRestitutionSignature uses level > PAYABLE. Any new level must be
     * numbered to fit that order, or it will pick the wrong reference and signature.
     */
    public static int ONGOING = 1;
    public static int PAYABLE = 2;
    public static int CLOSED = 3;
    public static int SYNCHRONIZED = 4;
    public static int SENDED = 0;
    /**
     * Each exposed field is stored by Gson under the short key in its SerializedName. Renaming a
     * key means JSON written with the old key is no longer read into that field. Fields without
     * Expose, such as clientShipping or creditHistory, are left out of that form.
     */
    @Expose
    @SerializedName("bh")
    public long bookingID;
    @Expose
    @SerializedName("o")
    public boolean blocked = false;
    @Expose
    @SerializedName("p")
    public DeviceMultipos blockedDevice = null;
    @Expose
    @SerializedName("a")
    private long idNote;
    @Expose
    @SerializedName("b")
    private long idTicket;
    /**
     * Copied from the client by setClient only when the client has a non-zero balance, so it keeps
     * its previous value when a client with zero points is set.
     */
    @Expose
    @SerializedName("bd")
    private float currentFidelityPoints;
    @Expose
    @SerializedName("be")
    private long currentSendedPosition;
    /**
     * Not stored through Gson; writeNEWOrderJSON sends it as "client_receiver" when it is set.
     */
    private Client clientShipping;
    /**
     * Must be set before writeNEWOrderJSON is called. That method formats this value first, and a
     * null here ends the method through its catch with an empty object.
     */
    private Calendar dateExecution;
    /**
     * Source of the short printed signature once level is above PAYABLE. getRestitutionSignature
     * reads its characters at indexes 2, 6, 12 and 18, so it needs at least 19 characters to give
     * a result.
     */
    @Expose
    @SerializedName("bb")
    private String signature;
    private CreditHistory creditHistory;
    /**
     * When set, toJSON uses its name, address, postal code, city and country in place of the
     * values written by the client's own JSON.
     */
    private TicketClientInformation noteClientInformation;
    @Expose
    @SerializedName("ay")
    private SaleMethod saleMethod;
    @Expose
    @SerializedName("av")
    private UserLog operator;
    @Expose
    @SerializedName("ag")
    private String comment;
    @Expose
    @SerializedName("aw")
    private Client client;
    /**
     * A group whose id is ID_UNKNOW is the custom per-note discount, and its entries are matched
     * against idNote. Any other group holds rubric and product discounts that are matched per
     * order line in applyDiscountOnOrderable.
     */
    @Expose
    @SerializedName("bj")
    private DiscountGroup discountGroup;
    @Expose
    @SerializedName("bk")
    private int rServiceNote;
    /**
     * Signature used by getRestitutionSignature while level is PAYABLE or lower. Like signature,
     * it needs at least 19 characters.
     */
    @Expose
    @SerializedName("af")
    private String noteSignature;
    /**
     * Array of objects with "id", "value" and "base_v" keys. The constructor loop and toJSON read
     * it without a null check, so it must never be null on a note built by the full constructor.
     */
    @Expose
    @SerializedName("bm")
    public JsonArray invoicingTerms;
    @Expose
    @SerializedName("bn") // HOTEL_PMS
    private HotelInvoice hotelInvoice;

    /*











                         Service affected










     */
    @Expose
    @SerializedName("at")
    private Service service;


    /*











                         Cost affected










     */
    @Expose
    @SerializedName("c")
    private float totalHT;
    /**
     * Stored total, not recomputed. createFromOrderJSON fills it from getDynamicTotalTTC, and
     * toJSON, writeNEWOrderJSON and the QR code read this stored value.
     */
    @Expose
    @SerializedName("d")
    private float totalTTC;

    /**
     * getDynamicTotalHT sums the HT of these tax entries, so the HT total reflects the last time
     * this list was filled, not the current order lines.
     */
    @Expose
    @SerializedName("ba")
    private ArrayList<NoteTaxe> taxes;

    @Expose
    @SerializedName("bl")
    public float totalPayments;

    /*











                        Printer Follow Up










     */
    @Expose
    @SerializedName("w")
    private int nbPrintJ;
    /**
     * The full constructor starts the J, N, T and F counters at -1 and the G counter at 0.
     */
    @Expose
    @SerializedName("x")
    private int nbPrintN;
    @Expose
    @SerializedName("y")
    private int nPrintT;
    @Expose
    @SerializedName("z")
    private int nPrintF;
    @Expose
    @SerializedName("bf")
    private int nPrintG;

    /*











                        Reversal Informations










     */
    @Expose
    @SerializedName("s")
    private long level;
    @Expose
    @SerializedName("r")
    private boolean reverse = false;
    /**
     * Written by toJSON as "reversal", next to "reverse" sent as 1 or 0.
     */
    @Expose
    @SerializedName("k")
    private long reversalInvoiceId;
    /**
     * Built by generateRNote. getIdentification returns it while the note is below CLOSED.
     */
    @Expose
    @SerializedName("ac")
    private String rNote;
    @Expose
    @SerializedName("ad")
    private String rTicket;
    @Expose
    @SerializedName("ae")
    private String rInvoice;
    @Expose
    @SerializedName("u")
    private int nNote;
    @Expose
    @SerializedName("t")
    private int nTicket;
    @Expose
    @SerializedName("v")
    private int nInvoice;
    /**
     * formatDateText parses this with the pattern yyyy-MM-dd HH:mm:ss, so other formats make it
     * return an empty string.
     */
    @Expose
    @SerializedName("ah")
    private String date;
    /**
     * Can be null after setPayments(null). getPayments hides that, but getTips, reversal,
     * getOverPaymentPerPayer, writeNEWOrderJSON and getAmountByCoinAcceptor iterate this field
     * directly and need it non-null.
     */
    @Expose
    @SerializedName("az")
    private PaymentArrayList payments;

    /**
     * Number of equal parts the bill is split into. Zero means no split; getAmountPerPart then
     * returns 0, and getAmountPerPeople and getTotalName fall back to the people info field.
     */
    @Expose
    @SerializedName("bg")
    private int nParts;
    /*











                         Reference affected










     */
    @Expose
    @SerializedName("ai")
    private String orderReference;

    /*











                         Canceled line affected










     */
    @Expose
    @SerializedName("bc")
    private List<OrderDetail> cancellation;

    @Expose
    @SerializedName("ax")
    private List<OrderDetail> details;
    /**
     * Null on a note made by the no-argument constructor until setInfoNotes is called. toJSON
     * guards against that, but most other info methods iterate it directly.
     */
    @Expose
    @SerializedName("au")
    private List<InfoNote> infoNotes;
    /**
     * newInstance passes the local preference prefix here, and generateGTicket builds its
     * reference from this value.
     */
    @Expose
    @SerializedName("n")
    private int codeDevice;
    @Expose
    @SerializedName("i")
    private String softwareVersion;
    @Expose
    @SerializedName("aj")
    private String typeOperation;
    @Expose
    @SerializedName("as")
    private String typeDocument;
    /**
     * Sent as "id" by toJSON only when above zero, so a note that was never synchronised goes out
     * without an id.
     */
    @Expose
    @SerializedName("l")
    private long cloudId;
    @Expose
    @SerializedName("f")
    private int nTable;
    @Expose
    @SerializedName("e")
    public int nPeople;
    @Expose
    @SerializedName("g")
    private String detailResume;
    @Expose
    @SerializedName("h")
    private String paymentResume;
    @Expose
    @SerializedName("j")
    public String serviceDate;
    /**
     * Starts as ID_UNKNOW. toJSON writes "id_order" only when this is above zero.
     */
    @Expose
    @SerializedName("m")
    public long orderId;
    /**
     * Not stored through Gson. The full constructor starts it at "O", and it is read and replaced
     * through getHasPreviousSignature and setHasPreviousSignature.
     */
    private String firstSignature;
    /**
     * Starts at NOT_SENDED in both constructors and is written by toJSON as "state".
     */
    @Expose
    @SerializedName("q")
    private int sended;
    /**
     * Point-of-sale identity copied at creation. The full constructor turns a null into an empty
     * string, and toJSON sends these values under "point_of_sale".
     */
    @Expose
    @SerializedName("ak")
    private String society;
    @Expose
    @SerializedName("al")
    private String address;
    @Expose
    @SerializedName("am")
    private String postalCode;
    @Expose
    @SerializedName("an")
    private String city;
    @Expose
    @SerializedName("ao")
    private String codeCountry;
    /**
     * Public and not stored through Gson. writeNEWOrderJSON sends these only when they are
     * non-null.
     */
    public  Addresse shippingAddress;
    public TimeSlot timeSlot;

    /**
     * Leaves taxes, infoNotes, payments, cancellation, invoicingTerms and the reference strings
     * null, and only creates an empty detail list. Gson uses a no-argument constructor when one
     * exists, so any key missing from the JSON keeps the value set here.
     */
    public NoteTicket() {
        Debug.d(TAG, "NoteTicket is called");

        this.sended = NOT_SENDED;
        this.reverse = false;
        this.reversalInvoiceId = 0;
        this.currentFidelityPoints = 0f;
        this.currentSendedPosition = 0;
        this.details = new ArrayList<>();
    }

    /**
     * Turns null rTicket, rInvoice, orderReference and address strings into empty strings, but
     * keeps rNote as given. details and invoicingTerms must be non-null, because both are iterated
     * before the method returns.
     */
    public NoteTicket(Context context, long idNote, long idTicket, int codeDevice, String typeDocument, String typeOperation, String softvwareVersion, SaleMethod saleMethod, String date, List<OrderDetail> details, String comment, Service service, long level, int nNote, String rNote, int nTicket, String rTicket, int nInvoice, String rInvoice, PaymentArrayList payments, String orderReference, String society, String address, String postalCode, String city, String codeCountry, UserLog userLog, JsonArray invoicingTerms) {
        Debug.d(TAG, "NoteTicket is called");

        this.sended = NOT_SENDED;
        this.reverse = false;
        this.reversalInvoiceId = 0;
        this.currentFidelityPoints = 0f;
        this.currentSendedPosition = 0;
        this.idNote = idNote;
        this.idTicket = idTicket;
        this.invoicingTerms = invoicingTerms;
        this.date = date;
        this.operator = userLog;
        this.comment = comment;
        this.service = service;
        this.level = level;
        this.typeDocument = typeDocument;
        this.nNote = nNote;
        this.rNote = rNote;
        this.nTicket = nTicket;
        this.rTicket = (rTicket == null)? "" : rTicket;
        this.nInvoice = nInvoice;
        this.rInvoice = (rInvoice == null)? "" : rInvoice;
        this.payments = payments;
        this.orderReference = (orderReference == null)? "" : orderReference;
        cancellation = new ArrayList<>();
        this.details = details;
        // Runs before taxes and infoNotes are created. It only reads the given lines and sets
        // discountGroup from the last line that names a group.
        getDiscountGroupFromOrderDetails(details);
        taxes = new ArrayList<>();
        infoNotes = new ArrayList<>();

        this.softwareVersion = softvwareVersion;

        this.nParts = 0;
        this.cloudId = 0;
        this.totalHT = 0f;
        this.totalTTC = 0f;
        this.totalPayments = 0f;
        this.reversalInvoiceId = 0;
        this.nbPrintJ = -1;
        this.nbPrintN = -1;
        this.nPrintT = -1;
        this.nPrintF = -1;
        this.nPrintG = 0;
        this.nPeople = 1;
        this.nTable = 0;
        this.codeDevice = codeDevice;
        this.saleMethod = saleMethod;
        this.typeOperation = typeOperation;
        this.noteClientInformation = null;
        this.signature = "";
        this.detailResume = "";
        this.paymentResume = "";
        this.noteSignature = "";
        this.firstSignature = "O";
        // serviceDate is copied from the service once here. It is not refreshed when setService is
        // later called.
        this.serviceDate = (service != null)? service.getDate() : "";
        this.orderId = ID_UNKNOW;
        this.society = (society != null)? society : "";
        this.address = (address != null)? address : "";
        this.postalCode = (postalCode != null)? postalCode : "";
        this.city = (city != null)? city : "";
        this.codeCountry = (codeCountry != null)? codeCountry : "";

        // For France and its overseas territories, an empty "siret" or "tva_intracommunataire"
        // value is replaced in place with a localised placeholder text. Terms with other ids, and
        // terms in other countries, are left as they are.
        for (int i = 0; i < invoicingTerms.size(); i++) {
            JsonObject item = invoicingTerms.get(i).getAsJsonObject();
            if (Country.Companion.isFranceAndDomTom()) {
                if (item.get("id").getAsString().equals("siret") && item.get("value").getAsString().isEmpty()) {
                    item.addProperty("value", context.getString(R.string.france_no_siret));
                } else if (item.get("id").getAsString().equals("tva_intracommunataire") && item.get("value").getAsString().isEmpty()) {
                    item.addProperty("value", context.getString(R.string.france_no_tva_intracomm));
                }
            }
        }
    }

    public JsonArray getInvoicingTerms() {
        return invoicingTerms;
    }

    public int getnParts() {
        return nParts;
    }

    public void setnParts(int nParts) {
        this.nParts = nParts;
    }

    public HotelInvoice getHotelInvoice() {
        return hotelInvoice;
    }

    public void setHotelInvoice(HotelInvoice invoice) {
        this.hotelInvoice = invoice;
    }

    /**
     * Adds up the tip part that each payment reports; with no payments the result is 0.
     */
    public float getTips() {
        float tips = 0;
        for (Movement m : payments) {
            tips += m.getSumForTips();
        }

        return tips;
    }

    /**
     * Builds the receipt link for the QR code. Parameter a is the URL-safe, unwrapped Base64 of
     * "ticketReference_pointOfSaleId". Parameter b is a token made from the date and the stored
     * total in minor units; for example 12.5 with 2 decimals gives floor(1250.0) = 1250. The
     * method returns an empty string while there is no ticket reference, or when any step throws.
     */
    public String getFulleQRCODE() {
        try {
            String concatenate = rTicket + "_" + MyApplication.getPointOfSaleInfos().getId();
            String a = Base64.encodeToString(concatenate.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

            String b = MyHttpConnection.getToken(this.date + "_" + (int) Math.floor(totalTTC * Math.pow(10, MyApplication.getDecimals())));

            if (!rTicket.isEmpty()) {
                String generatedURL = "http://w.receipt-viewer.example/?a=" + a + "&b=" + b;
                Debug.d(TAG, "getFulleQRCODE = " + generatedURL);

                return generatedURL;
            }
        } catch (Exception generatedQRCODE) {
            Debug.e(TAG, "Exception " + generatedQRCODE.getMessage());
        }

        return "";
    }

    public long getCurrentSendedPosition() {
        return currentSendedPosition;
    }

    public void setCurrentSendedPosition(long currentSendedPosition) {
        this.currentSendedPosition = currentSendedPosition;
    }

    public float getCurrentFidelityPoints() {
        return currentFidelityPoints;
    }

    public void setCurrentFidelityPoints(float currentFidelityPoints) {
        this.currentFidelityPoints = currentFidelityPoints;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(float totalHT) {
        this.totalHT = totalHT;
    }

    public int getSended() {
        return sended;
    }

    public void setSended(int sended) {
        this.sended = sended;
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(float totalTTC) {
        this.totalTTC = totalTTC;
    }

    public void setDetailResume(String resume) {
        this.detailResume = resume;
    }

    public String getDetailResume() {
        return detailResume;
    }

    public String getPaymentResume() {
        return paymentResume;
    }

    public void setPaymentResume(String resume) {
        this.paymentResume = resume;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Client getClientShipping() {
        return clientShipping;
    }

    public void setClientShipping(Client clientShipping) {
        this.clientShipping = clientShipping;
    }

    public String getServiceDate() {
        return this.serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public void setSociety(String society) {
        this.society = society;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPostalCode(String postal) {
        this.postalCode = postal;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNoteSignature() {
        return noteSignature;
    }

    public void setNoteSignature(String noteSignature) {
        this.noteSignature = noteSignature;
    }

    public String getCodeCountry() {
        return codeCountry;
    }

    public Calendar getDateExecution() {
        return dateExecution;
    }

    public long getIdNote() {
        return this.idNote;
    }

    public void setIdNote(long idNote) {
        this.idNote = idNote;
    }

    public long getIdTicket() {
        return idTicket;
    }

    public void setIdTicket(long idTicket) {
        this.idTicket = idTicket;
    }

    public void setDateExecution(Calendar dateExecution) {
        this.dateExecution = dateExecution;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHasPreviousSignature() {
        return firstSignature;
    }

    public void setHasPreviousSignature(String noteDatabaseSignature) {
        this.firstSignature = noteDatabaseSignature;
    }

    public CreditHistory getCreditHistory() {
        return creditHistory;
    }

    public void setCreditHistory(CreditHistory creditHistory) {
        this.creditHistory = creditHistory;
    }

    public TicketClientInformation getNoteClientInformation() {
        return noteClientInformation;
    }

    public void setNoteClientInformation(TicketClientInformation noteClientInformation) {
        this.noteClientInformation = noteClientInformation;
    }

    public void setTypeDocument(String typeDocument) {
        this.typeDocument = typeDocument;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public String getSociety() {
        return society;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public int getNbPrintN() {
        return nbPrintN;
    }

    public void setNbPrintN(int nbPrint) {
        this.nbPrintN = nbPrint;
    }

    public int getNbPrintT() {
        return nPrintT;
    }

    public void setNbPrintT(int nbPrint) {
        this.nPrintT = nbPrint;
    }

    public int getNbPrintF() {
        return nPrintF;
    }

    public int getNbPrintG() {
        return nPrintG;
    }

    public void setNbPrintG(int nbPrint) {
        this.nPrintG = nbPrint;
    }

    public void setNbPrintF(int nbPrint) {
        this.nPrintF = nbPrint;
    }

    public int getNbPrintJ() {
        return nbPrintJ;
    }

    public void setNbPrintJ(int nbPrint) {
        this.nbPrintJ = nbPrint;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

    public String getTypeOperation() {
        return typeOperation;
    }

    public int getCodeDevice() {
        return this.codeDevice;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    /**
     * Turns a received order into a payable note. The sale method is reloaded from the database by
     * id, and newInstance takes a new note number. getJsonOrder fills the lines, and the stored
     * total is then set from the live total. The result is null when getJsonOrder reports failure
     * or anything throws; the note number taken by newInstance stays consumed in that case.
     */
    public static NoteTicket createFromOrderJSON(Context context, Order order) {
        try {
            SaleMethod saleMethod = MyApplication.getInstance().getDatabase().saleMethodHelper.get(order.getSaleMethod().getId());

            NoteTicket newNoteTicket = newInstance(context, ServiceManager.getInstance().getCurrent(), saleMethod, false);
            newNoteTicket.setLevel(PAYABLE);

            // Get Order information and store on ticket
            if (TakeOrderActivity.getJsonOrder(context, newNoteTicket, order)) {
                newNoteTicket.setTotalTTC(newNoteTicket.getDynamicTotalTTC());
            } else {
                return null;
            }
            return newNoteTicket;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Reference is prefix, "-N", then the number left-padded with zeros to 8 digits. For example,
     * prefix 1 and number 42 give 1-N00000042. generateRTicket and generateRInvoice follow the
     * same pattern with T and F.
     */
    public static String generateRNote(Context context, int currentNoteNumber) {
        int prefix = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1);
        return prefix  + "-N" + StringUtils.leftPad(String.valueOf(currentNoteNumber), 8, '0');
    }

    public static String generateRTicket(Context context, int currentTicketNumber) {
        int prefix = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1);
        return prefix + "-T" + StringUtils.leftPad(String.valueOf(currentTicketNumber), 8, '0');
    }

    /**
     * Uses codeDevice and nTicket instead of the preference prefix. For example, codeDevice 3 and
     * ticket 7 give 3-G00000007.
     */
    public String generateGTicket() {
        return codeDevice + "-G" + StringUtils.leftPad(String.valueOf(nTicket), 8, '0');
    }

    public static String generateRInvoice(Context context, int currentInvoiceNumber) {
        int prefix = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1);

        return prefix + "-F" + StringUtils.leftPad(String.valueOf(currentInvoiceNumber), 8, '0');
    }

    /**
     * Reads the stored counter, adds one and writes it back, so the first call with no stored
     * value returns 1. Each call uses up a number whether or not the caller keeps the note.
     */
    public static int getNewNoteNumber(Context context) {
        int number = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.nNote, 0);
        number++;
        LocalPreferenceManager.getInstance(context).putInt(LocalPreferenceConstant.nNote, number);

        return number;
    }

    /**
     * When isSimulator is true no number is taken, so the note gets number 0 and an empty
     * reference. Only invoicing terms whose base_v is company_identification,
     * activity_identification or tax_identification are kept. The new note starts at level
     * ONGOING, with both ids ID_UNKNOW, the current time as its date and the logged operator. Its
     * info fields are then replaced by the ones the database holds for the sale method.
     */
    public static NoteTicket newInstance(Context context, Service currentService, SaleMethod saleMethod, boolean isSimulator) {
        // number + prefix + ref
        String softwareVersion;

        try {
            // The software version is the app name followed by the installed version name, or
            // "Undefined" when the package lookup fails.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            softwareVersion = context.getString(R.string.app_name) + " " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
            softwareVersion = "Undefined";
        }


        int currentNoteNumber = 0;
        int prefix = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1);
        String newReference = "";
        if (!isSimulator) {
            currentNoteNumber = getNewNoteNumber(context);
            newReference = generateRNote(context, currentNoteNumber);
        }
        
        JsonArray filteredInvoicingTerms = new JsonArray();

        for(int i =0; i< MyApplication.getPointOfSaleInfos().getInvoicingTerms().size(); i++) {
            Debug.d(TAG,"MyApplication.getPointOfSaleInfos().getInvoicingTermsGson() = "+MyApplication.getPointOfSaleInfos().getInvoicingTerms().size());

            JsonObject term = MyApplication.getPointOfSaleInfos().getInvoicingTerms().get(i).getAsJsonObject();
            // Every point-of-sale term must have a "base_v" key, or getAsString is called on a
            // missing element.
            if (term.get("base_v").getAsString().equals("company_identification") || term.get("base_v").getAsString().equals("activity_identification") || term.get("base_v").getAsString().equals("tax_identification")) {
                filteredInvoicingTerms.add(term);
            }
        }

        Debug.d(TAG, filteredInvoicingTerms.toString());

        NoteTicket newNoteTicket = new NoteTicket(context, ID_UNKNOW, ID_UNKNOW, prefix, context.getString(R.string.note), context.getString(R.string.sale), softwareVersion, saleMethod, Tools.now(), new ArrayList<>(), "", currentService, ONGOING, currentNoteNumber, newReference, 0, "", 0, "", new PaymentArrayList(), "", MyApplication.getPointOfSaleInfos().getName(), MyApplication.getPointOfSaleInfos().getAddress(), MyApplication.getPointOfSaleInfos().getPostalCode(), MyApplication.getPointOfSaleInfos().getCity(), MyApplication.getPointOfSaleInfos().getCountry().getCode(), MyApplication.getInstance().getUserLogManager().getLoggedOperator(), filteredInvoicingTerms );
        newNoteTicket.setInfoNotes(MyApplication.getInstance().getDatabase().infoNoteHelper.getInBySm(saleMethod.getId()));
        return newNoteTicket;
    }

    public ArrayList<NoteTaxe> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<NoteTaxe> taxes) {
        this.taxes = taxes;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public int getTicketNumber() {
        return nTicket;
    }

    public void setTicketNumber(int ticketNumber) {
        this.nTicket = ticketNumber;
    }

    public void setInvoiceNumber(int invoiceNumber) {
        this.nInvoice = invoiceNumber;
    }

    public int getInvoiceNumber() {
        return this.nInvoice;
    }

    public String getTicketReference() {
        return this.rTicket;
    }

    public String getInvoiceReference() {
        return this.rInvoice;
    }

    public void setTicketReference(String rTicket) {
        this.rTicket = rTicket;
    }

    public void setInvoiceReference(String rInvoice) {
        this.rInvoice = rInvoice;
    }

    public List<OrderDetail> getCancellation() {
        return cancellation;
    }

    /**
     * A null argument is ignored, so the existing cancellation list stays in place.
     */
    public void setCancellations(List<OrderDetail> cancellation) {
        if (cancellation != null) {
            this.cancellation = cancellation;
        }
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    /**
     * Prints "(NF525) B", the certificate number padded to 4 digits (7 gives 0007), then 4
     * characters taken from the signature. Above PAYABLE the document signature is used; otherwise
     * the note signature is used if it is non-empty. The result is empty when the certificate
     * number is not positive, when no signature applies, or when the signature is too short and
     * charAt throws.
     */
    public String getRestitutionSignature(Context context) {
        try {
            if (context.getResources().getInteger(R.integer.nf_certificate_number) > 0) {
                String certificateNumber = String.format(Locale.getDefault(), "%04d", context.getResources().getInteger(R.integer.nf_certificate_number));
                if (this.level > PAYABLE) {
                    return "(NF525) B " + certificateNumber + " " + signature.charAt(2) + signature.charAt(6) + signature.charAt(12) + signature.charAt(18);
                } else if (this.level <= PAYABLE && this.noteSignature != null && !this.noteSignature.isEmpty()) {
                    return "(NF525) B " + certificateNumber + " " + noteSignature.charAt(2) + noteSignature.charAt(6) + noteSignature.charAt(12) + noteSignature.charAt(18);
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return "";
    }

    /**
     * Looks only at the first discount entry of the group, so a group whose first value is 0
     * counts as no discount even when later entries are positive.
     */
    public boolean hasDiscount() {
        return (
                this.discountGroup != null &&
                        this.discountGroup.getListDiscount() != null &&
                        this.discountGroup.getListDiscount().size() > 0 &&
                        this.discountGroup.getListDiscount().get(0).getValueDiscount() > 0
        );
    }

    /**
     * Returns a value only for the custom group with id ID_UNKNOW, from the entry whose object id
     * equals this note's id. A rubric or product group gives 0.
     */
    public float getDiscountGlobale() {
        if (this.discountGroup != null) {
            if (this.discountGroup.getId() == ID_UNKNOW) {
                for (Discount d : this.discountGroup.getListDiscount()) {
                    if (d.getIdObjectDiscount() == this.getIdNote()) {
                        return d.getValueDiscount();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Each line that names a group, by a positive id or ID_UNKNOW, triggers a database lookup. The
     * last such line decides the note's group, and lines with other ids leave it unchanged.
     */
    private void getDiscountGroupFromOrderDetails(List<OrderDetail> details) {
        Debug.d(TAG, "getDiscountGroupFromOrderDetails() is called");
        for (OrderDetail orderDetail : details) {
            if (orderDetail.getDiscountGroupId() > 0 || orderDetail.getDiscountGroupId() == ID_UNKNOW) {
                Debug.d(TAG, "discountGroup affected");
                discountGroup = MyApplication.getInstance().getDatabase().discountsHelper.getDiscount(orderDetail.getDiscountGroupId());
            }
        }
    }



    /**
     * For the custom group, the note-wide value applies to every product. For other groups, the
     * first entry whose object id equals either the product id or the rubric id wins. Both ids are
     * compared against the same field, so list order settles overlaps. With no group, the result
     * is 0.
     */
    public float getDiscountForObject(long productID, long rubricID) {
        Debug.d(TAG, "getDiscountForObject() is called");

        if (this.discountGroup != null) {
            Debug.d(TAG, "this.discountGroup != null");
            if (this.discountGroup.getId() == ID_UNKNOW) {
                Debug.d(TAG, "this.discountGroup.getId() == -99");
                return getDiscountGlobale();
            } else {
                for (Discount d : this.discountGroup.getListDiscount()) {
                    if (productID == d.getIdObjectDiscount() || rubricID == d.getIdObjectDiscount()) {
                        return d.getValueDiscount();
                    }
                }
            }
        }

        return 0;
    }

    public DiscountGroup getDiscountGroup() {
        return this.discountGroup;
    }

    public String getDiscountString() {
        if (hasDiscount()) {
            // The localised text contains a format placeholder that receives the group name.
            return String.format(MyApplication.getInstance().getResources().getString(R.string.applied_discount_to_note), this.discountGroup.getName());
        }

        return "";
    }

    /**
     * Always inserts a custom discount row and switches the note to the custom group, even for 0.
     * The value is pushed to every line only when it is positive or removeOtherDiscount is true,
     * so a call with 0 and false leaves the lines' current automatic discounts untouched.
     */
    public void setDiscount(float discount, boolean removeOtherDiscount) {
        this.createCustomDiscount(discount);
        if (discount > 0 || removeOtherDiscount) {
            for (OrderDetail order : getDetails()) {
                order.setAutomaticDiscount(discount, this.discountGroup.getId());
            }
        }
    }

    /**
     * A null group makes applyDiscountOnOrderable do nothing, so the lines keep whatever automatic
     * discounts they had. resetDiscount clears them as well.
     */
    public void setDiscount(DiscountGroup discountGroup) {
        Debug.d(TAG, "setDiscount() is called");
        if (discountGroup != null) {
            Debug.d(TAG, "discountGroup = " + discountGroup.getId());
        }
        this.discountGroup = discountGroup;
        applyDiscountOnOrderable();
    }

    /**
     * The order matters: setDiscount writes 0 to every line through the custom group id, and only
     * then is the group dropped. Clearing the group first would make setDiscount dereference a
     * null group.
     */
    public void resetDiscount() {
        Debug.d(TAG, "resetDiscount() is called");
        setDiscount(0, true);
        this.discountGroup = null;
    }

    /**
     * Stores the entry with the custom group id and this note's id as object, then reloads the
     * whole custom group. That group is read by idNote in getDiscountGlobale and
     * applyDiscountOnOrderable, so the note id must be set before this runs.
     */
    private void createCustomDiscount(float discount) {
        Debug.d(TAG, "createCustomDiscount() is called");
        Debug.d(TAG, "discount = " + discount);
        Discount discountProductRubric = new Discount(-99, -99, this.idNote, discount, false, false);
        MyApplication.getInstance().getDatabase().discountProductRubricHelper.insert(discountProductRubric);
        this.discountGroup = MyApplication.getInstance().getDatabase().discountsHelper.getDiscount(-99);
    }

    /**
     * For the custom group, the entry matching idNote is applied to every line, or 0 when none
     * matches. For any other group, each line is first reset to 0 and then given the first entry
     * matching its rubric or its product. A line with no matching entry therefore ends at 0, and
     * the order of the list decides which of two matching entries wins.
     */
    public void applyDiscountOnOrderable() {
        if (this.discountGroup != null) {
            if (this.discountGroup.getId() == ID_UNKNOW) {
                float valueDiscountToApply = 0;
                Debug.d(TAG, "getIdNote = " + this.getIdNote());

                for (Discount d : this.discountGroup.getListDiscount()) {
                    Debug.d(TAG, "discount.getIdObjectDiscount() = " + d.getIdObjectDiscount());
                    if (d.getIdObjectDiscount() == this.getIdNote()) {
                        valueDiscountToApply = d.getValueDiscount();
                        break;
                    }
                }
                Debug.d(TAG, "valueDiscountToApply = " + valueDiscountToApply);
                for (OrderDetail order : getDetails()) {
                    order.setAutomaticDiscount(valueDiscountToApply, this.discountGroup.getId());
                }
            } else {
                for (OrderDetail order : getDetails()) {
                    order.setAutomaticDiscount(0, this.discountGroup.getId());
                    for (Discount discount : this.discountGroup.getListDiscount()) {
                        if (discount.isRubric() && order.getOrderable().getRubric() == discount.getIdObjectDiscount()) {
                            order.setAutomaticDiscount(discount.getValueDiscount(), this.discountGroup.getId());
                            break;
                        } else if (discount.isProduct() && order.getOrderable().getId() == discount.getIdObjectDiscount()) {
                            order.setAutomaticDiscount(discount.getValueDiscount(), this.discountGroup.getId());
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public long getReversalInvoiceId() {
        return reversalInvoiceId;
    }

    public void setReversalInvoiceId(long reversalInvoiceId) {
        this.reversalInvoiceId = reversalInvoiceId;
    }

    /**
     * A line already sent with its detail needs permission 19 through PermissionManager. In that
     * case the cancellation is recorded and the line removed only inside the granted callback. Any
     * other line is removed at once without a cancellation entry.
     */
    public void remove(Activity activity, NoteDetailAdapter adapter, OrderableRecyclerView listNote, OrderDetail p) {
        Debug.d(TAG, "remove() is called");
        Debug.d(TAG, p.getOrderable().getShortName());
        Debug.d(TAG, "isSended = " + p.isClaimed());

        if (p.isClaimedSendedWithDetail()) {
            PermissionManager.execute(activity, 19, () -> {
                this.addCancellation(p);
                doRemove(activity, adapter, listNote, p);
            });
        } else {
            doRemove(activity, adapter, listNote, p);
        }
    }

    /**
     * The line is recorded only if it was claimed or sent. For orderables of type 2, each
     * attribute is also recorded when it is claimed or when the parent line was sent.
     */
    public void addCancellation(OrderDetail p) {
        if (p.isClaimed() || p.isSended()) {
            cancellation.add(p);
        }

        if (p.getOrderable().getType() == 2) {
            for (OrderDetail attribute : p.getAttributes()) {
                if (attribute.isClaimed() || p.isSended()) {
                    cancellation.add(attribute);
                }
            }
        }
    }

    /**
     * The audit detail is built before the line is removed, from the note identification, quantity
     * with short name, and operator name. Then the NF525 item-return event is traced, the
     * service's deleted-line count is updated, and both list views and the customer display are
     * refreshed.
     */
    private void doRemove(Activity activity, NoteDetailAdapter adapter, OrderableRecyclerView listNote, OrderDetail p) {
        HashMap<String, String> detail = new HashMap<>();
        detail.put("data_1", String.valueOf(this.getIdentification()));
        detail.put("data_2", p.getQuantity() + " " + p.getShortName());
        detail.put("data_3", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());

        details.remove(p);

        MyApplication.getInstance().getTracing().addNF525Operation(activity, NF525_Events.AUDIT_ITEM_RETURN, TracingDatabaseManager.getJsonLine(activity, NF525_Events.AUDIT_ITEM_RETURN, detail).toString());

        ServiceManager.getInstance().updateDeletedLines(this.service);

        adapter.notifyDataChanged();
        listNote.notifyDataSetChanged();
        DisplayScreenManager.order(activity, this, p);
    }

    public void setDate(String currentDate) {
        this.date = currentDate;
    }

    /**
     * Returns ID_UNKNOW when no operator is set, and getNLog returns an empty string in that case.
     */
    public long getIDLog() {
        return this.operator != null ? this.operator.getId() : ID_UNKNOW;
    }

    public String getNLog() {
        return this.operator != null ? this.operator.getFullName() : "";
    }

    public UserLog getLog() {
        return this.operator;
    }

    public void setLog(UserLog userLog) {
        this.operator = userLog;
    }

    /**
     * When the field is null, this returns a new empty list that is not stored, so adding to it
     * does not change the note.
     */
    public PaymentArrayList getPayments() {
        return this.payments == null ? new PaymentArrayList() : this.payments;
    }

    /**
     * A change of zero or less means the customer paid at least the total; a positive change means
     * money is still owed, and the result is null. The refund mean is cash if cash payments cover
     * the change, and always cash in Luxembourg. Otherwise it is cashback if that is enabled and
     * covers the change, and overpayment in all other cases. For example, a total of 18.00 paid
     * with 20.00 cash gives change -2.00, which cash covers, so a cash movement of -2.00 is
     * returned.
     */
    public static Movement getOverPayment(Context context, float change, String serviceDate, PaymentArrayList payments, boolean isCreditNote) {
        Debug.d(TAG, "getOverPayment() is called");
        Debug.d(TAG, "serviceDate = " + serviceDate);
        Debug.d(TAG, "change = " + change);
        Debug.d(TAG, "getPayments = " + payments.size());
        Debug.d(TAG, "isNegative = " + isCreditNote);
        if (change <= 0) {
            String pmComment = "";
            PaymentMean pm;
            if (Math.abs(payments.getMoneyPaymentsTotal()) >= Math.abs(change)) {
                pm = MovementConstant.getMoney(context);
            } else if (Country.Companion.isLuxembourg()) {
                pm = MovementConstant.getMoney(context);
            } else if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false) && Math.abs(payments.getCashbackPaymentsTotal()) >= Math.abs(change)) {
                pm = MovementConstant.getCashback(context);
            } else {
                // The overpayment mean is replaced by an asset only for the first payment that
                // qualifies, and only if Asset.generate returns a non-null asset. The asset
                // reference then becomes the movement comment.
                pm = MovementConstant.getOverPayment(context);
                // only the first matching payment triggers an asset attempt
                for (Movement m : payments) {
                    if ((LicenceManager.hasAssetManagement(context) && MyApplication.getInstance().getDatabase().assetSettingHelper.getPaymentMeans().contains(m.getPaymentMean().getId())) || m.getPaymentMean().getId() == -20) {
                        Asset newAsset = Asset.generate(context, serviceDate, (change));
                        if (newAsset != null) {
                            pm = MovementConstant.getAsset(context);
                            pmComment = newAsset.getReference();
                        }
                        break;
                    }
                }

            }

            Debug.d(TAG, "getOverPayment() is called / change = " + change);
            Debug.d(TAG, "pmComment = " + pmComment);

            // On a credit note the sign is flipped, so the returned movement carries the opposite
            // sign to the change value.
            return new Movement(1, 1, pm, isCreditNote ? -change : change, Tools.now(), serviceDate, pmComment, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
        }

        return null;
    }

    /**
     * Computes total minus paid, rounded to 2 decimals, and flips the sign when the total is
     * negative, so a negative result always means overpaid. For example, a total of 18 with 20
     * paid gives -2. A credit note of -10 with -12 paid gives -(-10 + 12) = -2.
     */
    public float getChange() {
        float sumCharged = getDynamicTotalTTC();
        return sumCharged >= 0 ? Tools.round(sumCharged - getPayments().getTotal(), 2) : -Tools.round(sumCharged - getPayments().getTotal(), 2);
    }

    public Movement getOverPayment(Context context) {
        float sumCharged = getDynamicTotalTTC();
        return getOverPayment(context, getChange(), serviceDate, getPayments(), sumCharged < 0);
    }

    /**
     * The change is the payer's remaining amount, and only that payer's movements are checked for
     * cash, cashback or asset cover. The credit-note sign still comes from the whole note's live
     * total.
     */
    public Movement getOverPaymentPerPayer(Context context, Payer nP) {
        float sumCharged = getDynamicTotalTTC();
        return getOverPayment(context, getPayments().getRestTotalToPay(nP), serviceDate, payments.getPaymentsForPayer(nP.getNumberPayer()), sumCharged < 0);
    }

    public Service getService() {
        return this.service;
    }

    public SaleMethod getSaleMethod() {
        return saleMethod;
    }

    public void setSaleMethod(SaleMethod saleMethod) {
        this.saleMethod = saleMethod;
    }

    public long getLevel() {
        return level;
    }

    public String getDate() {
        return date;
    }

    /**
     * Rewrites the stored date from year-first to day-first with the same time. A date that does
     * not parse is logged, and an empty string is returned.
     */
    public String formatDateText() {
        String date = "";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date uDate = dateFormat.parse(this.date);
            date += new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(uDate);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        return date;
    }

    public Client getClient() {
        return client;
    }

    /**
     * A null client, or one with zero points, leaves currentFidelityPoints at its previous value.
     * When withDiscount is false, the client's group discounts are not applied.
     */
    public void setClient(Context context, Client client, boolean withDiscount) {
        this.client = client;
        if (client != null && client.getFidelityPoints() != 0) {
            this.currentFidelityPoints = this.client.getFidelityPoints();
        }

        if (withDiscount) {
            applyClientDiscount();
        }
    }

    /**
     * A flat group discount above 0 is set as a manual discount on every line, and any per-rubric
     * list is then ignored. Otherwise each line gets the first rubric discount matching its
     * rubric, and lines with no match keep their manual discount. A client with no group changes
     * nothing.
     */
    public void applyClientDiscount() {
        if (this.client != null && this.client.getGroup() != null) {
            if (this.client.getGroup().getDiscount() > 0) {
                Debug.d(TAG, "client.getGroup().getDiscount() " + this.client.getGroup().getDiscount());
                for (OrderDetail detail : this.details) {
                    detail.setManualDiscount(this.client.getGroup().getDiscount());
                }
            } else if (this.client.getGroup().getDiscounts().size() > 0) {
                for (OrderDetail detail : this.details) {
                    for (GroupDiscount discountable : this.client.getGroup().getDiscounts()) {
                        if (detail.getOrderable().getRubric() == discountable.getRubric()) {
                            detail.setManualDiscount(discountable.getDiscount());
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Sums each line's live total, including its own attributes through the true flag, and rounds
     * the sum to 2 decimals. It ignores the stored totalTTC.
     */
    public float getDynamicTotalTTC() {
        float total = 0;

        for (OrderDetail p : getDetails()) {
            total += p.getDynamicTotalTTC(true);
        }

        return Tools.round(total, 2);
    }

    /**
     * Sums the tax entries, not the lines, so it lags behind line changes until the taxes list is
     * rebuilt. It returns 0 when there are no taxes.
     */
    public float getDynamicTotalHT() {
        if (this.taxes != null) {
            float total = 0;
            for (NoteTaxe taxe : this.taxes) {
                total += taxe.getTotalHT();
            }
            return Tools.round(total, 2);
        }

        return 0;
    }


    /**
     * Collects the short names of unclaimed lines and attributes whose kitchen level has the same
     * id as the given level. Attributes are checked even when their parent line is already
     * claimed.
     */
    public ArrayList<String> getDetailsWithLevel(KitchenLevel level) {
        ArrayList<String> detailsWithLevel = new ArrayList<>();

        for (OrderDetail orderDetail : getDetails()) {
            if (!orderDetail.isClaimed() && orderDetail.getOrderable().getKitchenLevel() != null && orderDetail.getOrderable().getKitchenLevel().getId() == level.getId()) {
                detailsWithLevel.add(orderDetail.getOrderable().getShortName());
            }

            for (OrderDetail attribute : orderDetail.getAttributes()) {
                if (!attribute.isClaimed() && attribute.getOrderable().getKitchenLevel() != null && attribute.getOrderable().getKitchenLevel().getId() == level.getId()) {
                    detailsWithLevel.add(attribute.getOrderable().getShortName());
                }
            }
        }

        return detailsWithLevel;
    }

    /**
     * Finds the unclaimed line or attribute whose kitchen level has the smallest position. The
     * strict comparison keeps the first one found on ties. The result is null when every item is
     * claimed or has no level.
     */
    public KitchenLevel getNextLevelToSend() {
        KitchenLevel nextLevelToSend = null;
        for (OrderDetail orderDetail : getDetails()) {
            if (orderDetail.getOrderable().getKitchenLevel() != null && !orderDetail.isClaimed() && (nextLevelToSend == null || nextLevelToSend.getPosition() > orderDetail.getOrderable().getKitchenLevel().getPosition())) {
                nextLevelToSend = orderDetail.getOrderable().getKitchenLevel();
            }

            for (OrderDetail attribute : orderDetail.getAttributes()) {
                if (attribute.getOrderable().getKitchenLevel() != null && !attribute.isClaimed() && (nextLevelToSend == null || nextLevelToSend.getPosition() > attribute.getOrderable().getKitchenLevel().getPosition())) {
                    nextLevelToSend = attribute.getOrderable().getKitchenLevel();
                }
            }
        }

        return nextLevelToSend;
    }

    /**
     * Goes down through attributes recursively. An excluded orderable's own price is skipped, but
     * its attributes are still counted. Each level of nesting is rounded to 2 decimals before it
     * is added to its parent.
     */
    private float getTurnOverTTC(List<OrderDetail> list) {
        float total = 0;

        for (OrderDetail p : list) {
            if (!p.getOrderable().isExcluded()) {
                total += p.getTotalTTC();
            }
            total += getTurnOverTTC(p.getAttributes());
        }
        return (Tools.round(total, 2));
    }

    /**
     * Sums the per-line amounts before any discount, rounded to 2 decimals.
     */
    public float getAmountWithoutDiscount() {
        float totalWithoutDiscount = 0;
        for (OrderDetail detail : getDetails()) {
            totalWithoutDiscount += detail.getAmountWithoutDiscount();
        }

        return Tools.round(totalWithoutDiscount, 2);
    }

    /**
     * Uses the same line sum and rounding as getDynamicTotalTTC. writeInternalJSON shows this
     * value with the currency symbol.
     */
    public float getTotalTTCInPoints() {
        float total = 0;

        for (OrderDetail p : getDetails()) {
            total = total + p.getDynamicTotalTTC(true);
        }

        return Tools.round(total, 2);
    }

    /**
     * Counts the quantity of each line plus its direct attributes, one level deep. For example, 2
     * menus each with 1 attribute line of quantity 2 give 2 + 2 + 2 = 6.
     */
    public int getQuantity() {
        int quantity = 0;

        for (OrderDetail p : getDetails()) {
            quantity += p.getQuantity();
            if (p.getAttributes() != null) {
                for (OrderDetail attribute : p.getAttributes()) {
                    quantity += attribute.getQuantity();
                }
            }
        }

        return quantity;
    }

    public void clear() {
        this.details.clear();
    }

    public void removeDetail(OrderDetail order) {
        this.details.remove(order);
    }

    public List<OrderDetail> getDetails() {
        return this.details;
    }

    /**
     * Each line reports its own line count, which may include its attributes, so this can exceed
     * details.size().
     */
    public int getNLines() {
        int nLines = 0;

        for (OrderDetail p : this.details) {
            nLines += p.getNLines();
        }

        return nLines;
    }

    /**
     * Searches top-level lines only and returns the first with that id, or null.
     */
    public OrderDetail getDetail(long id) {
        for (OrderDetail product : details) {
            if (product.getId() == id) {
                return product;
            }
        }

        return null;
    }

    /**
     * A negative base price is made positive on the orderable itself, and the quantity is negated
     * instead. For example, base -5 with quantity 2 becomes base 5 with quantity -2, so the line
     * total keeps its negative sign.
     */
    public void addDetail(OrderDetail detail) {
        if (detail.getOrderable().getBasePrice() < 0) {
            detail.getOrderable().setBasePrice(-detail.getOrderable().getBasePrice());
            detail.setRQuantity(-detail.getQuantity());
        }
        this.details.add(detail);
    }

    public void setDetails(List<OrderDetail> orderDetails) {
        this.details = orderDetails;
    }

    public void setPayments(PaymentArrayList payments) {
        this.payments = payments;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setService(Service service) {
        this.service = service;
    }

    /**
     * The argument must not be null, since its size is logged before it is stored.
     */
    public void setInfoNotes(List<InfoNote> infoNotes) {
        Debug.d(TAG , "setInfoNotes() is called / size = "+infoNotes.size());
        this.infoNotes = infoNotes;
    }

    public List<InfoNote> getInfoNotes() {
        Debug.d(TAG , "getInfoNotes() is called");

        return this.infoNotes;
    }

    /**
     * Returns the info field with that id, or null.
     */
    public InfoNote hasAttribute(long attributeID) {
        for (InfoNote value : this.infoNotes) {
            if (value.getId() == attributeID) {
                return value;
            }
        }

        return null;
    }

    /**
     * Replaces all values of the first info field with this id by the single given value. An
     * unknown id changes nothing.
     */
    public void setInfoNote(long id, int value) {
        Debug.d(TAG , "setInfoNote id = "+id+" / value = "+value);
        for (InfoNote infoNote : this.infoNotes) {
            if (infoNote.getId() == id) {
                infoNote.getValues().clear();
                infoNote.addValue(String.valueOf(value));
                break;
            }
        }
    }

    public void setInfoNote(long id, String value) {
        Debug.d(TAG , "setInfoNote id = "+id+" / value = "+value);
        for (InfoNote infoNote : this.infoNotes) {
            if (infoNote.getId() == id) {
                infoNote.getValues().clear();
                infoNote.addValue(String.valueOf(value));
                break;
            }
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Turns the note into its reversal in place. Every line reverses itself. Every payment gets a
     * negated quantity and the id ID_UNKNOW, so it no longer carries the original movement id.
     * Numeric average info fields are negated, for example "4" becomes "-4".
     */
    public void reversal() {
        for (OrderDetail orderDetail : this.getDetails()) {
            orderDetail.reverse();
        }
        for (Movement movement : this.payments) {
            movement.setQuantity(-movement.getQuantity());
            movement.setId(ID_UNKNOW);
        }

        for (InfoNote value : this.infoNotes) {
            if (value.isNumeric() && value.isAverage()) {
                try {
                    int averageValue = -Integer.valueOf(value.getFirstValue());
                    value.getValues().clear();
                    value.addValue(String.valueOf(averageValue));
                } catch (Exception ignored) {
                } // Values that are not numbers are left unchanged.
            }
        }
    }

    /**
     * Returns true at the first required field whose first value is blank or only spaces. Fields
     * with a null first value are skipped, so they never make this true.
     */
    public boolean hasNotValidInformations() {
        Debug.d(TAG, "hasValidInformations() is called");
        for (int i = 0; i < this.infoNotes.size(); i++) {
            Debug.d(TAG, "getName : " + this.infoNotes.get(i).getName());
            if (this.infoNotes.get(i).getFirstValue() != null) {
                Debug.d(TAG, "getValue : " + this.infoNotes.get(i).getFirstValue());
                if (this.infoNotes.get(i).getFirstValue().trim().isEmpty() && this.infoNotes.get(i).isRequired()) {
                    Debug.d(TAG, "isRequired");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds the info field whose id matches the merchant's people attribute, or returns null.
     */
    public InfoNote getPeopleInformation(Context context) {
        long peopleAttributeID = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();

        for (InfoNote infoNote : this.infoNotes) {
            if (infoNote.getId() == peopleAttributeID) {
                return infoNote;
            }
        }


        return null;
    }

    /**
     * Same lookup as getPeopleInformation, using the merchant's table attribute id.
     */
    public InfoNote getLocations() {
        long tableAttributeID = MerchantAccount.Companion.getInstance().getID_TableAttribute();

        for (InfoNote infoNote : this.infoNotes) {
            if (infoNote.getId() == tableAttributeID) {
                return infoNote;
            }
        }


        return null;
    }

    /**
     * Returns an empty string when the note has no table field.
     */
    public String getLocationsImplode(boolean showName, boolean showValue, String separator) {
        InfoNote tablesInformations = getLocations();

        if (tablesInformations != null) {
            return tablesInformations.getImplode(showName, showValue, separator);
        }

        return "";
    }

    /**
     * Overwrites every field with the people attribute id, with no early exit. It reports whether
     * at least one field was found.
     */
    public boolean setPeopleInformation(Context context, int nPeople) {
        Debug.d(TAG , "setPeopleInformation() is called = "+nPeople);
        long peopleAttributeID = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();
        boolean found = false;
        for (InfoNote infoNote : this.infoNotes) {
            if (infoNote.getId() == peopleAttributeID) {
                found = true;
                infoNote.getValues().clear();
                Debug.d(TAG , "infoNote.addValue = "+nPeople);
                infoNote.addValue(String.valueOf(nPeople));
            }
        }

        return found;
    }

    /**
     * Result is not rounded. For example, 45.00 split into 3 parts gives 15.0, and a zero total or
     * no parts gives 0.
     */
    public float getAmountPerPart() {
        float grandTotal = getDynamicTotalTTC();

        if (grandTotal != 0 && nParts > 0) {
            grandTotal = grandTotal / nParts;
        } else {
            grandTotal = 0;
        }

        return grandTotal;
    }

    /**
     * Parts take precedence. Without parts, the people field's first value is parsed as a float
     * and must be positive. For example, 60.00 for 4 people gives 15.0. A zero total, a missing or
     * empty field, or a count of 0 or less gives 0. A value that is not a number makes parseFloat
     * throw.
     */
    public float getAmountPerPeople(Context context) {
        float grandTotal = getDynamicTotalTTC();
        float nPeople = 0;

        if (grandTotal != 0) {
            if (getnParts() > 0) {
                nPeople = getnParts();
            } else {
                InfoNote nPeopleInformation = getPeopleInformation(context);
                if (nPeopleInformation != null && nPeopleInformation.getFirstValue() != null && !nPeopleInformation.getFirstValue().isEmpty() && Float.parseFloat(nPeopleInformation.getFirstValue()) > 0) {
                    nPeople = Float.parseFloat(nPeopleInformation.getFirstValue());
                } else {
                    return 0;
                }
            }

            grandTotal = grandTotal / nPeople;
            return grandTotal;
        }

        return 0;
    }

    /**
     * Without parts, the count comes from the people field. If that field is missing the result is
     * an empty string, and if it does not parse the count stays 0. The per-person label, with NAME
     * replaced by the field name, is used whenever that field exists, even when parts are set. For
     * example, with 3 parts the result ends in " (3)".
     */
    public String getTotalName(Context context) {
        int nPeople = getnParts();
        InfoNote nPeopleInformation = getPeopleInformation(context);

        if (getnParts() == 0) {
            if (nPeopleInformation == null ) {
                return "";
            }

            try {
                nPeople = Integer.parseInt(nPeopleInformation.getFirstValue());
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }



        String name = context.getResources().getString(R.string.total_per_part);

        if (nPeopleInformation != null) {
            name = context.getResources().getString(R.string.total_per_person).replace("NAME", nPeopleInformation.getName());
        }

        return name + " (" + nPeople + ")";
    }

    /**
     * Lists each top-level line as its quantity and short name, for example "2 Coffee, 1 Tea".
     * Attributes are not included.
     */
    public String getDynamicDetailResume() {
        ArrayList<String> details = new ArrayList<>();

        for (OrderDetail product : getDetails()) {
            details.add(product.getQuantity() + " " + product.getOrderable().getShortName());
        }

        return Tools.implode(", ", details);
    }

    public String getDetailPayments() {
        ArrayList<String> details = new ArrayList<>();

        for (Movement p : getPayments()) {
            details.add(p.getPaymentMean().getName());
        }

        return Tools.implode(", ", details);
    }

    /**
     * Lighter form holding only the note reference, the lines, the payments and the points total
     * formatted with the merchant currency symbol.
     */
    public JSONObject writeInternalJSON(Context context) throws JSONException {
        JSONObject main = new JSONObject();
        JSONArray details = new JSONArray();
        JSONArray payments = new JSONArray();
        for (OrderDetail p : getDetails()) {
            details.put(p.writeInternalJSON(context));
        }

        for (Movement p : getPayments()) {
            payments.put(p.writeInternalJSON(context));
        }

        main.put("r_note", this.rNote);
        main.put("details", details);
        main.put("payments", payments);
        float total = getTotalTTCInPoints();
        main.put("total_value", Tools.roundDecimals(context, total) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        return main;
    }

    /**
     * Builds the full note payload. A JSONException gives null, but other exceptions are not
     * caught here. For that reason saleMethod, service and invoicingTerms must be set, since they
     * are read without null checks.
     */
    public JSONObject toJSON(Context context) {
        try {
            JSONObject main = new JSONObject();
            if (this.cloudId > 0) {
                main.put("id", this.cloudId);
            }

            if (this.orderId > 0) {
                main.put("id_order", this.orderId);
            }

            main.put("comment", this.comment);
            main.put("date", this.date);
            main.put("n_note", this.nNote);
            main.put("r_note", this.rNote);
            main.put("r_service_note", this.rServiceNote);
            main.put("n_ticket", this.nTicket);
            main.put("r_ticket", this.rTicket);
            main.put("n_invoice", this.nInvoice);
            main.put("r_invoice", this.rInvoice);
            main.put("n_people", this.nPeople);
            main.put("n_table", this.nTable);
            main.put("software_version", this.softwareVersion);
            main.put("type_operation", this.typeOperation);
            main.put("type_document", this.typeDocument);
            main.put("n_lines", getDetails().size());
            main.put("total_ttc", this.totalTTC);
            main.put("total_ht", this.totalHT);
            // "total_ca" is the turnover from getTurnOverTTC, which leaves out excluded
            // orderables. "total_ttc" is the stored total.
            main.put("total_ca", getTurnOverTTC(getDetails()));
            main.put("reverse", (reverse) ? 1 : 0);
            main.put("reversal", reversalInvoiceId);
            main.put("short_signature", getRestitutionSignature(context));
            if (this.operator != null) {
                main.put("operator", this.operator.toJSON(false));
            }

            if (this.client != null) {
                // The note's stored picture is added only when a client is attached. It is looked
                // up by the local note id.
                String encodedImage = MyApplication.getInstance().getDatabase().notePictureHelper.getBase64(this.idNote);
                main.put("picture_base64", encodedImage);
                JSONObject client = (this.client).toJSON();
                if (this.noteClientInformation != null) {
                    client.put("fullname", this.noteClientInformation.getFullName());
                    client.put("address", this.noteClientInformation.getAddress());
                    client.put("postal", this.noteClientInformation.getPostal());
                    client.put("city", this.noteClientInformation.getCity());
                    JSONObject params = new JSONObject();
                    params.put("name", this.noteClientInformation.getCountry());
                    client.put("country", params);
                }

                main.put("client", client);
            }

            main.put("sale_method", this.saleMethod.toJSON());
            main.put("service", this.service.toJSON());
            JSONObject company_identification = new JSONObject();

            JSONObject country = new JSONObject();
            country.put("code", this.codeCountry);
            company_identification.put("id", MyApplication.getPointOfSaleInfos().getId());
            company_identification.put("name", this.society);
            company_identification.put("address", this.address);
            company_identification.put("postal", this.postalCode);
            company_identification.put("city", this.city);
            company_identification.put("country", country);
            // The Gson array is converted through its string form, because the org.json object
            // cannot hold a Gson JsonArray directly.
            company_identification.put("invoicing_terms", new JSONArray(invoicingTerms.toString()));
            main.put("point_of_sale", company_identification);
            JSONArray attributes = new JSONArray();
            if (this.infoNotes != null) {
                for (InfoNote value : this.infoNotes) {
                    attributes.put(value.toJSON());
                }
            }

            main.put("attributes", attributes);
            main.put("state", this.sended);
            JSONArray invoiceTaxes = new JSONArray();
            if (this.taxes != null) {
                for (NoteTaxe taxe : this.taxes) {
                    invoiceTaxes.put(taxe.toJSON());
                }
            }

            main.put("taxes", invoiceTaxes);
            JSONArray details = new JSONArray();
            if (this.details != null) {
                for (OrderDetail p : this.details) {
                    details.put(p.toJSON());
                }
            }

            main.put("details", details);
            JSONArray payments = new JSONArray();
            if (this.payments != null) {
                Iterator paymentIterator = this.payments.iterator();

                while (paymentIterator.hasNext()) {
                    Movement p = (Movement) paymentIterator.next();
                    payments.put(p.toJSON());
                }
            }

            main.put("payments", payments);
            return main;
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            return null;
        }
    }

    public int getnTable() {
        return nTable;
    }

    public void setnTable(int nTable) {
        this.nTable = nTable;
    }

    /**
     * A closed or later document is identified by its invoice reference when it has one, and
     * otherwise by its ticket reference. Before that, the note reference is used.
     */
    public String getIdentification() {
        if (this.level >= CLOSED) {
            return !this.rInvoice.isEmpty() ? this.rInvoice : this.rTicket;
        } else {
            return this.rNote;
        }
    }

    public int getnNote() {
        return nNote;
    }

    public String getrNote() {
        return rNote;
    }

    public int getrServiceNote() {
        return rServiceNote;
    }

    public void setrServiceNote(int rServiceNote) {
        this.rServiceNote = rServiceNote;
    }

    /**
     * Keys are put one by one, and any exception is only logged. A failure returns the object
     * filled up to that point: a null dateExecution gives an empty object, and a null client stops
     * before the lines. The facade value is sent as the point-of-sale id, and payments go out
     * under "charges".
     */
    public JSONObject writeNEWOrderJSON(long facade) {
        JSONObject main = new JSONObject();
        JSONArray details = new JSONArray();
        JSONArray payments = new JSONArray();
        JSONArray attributes = new JSONArray();
        try {
            main.put("date_execution", DateFormatter.format(DateFormatter.DATE, this.dateExecution.getTime()));
            main.put("hour_execution", DateFormatter.format(DateFormatter.HOUR, this.dateExecution.getTime()));
            main.put("date_creation", this.date);
            main.put("sale_method", this.saleMethod.toJSON());
            main.put("total", this.totalTTC);
            if (this.operator != null) {
                main.put("operator", this.operator.toJSON(false));
            }

            JSONObject level = new JSONObject();
            level.put("id", this.level);
            main.put("order_level", level);
            JSONObject company_identification = new JSONObject();
            company_identification.put("id", facade);
            main.put("point_of_sale", company_identification);
            if (this.timeSlot != null) {
                main.put("time_slot", this.timeSlot.toJSON());
            }


            Debug.d(TAG, this.client.toJSON().toString());
            main.put("client", this.client.toJSON());
            if (this.clientShipping != null) {
                JSONObject shipping = clientShipping.toJSON();
                main.put("client_receiver", shipping);
            }


            main.put("comment", this.comment);

            if (this.shippingAddress != null) {
                main.put("destination_address", this.shippingAddress.toJSON());
            }

            Iterator iterator = this.getDetails().iterator();

            while (iterator.hasNext()) {
                OrderDetail p = (OrderDetail) iterator.next();
                details.put(p.toJSON());
            }

            iterator = this.infoNotes.iterator();

            while (iterator.hasNext()) {
                InfoNote value = (InfoNote) iterator.next();
                attributes.put(value.toJSON());
            }

            iterator = this.payments.iterator();

            while (iterator.hasNext()) {
                Movement p = (Movement) iterator.next();
                payments.put(p.toJSON());
            }

            main.put("software_version", this.softwareVersion);
            main.put("type_operation", this.typeOperation);
            main.put("type_document", this.typeDocument);
            main.put("n_lines", getDetails().size());
            main.put("details", details);
            main.put("charges", payments);
            main.put("informations", attributes);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return main;
    }

    /**
     * Returns -1 when there are no payments. When there are payments, it returns the highest payer
     * number above 0, or 0 when no payment has one.
     */
    public int getLastIdPayer() {
        if (this.payments != null && !this.payments.isEmpty()) {
            int nPayer = 0;

            for (Movement movement : this.payments) {
                if (movement.getnPayer() > 0 && nPayer < movement.getnPayer()) {
                    nPayer = movement.getnPayer();
                }
            }

            return nPayer;
        }

        return -1;
    }

    /**
     * Returns {earned, spent}. Lines paid with fidelity points add to spent. Other lines earn
     * points only when they are not free and carry no discount.
     */
    public float[] getTotalPointsArray() {
        float totalPoints = 0f;
        float totalFidelityPoints = 0f;

        for (OrderDetail detail : this.details) {

            if (detail.getUsedFidelityPoints()) {
                totalFidelityPoints += detail.getTotalFidelitesPoints();
            } else if (!detail.isFree() && detail.getDiscount() == 0f) {
                totalPoints += detail.getTotalPoints();
            }
        }

        return new float[]{totalPoints, totalFidelityPoints};
    }

    /**
     * Net points are earned minus spent. Unlike getTotalPointsArray, free and discounted lines
     * also add their points here.
     */
    public float getTotalPoints() {
        float totalPoints = 0f;

        for (OrderDetail detail : this.details) {
            if (detail.getUsedFidelityPoints()) {
                totalPoints -= detail.getTotalFidelitesPoints();
            } else {
                totalPoints += detail.getTotalPoints();
            }
        }

        return totalPoints;
    }

    /**
     * True as soon as any line's orderable has a prestation quantity above 0. Any exception during
     * the scan gives false.
     */
    public boolean hasContreMarque() {
        try {
            for (OrderDetail order : this.getDetails()) {
                if (order.getOrderable().getPrestationQuantity() > 0) {
                    return true;
                }
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * The client balance minus the fidelity points of lines paid with points, rounded to 2
     * decimals. For example, 100 minus 30 gives 70. The result is 0 without the FIDELITY_GESTION
     * option or without a client.
     */
    public float getClientFidelitySold() {
        if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION") && this.getClient() != null) {
            float totalFidelityPoints = this.getClient().getFidelityPoints();

            for (OrderDetail detail : this.details) {

                if (detail.getUsedFidelityPoints()) {
                    totalFidelityPoints -= detail.getFidelityPoints();
                }
            }

            return Tools.round(totalFidelityPoints, 2);
        }
        return 0f;
    }

    /**
     * Finds the smallest fidelity price among lines that are not blocked, have no discount, are
     * either not free or paid with points, and cost more than 0 points. It starts at -99, so any
     * negative result means no such line or the option is off.
     */
    public float getLowPointsProduct() {
        float lowPoints = ID_UNKNOW;
        if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
            for (OrderDetail detail : this.details) {
                if (!detail.getOrderable().isBlocked() && detail.getDiscount() == 0f && (!detail.isFree() || detail.getUsedFidelityPoints()) && detail.getOrderable().getFidelityPoints() > 0f) {
                    if (lowPoints < 0f)
                        lowPoints = detail.getOrderable().getFidelityPoints();
                    else
                        lowPoints = Math.min(lowPoints, detail.getOrderable().getFidelityPoints());
                }
            }
        }
        return lowPoints;
    }

    /**
     * True only with the option on, a client set, at least one eligible line, and a balance that
     * covers the cheapest one. For example, a balance of 70 against a cheapest line of 50 gives
     * true.
     */
    public boolean displayFidelityPopUp() {
        Debug.d(TAG, "displayFidelityPopUp() is called");
        if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION") && this.getClient() != null) {
            float lowPoints = this.getLowPointsProduct();
            Debug.d(TAG, "getLowPointsProduct = " + lowPoints);
            if (lowPoints > 0) {
                float clientFidelitySold = this.getClientFidelitySold();
                Debug.d(TAG, "getClientFidelitySold = " + clientFidelitySold);
                if (clientFidelitySold >= lowPoints) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the sums of the matching payments. Every payment needs a non-null comment for the
     * contains check.
     */
    public float getAmountByCoinAcceptor() {
        float total = 0;

        for (Movement movement : this.payments) {
            // Coin acceptor payments are recognised only by the "solvovex" text in their comment.
            if (movement.getComment().contains("solvovex")) {
                total += movement.getSum();
            }
        }

        return total;
    }

    /**
     * The movement is stamped with the current time, the note's service date and the logged
     * operator. It is not added to payments; the caller must add it.
     */
    public Movement newMovement(PaymentMean paymentMean, int quantity, float sum, String comment) {
        return new Movement(1,
                quantity,
                paymentMean,
                sum,
                Tools.now(), serviceDate,
                comment,
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                null
        );
    }


    /*      *****        *****      *****        *****      *****      *****      PAYER           *****      *****      *****      *****      *****      *****      ****/


    @Expose
    @SerializedName("bi")
    private ArrayList<Payer> listPayer;


    public ArrayList<Payer> getListPayer() {
        return listPayer;
    }

    /**
     * Returns null for a payer number of 0 or less, when no payer list is set, or when no payer
     * has that number.
     */
    public Payer getPayer(int nPayer) {
        if (this.listPayer != null && nPayer > 0) {
            for (Payer payer : this.listPayer) {
                if (payer.getNumberPayer() == nPayer) {
                    return payer;
                }
            }
        }

        return null;
    }

    public void setListPayer(ArrayList<Payer> nPayers) {
        Debug.d(TAG, "setListPayer() is called");
        this.listPayer = nPayers;
    }


}
