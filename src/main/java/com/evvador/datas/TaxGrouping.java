/*
 * Pairs two taxes with a percentage share each, as parsed from JSON. There the taxes arrive only
 * as ids, built as Tax objects with a null name, and the percentages arrive as strings. toJSON
 * writes only the id, which is the form Rubric.toJSON nests. getSubTitle renders the shares for
 * display, showing a single tax when either share is exactly 100. @Expose fields use single-letter
 * names for Gson.
 */
package com.evvador.datas;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxGrouping implements Serializable {

    @Expose
    @SerializedName("f")
    private String name;

    @Expose
    @SerializedName("a")
    private long id;

    @Expose
    @SerializedName("d")
    private Tax tva1;

    @Expose
    @SerializedName("e")
    private Tax tva2;

    @Expose
    @SerializedName("b")
    private float percentTva1;

    @Expose
    @SerializedName("c")
    private float percentTva2;

    private boolean archived;

    /**
     * Leaves name and both taxes null, so getIdTva1, getIdTva2, equals and isValid throw
     * NullPointerException on such an instance. getSubTitle catches that and returns "".
     */
    public TaxGrouping(long id){
        this(id, null, null, null, 0, 0);
    }

    /**
     * Uses id -99, which fails the positive-id test in Rubric.isValid.
     */
    public TaxGrouping(String name, Tax tva1, Tax tva2, float percentTva1, float percentTva2){
        this(-99L, name, tva1, tva2, percentTva1, percentTva2);
    }

    public TaxGrouping(long id, String name, Tax tva1, Tax tva2, float percentTva1, float percentTva2, boolean archived){
        this.name = name;
        this.id = id;
        this.tva1 = tva1;
        this.tva2 = tva2;
        this.percentTva1 = percentTva1;
        this.percentTva2 = percentTva2;
        this.archived = archived;
    }

    public TaxGrouping(long id, String name, Tax tva1, Tax tva2, float percentTva1, float percentTva2){
        this(id, name, tva1, tva2, percentTva1, percentTva2, false);
    }

    /**
     * The percentages go through Float.valueOf, so non-numeric text throws NumberFormatException
     * rather than JSONException. archived is true only when archive equals 1.
     */
    public TaxGrouping(JSONObject taxGrouping) throws JSONException{
        this(taxGrouping.getLong("id"), taxGrouping.getString("name"),
                new Tax(taxGrouping.getLong("id_tax_1"), null, 0),
                new Tax(taxGrouping.getLong("id_tax_2"), null, 0),
                Float.valueOf(taxGrouping.getString("percent_tax_1")),
                Float.valueOf(taxGrouping.getString("percent_tax_2")),
                taxGrouping.getInt("archive") == 1);
    }

    public JSONObject toJSON(){
        try {
            JSONObject tva = new JSONObject();
            tva.put("id", this.id);

            return tva;
        } catch (JSONException e) {
            return null;
        }
    }

    public Tax getTva1() {
        return tva1;
    }

    public Tax getTva2() {
        return tva2;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getArchived(){
        return this.archived ? 1 : 0;
    }


    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return this.id;
    }

    public long getIdTva1(){
        return tva1.getId();
    }

    public long getIdTva2(){
        return tva2.getId();
    }

    public float getPercentTva1(){
        return this.percentTva1;
    }

    /**
     * Takes an int that widens to float, so a fractional share cannot be set here; the same
     * applies to setPercentTva2.
     */
    public void setPercentTva1(int percentTva1) {
        this.percentTva1 = percentTva1;
    }

    public float getPercentTva2(){
        return this.percentTva2;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and hash lookups still
     * compare by identity. It compares the name, both percentages by exact float equality, and
     * both tax ids; the grouping's own id is not compared.
     */
    public boolean equals(TaxGrouping to){
        return this.name.equals(to.getName()) && this.percentTva1 == to.getPercentTva1() && this.percentTva2 == to.getPercentTva2()
                            && this.getIdTva1() == to.getIdTva1() && this.getIdTva2() == to.getIdTva2();
    }

    public void setPercentTva2(int percentTva2) {
        this.percentTva2 = percentTva2;
    }

    @Override
    public String toString(){
        return this.name;
    }

    /**
     * A share of exactly 100 shows only that tax, e.g. "name:100.0%", since float concatenation
     * prints "100.0"; otherwise both taxes appear on separate lines. If a tax is null, the
     * NullPointerException is caught and an empty string is returned.
     */
    public String getSubTitle(Context context){
        try {
            if (this.percentTva1 == 100) {
                return tva1.getName() + ":" + this.percentTva1 + "%";
            } else if (this.percentTva2 == 100) {
                return tva2.getName() + ":" + this.percentTva2 + "%";
            } else {
                return tva1.getName() + ":" + this.percentTva1 + "% \n " + tva2.getName() + ":" + this.percentTva2 + "%";
            }
        }catch (NullPointerException e){
            return "";
        }
    }

    /**
     * Only checks that the name is non-empty, so a name of spaces passes, unlike the trimmed check
     * in Rubric.isValid.
     */
    public boolean isValid(){
        return !this.name.isEmpty();
    }
}
