/*
 * Holds one stock row (display value, quantities, lock state and total lines) and builds an
 * Android gauge view for it. One constructor takes preformatted text and total lines. The other
 * derives the value and a single total line from a decimal amount and a currency code.
 * getAndroidGauge first feeds qtyGauge into the GaugeLevel. It then builds nested containers
 * through AndroidBuilder, fills them with the colour from getColor, and wraps the result in
 * hatched overlays when lockMode is not NONE.
 */
package fr.renvovex.widgets.model;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.exception.WidgetException;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class StockRow {

    private int qtyStock = 0;
    private int qtyReserved = 0;
    private int qtyPending = 0;
    /**
     * Separate from qtyStock: only this quantity feeds the gauge level and the colour thresholds,
     * and it stays 0 until setQtyGauge is called.
     */
    private int qtyGauge = 0;
    private boolean displayed = true;
    private boolean enabled = true;

    /**
     * Joined by getTotalLine. The numeric constructor stores exactly one entry; the text
     * constructor copies whatever list it is given.
     */
    private final ArrayList<String> totalLineList = new ArrayList<>();
    private final ArrayList<String> tooltipLines = new ArrayList<>();
    /**
     * Filled only by the text constructor; a row built from a numeric value keeps this list empty.
     */
    private final ArrayList<String> mixedCurrencyCodes = new ArrayList<>();

    /**
     * Selects the overlays drawn by getAndroidGauge and the colours used; NONE yields the bare
     * gauge.
     */
    private LockMode lockMode = LockMode.NONE;

    private GaugeLevel level;
    private BigDecimal numericValue = BigDecimal.ZERO;
    private String currencyCode;
    private final String type;
    private final String cashType;
    private String value;

    /**
     * Copies the elements of both lists, so later changes to the caller's lists do not reach this
     * row. A null list makes addAll throw NullPointerException. numericValue stays ZERO and
     * currencyCode stays null on this path.
     */
    public StockRow(String value, int qtyStock, GaugeLevel level, ArrayList<String> totalLines,  String type, String cashType, ArrayList<String> mixedCurrencies) {
        this.value = value;
        this.qtyStock = qtyStock;
        this.level = level;
        this.totalLineList.addAll(totalLines);
        this.mixedCurrencyCodes.addAll(mixedCurrencies);
        this.type = type;
        this.cashType = cashType;
    }

    public StockRow(BigDecimal numericValue, String currencyCode, int qtyStock, GaugeLevel level,  String type, String cashType) {
        this.numericValue = numericValue;
        this.currencyCode = currencyCode;

        // Rounds to two decimals half up for display only, e.g. 12.345 with "EUR" gives "12.35
        // EUR". The stored numericValue keeps full precision, and a null amount throws here.
        this.value = numericValue.setScale(2, RoundingMode.HALF_UP).toString() + " " + currencyCode;
        this.qtyStock = qtyStock;
        this.level = level;
        // The total is not rounded: its scale is the amount's scale plus zero from the int. For
        // example 0.5 × 12 gives "6.0 EUR".
        this.totalLineList.add( numericValue.multiply(new BigDecimal(qtyStock)).toString()+" "+currencyCode );
        this.type = type;
        this.cashType = cashType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getQtyStock() {
        return qtyStock;
    }

    public void setQtyStock(int qtyStock) {
        this.qtyStock = qtyStock;
    }

    /**
     * Returns the outer horizontal container, or a frame layout around it when locked. Reflection
     * and Android failures are logged rather than thrown, so the result may be partly built, or
     * null if the outer container was never created.
     */
    public Object getAndroidGauge(Dimension dimension){

        Object vRoot = null;
        Object frameLayout = null;

        try {
            // Runs before the percentage and colour are read, so both reflect the current
            // qtyGauge. A WidgetException is handled here and the build goes on with the level as
            // it was.
            level.updateCurrentLevel(getQtyGauge());
        } catch (WidgetException e) {
            e.handle();
        }


        try {

            vRoot = AndroidBuilder.layouts.getContainer("CENTER","HORIZONTAL");
            AndroidBuilder.layouts.adjustSize(vRoot, dimension.getWidth() , dimension.getHeight() );

            Object container = AndroidBuilder.layouts.getContainer("CENTER","HORIZONTAL");
            // The inner box is 80% of each side, truncated by the int cast, e.g. 200×50 gives
            // 160×40.
            AndroidBuilder.layouts.adjustSize(container, (int)(dimension.getWidth()*0.8) , (int)(dimension.getHeight()*0.8) );

            // The second argument is the same 80% height as the inner box (40 in the example
            // above); the fill comes from getColor.
            AndroidBuilder.views.setBackgroundWithCorner(container, (int)(dimension.getHeight()*0.8) , getColor() ,"0,0,0,175",1);

            AndroidBuilder.views.addView(vRoot, container );

            Object textView;

            // Negative percentages are shown as "0%", e.g. -5 gives "0%" while 42 gives "42%".
            if (level.getFillingLevelInPct() < 0 )
                textView = AndroidBuilder.widgets.getLabel("0%");
            else
                textView = AndroidBuilder.widgets.getLabel(level.getFillingLevelInPct()+"%");

            // BOTH is the case where getColor swaps the fill, so the label switches to the other
            // RGBA value to stay readable on it.
            if ( getLockMode().equals(LockMode.BOTH) )
                AndroidBuilder.widgets.setTextColor(textView,"255,255,255,255");
            else
                AndroidBuilder.widgets.setTextColor(textView,"0,0,0,255");

            AndroidBuilder.widgets.setTextStyle(textView, 1);
            AndroidBuilder.views.addView(container, textView);

        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException | NoSuchFieldException e) {
            // Logged only; execution continues to the lock wrapping below with whatever vRoot
            // holds.
            Log.error("GAUGE ANDROID REFLECTION EXCEPTION : " + e.getMessage(), e);
        } catch (AndroidException e) {
            e.handle();
        }

        // Every mode other than NONE wraps vRoot in a full-size frame so the hatched images stack
        // on top of the gauge.
        if ( !lockMode.equals(LockMode.NONE) ) {

            frameLayout = AndroidBuilder.layouts.getFrameLayout();

            try {

                AndroidBuilder.layouts.adjustSize(frameLayout, dimension.getWidth(), dimension.getHeight());
                AndroidBuilder.views.addView(frameLayout, vRoot);

                // INPUT adds the BR_TL image, OUTPUT the BL_TR image, and BOTH adds both, layered
                // in that order.
                if (lockMode.equals(LockMode.INPUT) || lockMode.equals(LockMode.BOTH)) {
                    Object hatchedInput = AndroidBuilder.widgets.getImageGradientDrawable(dimension, "BR_TL");
                    AndroidBuilder.views.addView(frameLayout, hatchedInput);
                }

                if (lockMode.equals(LockMode.OUTPUT) || lockMode.equals(LockMode.BOTH)) {
                    Object hatchedOutput = AndroidBuilder.widgets.getImageGradientDrawable(dimension, "BL_TR");
                    AndroidBuilder.views.addView(frameLayout, hatchedOutput);
                }
            } catch (Exception e) {
                // Overlay failures are logged and the frame is still returned, possibly without
                // some layers.
                Log.error(" EXCEPTION ON WRAPPING GAUGE ", e);
            }

            return frameLayout;
        }


        return vRoot;
    }

    /**
     * Picks the gauge fill as an RGBA string. BOTH wins over everything. Otherwise, with fullLevel
     * 100 and emptyLevel 10: qtyGauge 100 gives the full colour, 10 gives the empty colour, and 50
     * keeps the default.
     */
    private String getColor() {

        String color = "136,255,89,255";

        if ( getLockMode().equals(LockMode.BOTH) ) {
            color = "0,0,0,255";
        } else if (this.level.getFullLevel() >0 ){
            // The full check runs first, so a quantity meeting both thresholds gets the full
            // colour.
            if (getQtyGauge() >= this.level.getFullLevel())    color = "226,66,21,255";
            else if (this.level.getEmptyLevel() >= getQtyGauge())         color = "20,196,228,255";
        }

        return color;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BigDecimal getNumericValue() {
        return numericValue;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public GaugeLevel getLevel() {
        return level;
    }

    /**
     * A single entry is returned as is. Several entries are joined with a newline before each one,
     * except entries equal to the first (ignoring case): ["10 EUR","5 USD"] gives "10 EUR\n5 USD",
     * while ["a","A"] gives "aA". An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public String getTotalLine() {
        StringBuilder stringBuilder = new StringBuilder();
        if ( totalLineList.size() > 1  ) {
            for ( String s : totalLineList) {
                if ( !s.equalsIgnoreCase( totalLineList.get(0) ) ) stringBuilder.append("\n");
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        }
        return totalLineList.get(0);
    }

    /**
     * Returns the row's own list, so a caller's edits change what getTotalLine produces.
     */
    public ArrayList<String> getTotalLineList() {
        return totalLineList;
    }

    public ArrayList<String> getTooltipLines() {
        return tooltipLines;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getMixedCurrencyCodes() {
        return mixedCurrencyCodes;
    }

    public int getQtyReserved() {
        return qtyReserved;
    }

    public void setQtyReserved(int qtyReserved) {
        this.qtyReserved = qtyReserved;
    }

    public int getQtyPending() {
        return qtyPending;
    }

    public void setQtyPending(int qtyPending) {
        this.qtyPending = qtyPending;
    }

    public int getQtyGauge() {
        return qtyGauge;
    }

    public void setQtyGauge(int qtyGauge) {
        this.qtyGauge = qtyGauge;
    }

    public String getCashType() {
        return cashType;
    }

    public LockMode getLockMode() {
        return lockMode;
    }

    public void setLockMode(LockMode lockMode) {
        this.lockMode = lockMode;
    }
}
