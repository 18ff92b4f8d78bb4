/*
 * Holds one sellable item as a flat, serializable record: its identity, rubric, tax grouping, base
 * price, names, kitchen routing, stock, barcode and display settings. Gson maps the @Expose fields
 * under one-letter JSON keys, while Java serialization and clone carry every field. The long
 * constructor sets most fields, and several of them are final, so the rest change only through
 * setters. getProductRef derives an accounting reference from externalID. basePrice passes through
 * the same Tools.round(…, 2) call on every write and every read.
 */
package com.evvador.datas;

import com.evvador.tools.Tools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable needs every non-transient referenced object (tax grouping, kitchen level, barcode)
 * to be serializable as well, or writing the object fails.
 */
public class Orderable implements Cloneable, Serializable {
    public final static String TAG = "Orderable";
    public static int NO_DECIMALS = 0;

    /**
     * Neither constructor sets this field, so it stays 0 until setIdPricePeriod or Gson fills it;
     * category, kitchenLevel, productBarcode and the two prestation fields likewise keep their
     * defaults.
     */
    @Expose @SerializedName("r")
    protected long idPricePeriod;

    @Expose @SerializedName("b")
    private long id;
    @Expose @SerializedName("c")
    private final long rubric;
    @Expose @SerializedName("i")
    private TaxGrouping tvaCode;
    @Expose @SerializedName("j")
    private float basePrice;
    @Expose @SerializedName("f")
    private String name;
    @Expose @SerializedName("g")
    private String shortName;
    @Expose @SerializedName("h")
    private String kitchenSuffix;
    @Expose @SerializedName("d")
    private long category;
    @Expose @SerializedName("p")
    protected float fidelityPoints;
    @Expose @SerializedName("q")
    protected float points;
    @Expose @SerializedName("n")
    private KitchenLevel kitchenLevel;
    @Expose @SerializedName("e")
    private final int decimals;
    @Expose @SerializedName("o")
    protected int type;
    @Expose @SerializedName("a")
    private final int minimumStock;
    private final String externalID;
    @Expose @SerializedName("m")
    private int prestationDisplay;
    @Expose @SerializedName("l")
    private int prestationQuantity;
    @Expose @SerializedName("s")
    private ProductBarcode productBarcode;
    @Expose @SerializedName("k")
    private final boolean excluded;
    @Expose @SerializedName("t")
    private boolean blocked;
    private final boolean freePrice;
    private final boolean optionalSelection;
    private boolean favorite;
    private String description;

    /**
     * Short form for a named item: rubric -99, no tax grouping, price 0, no decimals, minimum
     * stock 0, empty externalID, type 0, and not free-priced, excluded, optional or blocked.
     */
    public Orderable(long id, String name, String shortName) {
        this(id, -99, name, shortName, null, 0, 0, false, false, 0, "", 0, false, false);
    }

    public Orderable(long id, long rubric, String name, String shortName, TaxGrouping tvaCode, float basePrice, int decimals, boolean freePrice, boolean excluded, int minimumStock, String externalID, int type, boolean optionalSelection, boolean blocked) {
        this.id = id;
        this.rubric = rubric;
        this.tvaCode = tvaCode;
        // Rounded on entry, so the stored value matches what setBasePrice would store.
        this.basePrice = Tools.round(basePrice, 2);
        this.name = name;
        this.minimumStock = minimumStock;
        this.externalID = externalID;
        this.shortName = shortName;
        this.blocked = blocked;
        // description and kitchenSuffix start empty rather than null, so readers need no null
        // check; favorite starts false and both point counters start at 0.
        this.description = "";
        this.decimals = decimals;
        this.type = type;
        this.kitchenSuffix = "";
        this.favorite = false;
        this.optionalSelection = optionalSelection;
        this.excluded = excluded;
        this.freePrice = freePrice;
        this.fidelityPoints = 0;
        this.points = 0;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public ProductBarcode getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(ProductBarcode productBarcode) {
        this.productBarcode = productBarcode;
    }

    public boolean isOptionalSelection() {
        return optionalSelection;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdPricePeriod() {
        return idPricePeriod;
    }

    public void setIdPricePeriod(long idPricePeriod) {
        this.idPricePeriod = idPricePeriod;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFidelityPoints(float fidelityPoints) {
        this.fidelityPoints = fidelityPoints;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public float getFidelityPoints() {
        return fidelityPoints;
    }

    public float getPoints() {
        return points;
    }

    public String getKitchenSuffix() {
        return kitchenSuffix;
    }

    public void setKitchenSuffix(String kitchenSuffix) {
        this.kitchenSuffix = kitchenSuffix;
    }

    public KitchenLevel getKitchenLevel() {
        return kitchenLevel;
    }

    public void setKitchenLevel(KitchenLevel kitchenLevel) {
        this.kitchenLevel = kitchenLevel;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    /**
     * Permet de récupérer la référence du produit comptable
     *
     * @return String - référence du composant comptable (car peut être référencé par un produit i-kontrols ou leni)
     */
    public String getProductRef(){
        // A null or empty externalID has no reference and falls through to the null return.
        if(this.externalID != null && !this.externalID.isEmpty()) {
            // Only a split into exactly two parts counts, with a prefix that, once lower-cased, is
            // one of the two recognised sources; a recognised prefix in any case followed by
            // ":A12" gives "A12", while "x:A:12" (three parts) or an unknown prefix gives null.
            String[] comptaArr = this.externalID.split(":");
            if(comptaArr.length == 2 && comptaArr[0].toLowerCase().equals("leni")) {
                return comptaArr[1];
            } else if(comptaArr.length == 2 && comptaArr[0].toLowerCase().equals("i-kontrols")) {
                return comptaArr[1];
            }
        }
        return null;
    }

    /**
     * Compares ids only; this overload runs only when the argument's static type is Orderable, and
     * a null argument throws NullPointerException.
     */
    public boolean equals(Orderable orderable) {
        return orderable.getId() == id;
    }

    public int getMinimumStock() {
        return minimumStock;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPrestationQuantity() {
        return prestationQuantity;
    }

    public void setPrestationQuantity(int prestationQuantity) {
        this.prestationQuantity = prestationQuantity;
    }

    public int getPrestationDisplay() {
        return prestationDisplay;
    }

    public void setPrestationDisplay(int prestationDisplay) {
        this.prestationDisplay = prestationDisplay;
    }

    public int getDecimals() {
        return decimals;
    }

    public boolean isFreePrice() {
        return freePrice;
    }


    public String getShortName() {
        return shortName;
    }

    public String getName(){
        return name;
    }


    public void setId(long id) {
        this.id=id;
    }
    public long getId() {
        return id;
    }

    public long getRubric() {
        return rubric;
    }

    public TaxGrouping getTvaCode() {
        return tvaCode;
    }

    public void setTvaCode(TaxGrouping tvaCode) {
        this.tvaCode = tvaCode;
    }

    /**
     * Rounds again on read, so a value that Gson wrote straight into the field still passes
     * through the same rounding.
     */
    public float getBasePrice() {
        return Tools.round(basePrice,2);
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = Tools.round(basePrice,2);
    }

    /**
     * Shallow copy from Object.clone: primitives and strings are copied, but the copy shares the
     * same TaxGrouping, KitchenLevel and ProductBarcode objects, so changing one of those through
     * either copy shows in both.
     */
    @Override
    public Orderable clone() throws CloneNotSupportedException {
        return (Orderable) super.clone();
    }
}
