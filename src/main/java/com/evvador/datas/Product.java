/*
 * Models a catalogue product with its names, rubric, prices per sale method, barcodes, categories,
 * stock and kitchen settings, built either from a JSON object or field by field. It extends
 * BaseObservable, so views bound to getName and getShortName refresh when the matching setters
 * run. Prices are looked up by sale method, and the first price also supplies the product's tax
 * grouping. clone copies the price list deeply but shares every other referenced object.
 */
package com.evvador.datas;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseObservable implements Cloneable {
    public static String TAG = "Product";
    /**
     * STANDARD_PRODUCT through GIFT_CARD_PRODUCT are the kinds listed in the getType
     * documentation.
     */
    public static final int STANDARD_PRODUCT = 0;
    public static final int OPTIONS_PRODUCT = 1;
    public static final int FORMULA_PRODUCT = 2;
    public static final int GIFT_CARD_PRODUCT = 3;
    public static final int PRODUCT_SYSTEM_SHIPPING = -2;
    public static final int PRODUCT_SYSTEM_DELIVERY = -3;
    public static final int PRODUCT_SYSTEM_PROCESSING_FEE = -4;
    public static final int PRODUCT_SYSTEM_PARTICIPATION = -5;

    public static final int PRESTATION_DISPLAY_SQUARE = 1;
    public static final int PRESTATION_DISPLAY_ROW = 2;


    protected long id;
    protected String name;
    protected String shortName;
    protected String orderName;
    protected long rubric;
    protected long accountId;
    protected ArrayList<Price> prices;
    private  boolean blocked = false;
    protected String image;
    protected String kitchenSuffix;
    protected String urlPath;
    protected String externalID;
    protected int type;
    protected boolean archived;
    protected int minimumStock;
    private boolean optionalSelection;
    protected int prestationQuantity;
    protected int prestationDisplay;
    protected ArrayList<ProductBarcode> barcodeVariations;

    protected boolean favorite;
    protected boolean freePrice;

    protected ArrayList<Category>categories;
    protected float fidelityPoints;
    protected float points;
    protected long category;
    /**
     * id_kitchen_level and expiration are set only by the JSON constructor or their setters; the
     * other constructor leaves them at 0, and neither constructor sets category.
     */
    protected long id_kitchen_level;
    protected int expiration;


    /**
     * Starts the account id at 0, the image and kitchen suffix empty, the URL path null, the
     * categories as an empty list and both point counters at 0; the price and barcode lists are
     * kept as passed, not copied.
     */
    public Product(long id, String name, String shortName, String orderName, long rubric, ArrayList<Price> prices, boolean archived, boolean favorite, boolean freePrice, ArrayList<ProductBarcode> barcodeVariations, int prestationQuantity, int prestationDisplay, int minimumStock, String externalID, int type, boolean optionalSelection, boolean blocked){
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.orderName = orderName;
        this.rubric = rubric;
        this.accountId = 0;
        this.prices = prices;
        this.blocked = blocked;
        this.image = "";
        this.kitchenSuffix = "";
        this.urlPath = null;
        this.externalID = externalID;
        this.type = type;
        this.archived = archived;
        this.minimumStock = minimumStock;
        this.optionalSelection = optionalSelection;
        this.prestationQuantity = prestationQuantity;
        this.prestationDisplay = prestationDisplay;
        this.barcodeVariations = barcodeVariations;
        this.favorite = favorite;
        this.freePrice = freePrice;
        this.categories = new ArrayList<>();
        fidelityPoints = 0;
        points = 0;
    }
    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }
    public void setOptionalSelection(boolean optionalSelection) {
        this.optionalSelection = optionalSelection;
    }

    public boolean isOptionalSelection() {
        return optionalSelection;
    }

    public boolean isBlocked() {
        return blocked;
    }
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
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

    public void setCategory(long category) {
        this.category = category;
    }

    public long getCategory() {
        return this.category;
    }

    /**
     * Reads the rubric id from a nested rubric object and treats each flag as true only when it
     * equals 1. It starts with empty price and barcode lists and with favorite false. A missing
     * key throws JSONException.
     */
    public Product(JSONObject jsonProduct) throws JSONException {
        this(
            jsonProduct.getLong("id"),
            jsonProduct.getString("name"),
            jsonProduct.getString("short_name"),
            jsonProduct.getString("order_name"),
            jsonProduct.getJSONObject("rubric").getLong("id"),
            new ArrayList<>(),
            jsonProduct.getInt("archive") == 1,
            false,
            jsonProduct.getInt("free_price") == 1,
            new ArrayList<>(),
            jsonProduct.getInt("prestation_quantity"),
            jsonProduct.getInt("prestation_display"),
            jsonProduct.getInt("minimum_stock"),
            jsonProduct.getString("external_id"),
            jsonProduct.getInt("product_type"),
            jsonProduct.getInt("optional_selection") == 1,
            jsonProduct.getInt("blocked") == 1

        );
        // These keys are read after the main constructor, which set the account id and both point
        // counters to 0; points and fidelity_points arrive as strings and stay 0 when null, while
        // "2.5" sets 2.5.
        this.accountId = jsonProduct.getInt("account_id");
        this.id_kitchen_level = jsonProduct.getLong("id_kitchen_level");
        this.kitchenSuffix = jsonProduct.getString("kitchen_suffix");
        this.expiration = jsonProduct.getInt("expiration");
        if(!jsonProduct.isNull("points")) this.points = Float.parseFloat(jsonProduct.getString("points"));
        if(!jsonProduct.isNull("fidelity_points")) this.fidelityPoints = Float.parseFloat(jsonProduct.getString("fidelity_points"));
        
    }
    public String getKitchenSuffix() {
        return kitchenSuffix;
    }

    public void setKitchenSuffix(String kitchenSuffix) {
        this.kitchenSuffix = kitchenSuffix;
    }
    public void setId_kitchen_level(long id_kitchen_level) {
        this.id_kitchen_level = id_kitchen_level;
    }

    public long getId_kitchen_level() {
        return id_kitchen_level;
    }

    /**
     * Permet de récupérer le type du produit
     *
     * @return int - type du produit : STANDARD / OPTIONS / FORMULE / CARTE CADEAU
     */
    public int getType() {
        return this.type;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setMinimumStock(int minimumStock) {
        this.minimumStock = minimumStock;
    }

    public int getMinimumStock() {
        return minimumStock;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setAccountId(long accountId){
        this.accountId = accountId;
    }
    public long getAccountId(){
        return this.accountId;
    }

    public int getPrestationQuantity() {
        return prestationQuantity;
    }


    public int getPrestationDisplay() {
        return prestationDisplay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRubric(long rubric) {
        this.rubric = rubric;
    }

    public long getRubric() {
        return rubric;
    }

    /**
     * Only name and shortName notify observers; the other setters change values without refreshing
     * bound views.
     */
    public void setName(String name) {
        this.name = name;
        // data binding id of the "name" property
        notifyPropertyChanged(40);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
        // data binding id of the "shortName" property
        notifyPropertyChanged(54);
    }

    @Bindable
    public String getShortName() {
        return shortName;
    }

    public boolean isFreePrice() {
        return freePrice;
    }

    public void setFreePrice(boolean freePrice){
        this.freePrice = freePrice;
    }

    public void setBarcodes(ArrayList<ProductBarcode> barcodeVariations){
        this.barcodeVariations = barcodeVariations;
    }

    /**
     * Creates an empty list on first read when none is set, so callers always get a list they can
     * add to, even after setBarcodes(null).
     */
    public ArrayList<ProductBarcode> getBarcodeVariations(){
        if(this.barcodeVariations == null){
            this.barcodeVariations = new ArrayList<>();
        }
        return this.barcodeVariations;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String imagePath) {
        // A null path is ignored, so the image keeps its previous value, which starts as an empty
        // string.
        if (imagePath != null)
            this.image = imagePath;
    }
    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public boolean isArchived() {
        return this.archived;
    }
    /**
     * Integer form of archived: 1 when archived, otherwise 0.
     */
    public int getArchived(){
        return this.archived?1:0;
    }
    public void setArchived(boolean archived){
        this.archived = archived;
    }

    public ArrayList<Price> getPrices() {
        return this.prices;
    }

    /**
     * Scans in list order and returns the first price whose sale method matches, or null when none
     * matches or the list is null; with prices for methods 1 and 2, saleMethod 2 gives the second.
     */
    public Price getPriceForSm(long saleMethod) {
        if(this.prices != null) {
            for (Price price : this.prices) {
                if (price.saleMethod == saleMethod) {
                    return price;
                }
            }
        }
        return null;
    }

    public void setPrices(ArrayList<Price> prices){
        this.prices = prices;
    }
    public TaxGrouping getTvaCode(){
        // Takes the tax grouping of the first price only and gives null for an empty list; the
        // prices list must be non-null.
        return getPrices().isEmpty() ? null : getPrices().get(0).getTvaCode();
    }

    /**
     * Returns the short name, so any display that relies on toString shows it, or null when
     * shortName is null.
     */
    @Override
    public String toString() {
        return shortName;
    }

    /**
     * Clones each Price into a new list, so price edits on the copy leave the original alone; the
     * Price clones still share their TaxGrouping, and categories, barcodes and other references
     * stay shared. The prices list must be non-null, or the loop throws NullPointerException.
     */
    @Override
    public Product clone() throws CloneNotSupportedException {
        Product cloneProduct = (Product) super.clone();
        ArrayList<Price> cloneListPrice = new ArrayList<>();
        for(Price p: this.prices) {
            cloneListPrice.add(p.clone());
        }
        cloneProduct.setPrices(cloneListPrice);
        return cloneProduct;
    }
}
