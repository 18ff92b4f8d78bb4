/*
 * Holds the display settings of one data table entry: text, text colour, typeface style, gravity,
 * font size and background colour. Setters for background and medium font return this so they can
 * be chained after construction.
 */
package ir.dratetec.datatable.model;

import android.graphics.Color;
import android.graphics.Typeface;

import ir.dratetec.datatable.R;
import ir.dratetec.datatable.enums.Gravity;

public class DataTableComplexRow {

    private String value;
    private int color;
    private Gravity gravity;
    private int fontType;
    private int fontSize;
    private int rowBackgroundColor;

    public DataTableComplexRow(String value, int color, int fontType, Gravity gravity) {
        this.value = value;
        this.color = color;
        this.fontType = fontType;
        this.gravity = gravity;
        rowBackgroundColor = Color.TRANSPARENT;
        // Every row starts transparent with the small font size.
        setSmallFontSize();
    }

    public DataTableComplexRow(String value) {
        this(value, Color.BLACK, Typeface.NORMAL, Gravity.LEFT);
    }

    public int getRowBackgroundColor() {
        return rowBackgroundColor;
    }

    public DataTableComplexRow setRowBackgroundColor(int rowBackgroundColor) {
        this.rowBackgroundColor = rowBackgroundColor;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setSmallFontSize() {
        // fontSize stores the R.dimen resource id, not a pixel value, so readers resolve it
        // through Resources; this setter returns void and cannot be chained.
        this.fontSize = R.dimen.datatable_small_text;
    }

    public DataTableComplexRow setMediumFontSize() {
        this.fontSize = R.dimen.datatable_medium_text;
        return this;
    }

    public Gravity getGravity() {
        return gravity;
    }

    public int getFontType() {
        return fontType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
