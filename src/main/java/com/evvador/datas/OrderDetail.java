/*
 * Models one order line: an orderable with its quantity, fractional quantity multiplier, discount,
 * free state and send state, plus nested sub-lines in attributes that form a tree. The setters for
 * discount, free state and fidelity use push the same value down into every attribute line, and
 * reverse negates quantities through the whole tree. Payable amounts are recomputed on demand from
 * the orderable's base price (getDynamicTotalTTC and related), while the stored unit and total
 * HT/TTC fields and the tax rows are only carried and written out by toJSON and writeJSON. The
 * static helpers find an existing note line a new line can merge into, and build variation names
 * from barcode variations.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail implements Cloneable{

    public static final String TAG = "OrderDetail";

    public static final String NO_COMMENT = "";
    public static final long DEFAULT_ID = -99;

    public static final int NOT_SENDED = 0;
    public static final int SENDED = 1;
    public static final int CLAIMED = 2;
    public static final int PREPARED = 3;

    public static final String ORIGIN_EX = "Ex";
    public static final String ORIGIN_IN = "In";

    /**
     * Send state, one of NOT_SENDED, SENDED, CLAIMED or PREPARED; setQuantity only changes the
     * quantity while this is NOT_SENDED.
     */
    @Expose
    @SerializedName("a")
    private int sended = NOT_SENDED;
    @Expose
    @SerializedName("b")
    private long id;
    @Expose
    @SerializedName("q")
    private String comment;
    @Expose
    @SerializedName("e")
    private int line;
    @Expose
    @SerializedName("i")
    private final int codeDevice;
    /**
     * Free type id from TypeFree; isFree treats any value above the NO_FREE id as free, and a free
     * line prices at zero in the dynamic and undiscounted price getters.
     */
    @Expose
    @SerializedName("p")
    private int free;
    @Expose
    @SerializedName("c")
    private final long log;
    @Expose
    @SerializedName("v")
    private boolean usedFidelityPoints;
    @Expose
    @SerializedName("s")
    private final String date;
    @Expose
    @SerializedName("f")
    private Orderable orderable;
    @Expose
    @SerializedName("h")
    private int quantity;

    @Expose
    @SerializedName("u")
    private String uuid;

    @Expose
    @SerializedName("r")
    private final String origin;
    /**
     * Multiplier applied on top of the integer quantity in every total and points value, e.g.
     * quantity 2 with 0.5 is worth one unit; it starts at 1 and setQuantityDecimal refuses 0.
     */
    @Expose
    @SerializedName("g")
    private float quantityDecimal;
    @Expose
    @SerializedName("k")
    private float unitHT;
    @Expose
    @SerializedName("l")
    private float totalHT;

    @Expose
    @SerializedName("d")
    private long idLine;
    
    //promo
    @Expose
    @SerializedName("j")
    private float discount;
    /**
     * Id of the automatic discount rule behind discount; setManualDiscount resets it to 0, and
     * toJSON only writes it when it is above 0.
     */
    @Expose
    @SerializedName("x")
    private long idDiscount;

    @Expose
    @SerializedName("o")
    private float basePrice;
    @Expose
    @SerializedName("n")
    private float totalTTC;

    @Expose
    @SerializedName("m")
    private float unitTTC;
    /**
     * Sub-lines attached to this line; the cascading setters, the recursive totals, reverse,
     * getNLines and both serializers walk them.
     */
    @Expose
    @SerializedName("w")
    private ArrayList<OrderDetail> attributes;

    /**
     * Unlike the serialized fields above it carries no Expose annotation; toJSON and writeJSON
     * write these rows by hand and both accept a null list.
     */
    private ArrayList<DetailTVACursor> tvas;

    @Expose
    @SerializedName("t")
    private final String codeOperation;

    public OrderDetail parent;

    /**
     * A null or empty uuid is replaced by a fresh random UUID, quantityDecimal starts at 1, idLine
     * at DEFAULT_ID and the operation code is fixed. setManualDiscount runs last because it reads
     * orderable and walks attributes, so both must already be set; with a blocked orderable a
     * positive discount is dropped here.
     */
    public OrderDetail(final long id, final int codeDevice, final long log, int line, String date, final Orderable orderable, final int qte, float manualDiscount, String origin, String uuid) {
        this.id = id;
        this.comment = NO_COMMENT;
        this.line = line;
        this.codeDevice = codeDevice;
        this.free = TypeFree.NO_FREE.getId();
        this.log = log;
        this.date = date;
        this.orderable = orderable;
        this.quantity = qte;
        this.uuid = uuid;
        if(uuid == null || uuid.isEmpty()){
            this.uuid = UUID.randomUUID().toString();
        }
        this.origin = origin;
        this.quantityDecimal = 1;
        this.unitHT = 0;
        this.totalHT = 0;
        this.idLine = OrderDetail.DEFAULT_ID;
        tvas = new ArrayList<>();
        attributes = new ArrayList<>();
        codeOperation = "Vente";
        this.usedFidelityPoints = false;
        setManualDiscount(manualDiscount);
    }

    public OrderDetail(final Orderable orderable, final int qte) {
        this(OrderDetail.DEFAULT_ID, -99, OrderDetail.DEFAULT_ID, 0, Tools.now(), orderable, qte, 0, OrderDetail.NO_COMMENT, "");
    }

    public boolean getUsedFidelityPoints(){
        return usedFidelityPoints;
    }

    /**
     * Switching fidelity use marks the line FREE_OTHER, or back to NO_FREE, clears the discount
     * and repeats this for every attribute. Unlike setFree it does not check the orderable's
     * blocked flag.
     */
    public void setUsedFidelityPoints(boolean usedFidelityPoints){
        this.usedFidelityPoints = usedFidelityPoints;
        free = usedFidelityPoints ? TypeFree.FREE_OTHER.getId() : TypeFree.NO_FREE.getId();
        discount = 0;
        for(OrderDetail detail : attributes){
            detail.setUsedFidelityPoints(usedFidelityPoints);
        }
    }

    /**
     * Counts the lines in details whose uuid equals the given uuid, not this line's own, and
     * returns true when two or more share it.
     */
    public boolean hasSameParticipation(List<OrderDetail> details, String uuid){
        int n = 0;
        for(OrderDetail detail : details){
            if(detail.getUuid().equals(uuid)){
                n ++;
            }
        }
        return n > 1;
    }

    /**
     * Ignores free state and discount: 3 points per unit with quantity 2 and multiplier 0.5 gives
     * 3.
     */
    public float getTotalPoints(){
        return orderable.getPoints() * quantity * quantityDecimal;
    }

    public float getTotalFidelitesPoints(){
        return orderable.getFidelityPoints() * quantity * quantityDecimal;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public long getIdLine() {
        return idLine;
    }

    public void setIdLine(long idLine) {
        this.idLine = idLine;
    }

    public ArrayList<OrderDetail> getAttributes(){
        return attributes;
    }

    public void setAttributes(ArrayList<OrderDetail> attributes){
        this.attributes = attributes;
    }

    public void setTvas(ArrayList<DetailTVACursor> tvas){
        this.tvas = tvas;
    }

    public ArrayList<DetailTVACursor> getTvas(){
        return tvas;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    public int getCodeDevice(){
        return codeDevice;
    }

    public String getCodeOperation(){
        return codeOperation;
    }

    public long getLog(){
        return log;
    }

    public String getOrigin(){
        return origin;
    }

    public String getDate() {
        return date;
    }

    public void setLine(int line){
        this.line = line;
    }

    public int getLine(){
        return line;
    }

    public float getQuantityDecimal() {
        return quantityDecimal;
    }

    /**
     * Zero is silently ignored, so the multiplier can never zero out a line's totals.
     */
    public void setQuantityDecimal(float quantityDecimal) {
        if(quantityDecimal != 0) {
            this.quantityDecimal = quantityDecimal;
        }
    }

    public void setUnitTTC(float unitTTC){
        this.unitTTC = unitTTC;
    }

    public float getUnitTTC() {
        return unitTTC;
    }

    public void setTotalTTC(float totalTTC) {
        this.totalTTC = totalTTC;
    }

    public void setUnitHT(float h) {
        this.unitHT = h;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(float t) {
        this.totalHT = t;
    }

    public String getUuid(){
        return uuid;
    }

    /**
     * Appends the discount percent and any multiplier other than 1; a 10 percent discount with
     * multiplier 0.5 yields the name followed by " (-10.0%) (0.5)", since floats print with a
     * decimal.
     */
    public String getShortName() {
        StringBuilder sb = new StringBuilder();
        sb.append(orderable.getShortName());
        if(discount > 0){
            sb.append(" (-");
            sb.append(discount);
            sb.append("%)");
        }
        if(quantityDecimal != 1){
            sb.append(" (");
            sb.append(quantityDecimal);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Same suffixes as getShortName on the full name, except that the line discount is left out
     * when the note carries its own discount.
     */
    public String getName(NoteTicket noteCursor) {
        StringBuilder sb = new StringBuilder();
        sb.append(orderable.getName());
        if(!noteCursor.hasDiscount() && discount > 0){
            sb.append(" (-");
            sb.append(discount);
            sb.append("%)");
        }
        if(quantityDecimal != 1){
            sb.append(" (");
            sb.append(quantityDecimal);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Builds the display object: the gallery image is read from the database by product id, and
     * the total is the dynamic total including attributes with the merchant's currency symbol, or
     * the localized free label for free lines.
     */
    public JSONObject writeInternalJSON(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", orderable.getName());
        jsonObject.put("image", MyApplication.getInstance().getDatabase().productGalleryHelper.get(orderable.getId()));
        jsonObject.put("quantity", getQuantity());
        String total;
        if (isFree()) {
            total =  context.getString(R.string.free);
        } else {
            total = Tools.roundDecimals(context, getDynamicTotalTTC(true)) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        }
        jsonObject.put("total_value", total);
        return jsonObject;
    }

    /**
     * Serializes the line, its tax rows and, recursively, its attributes. Stored unit and total
     * fields are written as they are, not recomputed; id_kitchen_level and id_discount appear only
     * when present. A JSONException is logged and the partly built object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("id_product", orderable.getId());
            object.put("id_operator", log);
            object.put("state", sended);
            object.put("name", orderable.getName());
            object.put("comment", comment);
            object.put("price", basePrice);
            object.put("discount", discount);
            if(idDiscount > 0) {
                object.put("id_discount", idDiscount);
            }
            object.put("free", free);
            object.put("excluded", orderable.isExcluded() ? 1 : 0);
            object.put("id_tax_grouping", orderable.getTvaCode().getId());
            object.put("rate_1", orderable.getTvaCode().getTva1().getPercent());
            object.put("rate_2", orderable.getTvaCode().getTva2().getPercent());
            object.put("percent_1", orderable.getTvaCode().getPercentTva1());
            object.put("percent_2", orderable.getTvaCode().getPercentTva2());
            object.put("quantity", quantity);
            object.put("quantity_decimal", quantityDecimal);
            object.put("date", date);
            object.put("unit_ht", unitHT);
            object.put("total_ht", totalHT);
            object.put("unit_ttc", unitTTC);
            object.put("total_ttc", totalTTC);
            object.put("uuid", uuid);
            object.put("use_fidelity_points", usedFidelityPoints ? 1 : 0);
            if(orderable.getKitchenLevel() != null) {
                object.put("id_kitchen_level", orderable.getKitchenLevel().getId());
            }
            // Each tax row embeds a Tax built with id -99 from the row's tax number and rate.
            JSONArray tvaArray = new JSONArray();
            if(tvas != null) {
                for (DetailTVACursor d : tvas) {
                    JSONObject object1 = new JSONObject();
                    object1.put("repartition", d.repartition);
                    object1.put("unit_ht", d.htUnit);
                    object1.put("unit_ttc", d.ttcUnit);
                    object1.put("total_ht", d.htTotal);
                    object1.put("total_ttc", d.ttcTotal);
                    object1.put("total_discount", d.discountTotal);
                    object1.put("tax", new Tax(-99L, d.nTva, d.rate).toJSON());
                    tvaArray.put(object1);
                }
            }
            object.put("taxes", tvaArray);

            JSONArray attributesArray = new JSONArray();
            if(attributes != null) {
                for (OrderDetail d : attributes) {
                    attributesArray.put(d.toJSON());
                }
            }
            object.put("details", attributesArray);

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        return object;
    }

    /**
     * Returns true as soon as any direct attribute is that product; deeper levels are not
     * searched.
     */
    public boolean hasParticipation(){
        for(OrderDetail detail : attributes){
            // -5 is the id of the participation product
            if(detail.getOrderable().getId() == -5L){
                return true;
            }
        }
        return false;
    }

    /**
     * Second serialization with row ids, URL-encoded name and comment, the dynamic total including
     * attributes, and the orderable's base price under "points". A missing name is encoded as
     * "Undefined". Any exception is logged and the partial object returned, so keys after the
     * failing step are absent.
     */
    public JSONObject writeJSON() {
        JSONObject object = new JSONObject();
        try {

            JSONArray tvaArray = new JSONArray();
            // A null tvas list is treated as empty.
            for(DetailTVACursor d : tvas != null ? tvas : new ArrayList<DetailTVACursor>()){
                JSONObject o = new JSONObject();
                o.put("id", d.id);
                o.put("id_line", d.idLine);
                o.put("id_note", d.idNote);
                o.put("rate", d.rate);
                o.put("repartition", d.repartition);
                o.put("unit_ht", d.htUnit);
                o.put("unit_ttc", d.ttcUnit);
                o.put("total_ht", d.htTotal);
                o.put("total_ttc", d.ttcTotal);
                o.put("total_discount", d.discountTotal);
                o.put("n_tva", d.nTva);
                tvaArray.put(o);
            }
            object.put("taxes", tvaArray);
            object.put("date", date);
            object.put("product", orderable.getId());
            object.put("id_product", orderable.getId());
            object.put("name", URLEncoder.encode(orderable.getName()!=null?orderable.getName():"Undefined", "UTF8"));
            object.put("comment", URLEncoder.encode(comment, "UTF8"));
            object.put("points", orderable.getBasePrice());
            object.put("totalTTC", getDynamicTotalTTC(true));
            object.put("quantity", quantity);
            object.put("quantity_decimal", quantityDecimal);
            object.put("free", free);

            JSONArray detailsArray = new JSONArray();
            for(OrderDetail subDetail : getAttributes()){
                detailsArray.put(subDetail.writeJSON());
            }
            object.put("details", detailsArray);
            object.put("discount", discount);
            object.put("id_discount", idDiscount);
            object.put("id_log", log);
            object.put("rate_1", orderable.getTvaCode().getTva1().getPercent());
            object.put("rate_2", orderable.getTvaCode().getTva2().getPercent());
            object.put("percent_1", orderable.getTvaCode().getPercentTva1());
            object.put("percent_2", orderable.getTvaCode().getPercentTva2());
            object.put("excluded", orderable.isExcluded() ? 1 : 0);
            object.put("tva_code", orderable.getTvaCode().getId());
            object.put("id_tva_code", orderable.getTvaCode().getId());
            object.put("price", basePrice);
            object.put("unit_ht", unitHT);
            object.put("unit_ttc", unitTTC);
            object.put("total_ht", totalHT);
            object.put("total_ttc", totalTTC);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }  catch (UnsupportedEncodingException e) {
            Debug.e(TAG, "UnsupportedEncodingException", e);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return object;
    }
    
    public void setId(long id){
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public float getDiscount() {
        return discount;
    }
    
    public float getIDDiscount() {
    	return idDiscount;
    }

    public String getComment(){
        return comment;
    }

    /**
     * Any free id above NO_FREE counts, so FREE_OTHER makes the dynamic and undiscounted price
     * getters return 0.
     */
    public Boolean isFree() {
        return (free > TypeFree.NO_FREE.getId());
    }

    public int getQuantity() {
        return quantity;
    }

    public Orderable getOrderable() {
        return orderable;
    }

    /**
     * Base price times quantity and multiplier, rounded to 2 decimals, ignoring discount and
     * attributes: 4.99 x 3 x 1 = 14.97.
     */
    public float getPriceWithoutDiscount(){
        if(isFree()){
            return 0;
        }
        return Tools.round((orderable.getBasePrice() * quantity * quantityDecimal), 2);
    }

    /**
     * Totals the undiscounted price of this line and its attributes. A free line still counts when
     * its free state came from fidelity points, so this gives the value covered by points. Each
     * level is rounded to 2 decimals before its attributes' sum is added.
     */
    public float getFidelityTheoricTotalTTC(){
        if(isFree() && !usedFidelityPoints){
            return 0;
        }

        float d = 0;
        float unitTTC = orderable.getBasePrice();

        for(OrderDetail d1 : getAttributes()) {
            if(d1!=null) {
                d += d1.getFidelityTheoricTotalTTC();
            }
        }

        unitTTC *= quantity;
        unitTTC *= quantityDecimal;
        unitTTC = Tools.round(unitTTC, 2);
        unitTTC += d;
        return unitTTC;
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    /**
     * Recomputes the payable total from the discounted unit price, not from the stored totalTTC.
     * With subDetail true, attribute totals are added after this line's own amount is rounded.
     * Example: base 10.00, discount 15, quantity 3 gives unit 8.50 and 25.50, then currency
     * rounding and a final 2-decimal round.
     */
    public float getDynamicTotalTTC(boolean subDetail){
        if(isFree()){
            return 0;
        }
        float d = 0;
        if(subDetail) {
            for (OrderDetail d1 : getAttributes()) {
                if (d1 != null) {
                    d += d1.getDynamicTotalTTC(true);
                }
            }
        }
        float unitTTC = getDynamicUnitTTC();

        unitTTC *= quantity;
        unitTTC *= quantityDecimal;

        unitTTC = Tools.round(unitTTC, 2);
        unitTTC += d;

        unitTTC = MyApplication.roundForSpecificCurrency(unitTTC);

        unitTTC = Tools.round(unitTTC, 2);
        return unitTTC;
    }

    /**
     * Applies the percent discount to the base price and rounds to 2 decimals, then applies
     * currency rounding and rounds again; base 3.99 with 10 percent gives 3.591, kept as 3.59
     * before currency rounding.
     */
    public float getDynamicUnitTTC(){
        if(isFree()){
            return 0;
        }
        float unitTTC = Tools.round(getOrderable().getBasePrice() * ((100-discount)/100), 2);

        unitTTC = MyApplication.roundForSpecificCurrency(unitTTC);

        unitTTC = Tools.round(unitTTC, 2);
        return unitTTC;
    }

    /**
     * Adds each attribute's base price times its own quantity to this line's base price, then
     * multiplies the sum by this line's quantity and multiplier; the attributes' multipliers and
     * free flags are not used. Example: base 5, one attribute priced 1 with quantity 2, line
     * quantity 2 gives (5 + 2) x 2 = 14.
     */
    public float getAmountWithoutDiscount(){
        if(isFree()){
            return 0;
        }
        float basePrice = orderable.getBasePrice();
        for(OrderDetail d1 : getAttributes()) {
            if (d1 != null) {
                basePrice += (d1.getOrderable().getBasePrice() * d1.getQuantity());
            }
        }
        return Tools.round((basePrice * quantity * quantityDecimal), 2);
    }

    public long getDiscountGroupId() {
        return this.idDiscount;
    }

    /**
     * Sets the discount and its rule id on this line and on every attribute, without the blocked
     * and free checks of setManualDiscount.
     */
    public void setAutomaticDiscount(float discount, long idDiscount){

        this.discount = discount;
        this.idDiscount = idDiscount;

        for(OrderDetail d : getAttributes()){
            if(d != null){
                d.setAutomaticDiscount(discount, idDiscount);
            }
        }
    }

    public void setIdDiscount(long idDiscount){
        this.idDiscount = idDiscount;
    }

    /**
     * Always clears idDiscount first, even when a blocked orderable then refuses the discount. 100
     * percent becomes the FREE_OTHER free state, and setFree zeroes the discount; any other
     * positive value clears the free state, while zero or below leaves it. Attributes are updated
     * here only in the non-100 branch, since setFree already walks them.
     */
    public void setManualDiscount(float discount){
        idDiscount = 0L;
        if(discount > 0 && orderable.isBlocked()){
            return;
        }
        if(discount == 100) {
            setFree(TypeFree.FREE_OTHER.getId());
        } else {
            if (discount > 0)
                setFree(TypeFree.NO_FREE.getId());
            this.discount = discount;
            for (OrderDetail d : attributes) {
                d.setManualDiscount(discount);
            }
        }
    }

    /**
     * Null is ignored so the comment stays non-null, which writeJSON's URL encoding and
     * testCumul's equals rely on.
     */
    public void setComment(String comment){
        if(comment!=null) {
            this.comment = comment;
        }
    }

    /**
     * A blocked orderable refuses any positive free id. Becoming free zeroes the discount; the
     * value is pushed to every attribute, each applying its own blocked check.
     */
    public void setFree(int free) {
        boolean isFree = free > 0;
        if(isFree && orderable.isBlocked()){
            return;
        }
        if(isFree) {
            discount = 0;
        }
        this.free = free;
        for(OrderDetail d : attributes){
            d.setFree(free);
        }
    }

    public int getFree() {
        return free;
    }

    /**
     * The quantity is frozen once the line leaves NOT_SENDED; setRQuantity below writes it
     * regardless of state.
     */
    public void setQuantity(int quantity) {
        if(sended == NOT_SENDED) {
            this.quantity = quantity;
        }
    }

    public void setRQuantity(int v){
        this.quantity = v;
    }

    /**
     * Negates quantities through the whole attribute tree, so every total and points value derived
     * from quantity changes sign.
     */
    public void reverse(){
        quantity = -quantity;
        if(attributes != null){
            for(OrderDetail attribute : attributes){
                attribute.reverse();
            }
        }
    }

    public boolean isClaimed(){
        return sended==CLAIMED;
    }

    public boolean isSended(){
        return sended==SENDED;
    }

    public boolean isNotSended(){
        return sended==NOT_SENDED;
    }

    public void setSended(int sended){
        this.sended = sended;
    }

    public int getSended(){
        return sended;
    }

    public float getFidelityPoints(){
        return orderable.getFidelityPoints() * quantity * quantityDecimal;
    }

    /**
     * For a type 2 orderable, the last attribute in list order that is claimed or sent overrides
     * this line's own state; attributes in neither state leave it unchanged. The result is true
     * when that state is CLAIMED or SENDED.
     */
    public boolean isClaimedSendedWithDetail(){
        int isClaimedSended = sended;
        if(getOrderable().getType()== 2) {
            for (OrderDetail detail : getAttributes()) {
                if (detail.isClaimed()) {
                    isClaimedSended = CLAIMED;
                } else if (detail.isSended()) {
                    isClaimedSended = SENDED;
                }
            }
        }
        return isClaimedSended == CLAIMED || isClaimedSended == SENDED;
    }

    public void setOrderable(Orderable o) {
        this.orderable = o;
    }

    /**
     * super.clone copies fields shallowly, so attributes, tvas and parent stay shared with the
     * copy; only orderable gets its own copy.
     */
    @Override
    public OrderDetail clone() throws CloneNotSupportedException {
        OrderDetail cloned = (OrderDetail) super.clone();
        cloned.setOrderable(this.orderable.clone()); // Clone l'objet référencé
        return cloned;
    }

    /**
     * Returns the index of the first note line a new line can be merged into, or -1. A match needs
     * the same product, base price, discount and comment, and must be unsent, not free, without
     * attributes, with multiplier 1 and owned by the logged operator, with the summed quantity
     * staying within -9999 to 9999. An exception is logged and yields -1 unless a match was
     * already found.
     */
    public static int testCumul(NoteTicket noteCursor , OrderDetail orderDetailCD){
        Debug.d(TAG, "testCumul() is called");
        int found = -1;

        try {
            for (int i = 0; i < noteCursor.getDetails().size(); i++) {
                OrderDetail d = noteCursor.getDetails().get(i);
                if (orderDetailCD.getOrderable().getId() == d.getOrderable().getId()) {
                    // In kitchen level mode 2 the pair is also rejected when only one of them has
                    // a level, or when both have levels with different ids.
                    boolean kitchenLevelValid = true;
                    // with kitchen level mode 2, lines of different kitchen levels are not merged
                    if(noteCursor.getSaleMethod().getKitchenLevel()==2 && (orderDetailCD.getOrderable().getKitchenLevel()!=null || d.getOrderable().getKitchenLevel() !=null) &&
                            (orderDetailCD.getOrderable().getKitchenLevel()==null || d.getOrderable().getKitchenLevel()==null || orderDetailCD.getOrderable().getKitchenLevel().getId() != d.getOrderable().getKitchenLevel().getId())){
                        kitchenLevelValid = false;
                    }

                    if (!d.isFree()
                            && d.getDiscount() == orderDetailCD.getDiscount()
                            && d.getQuantityDecimal() == 1
                            && d.isNotSended()
                            && d.getComment().equals(orderDetailCD.getComment())
                            && orderDetailCD.getOrderable().getBasePrice() == d.getOrderable().getBasePrice()
                            && d.getAttributes().isEmpty()
                            && d.getLog() == MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()
                            && kitchenLevelValid
                            && (orderDetailCD.getQuantity() + d.getQuantity()) <= 9999
                            && (orderDetailCD.getQuantity() + d.getQuantity()) >= -9999) {
                                found = i;
                                Debug.d(TAG, "testCumul() found = " + i);
                                break;
                    }
                }

            }
        }catch (Exception e){
            Debug.e(TAG, e.getMessage());
        }
        if(found==-1){
            Debug.d(TAG, "testCumul() not found");
        }
        return found;
    }

    /**
     * Appends each barcode variation's short name and name to the orderable's names, in variation
     * order. If any variation is missing from the database it returns false before renaming, so
     * the orderable keeps its original names.
     */
    public static boolean handleVariations(OrderDetail noteDetail){
        StringBuilder shortName = new StringBuilder(noteDetail.getOrderable().getShortName());
        StringBuilder name = new StringBuilder(noteDetail.getOrderable().getName());

        for(ProductBarcodeVariation v : noteDetail.getOrderable().getProductBarcode().getVariations()) {
            Orderable variation = MyApplication.getInstance().getDatabase().productCategoryHelper.getVariation(noteDetail.getOrderable(), v.getIdCategory(), v.getIdOption());
            if (variation != null) {
                shortName.append(" ").append(variation.getShortName());
                name.append(" ").append(variation.getName());
            } else {
                return false;
            }
        }

        noteDetail.getOrderable().setShortName(shortName.toString());
        noteDetail.getOrderable().setName(name.toString());
        return true;
    }

    /**
     * Counts this line plus all descendants: a line with two attributes, one of which has one
     * attribute of its own, gives 4.
     */
    public int getNLines() {
        int n = 1;
        for(OrderDetail d : getAttributes()){
            n+=d.getNLines();
        }
        return n;
    }
}
