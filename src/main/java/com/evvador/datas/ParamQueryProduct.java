/*
 * Collects the filters and paging window for a product query: archive state, rubric, search text,
 * sale method and option type, with -1 or an empty string as the reset values. The window is an
 * [offset, limit] pair that addOffset advances page by page.
 */
package com.evvador.datas;

public class ParamQueryProduct {

     private int REQUEST_LIMIT = 60;
     private int REQUEST_OFFSET = 0;

    /**
     * Index 0 holds the offset and index 1 the page size; getArrayLimit returns this same array,
     * so later changes show through it.
     */
    private int[] arrayLimit = new int[]{REQUEST_OFFSET, REQUEST_LIMIT};

    private long productArchived = -1;
    private long rubric = -1;
    private String search = "";

    private long saleMethod = -1;

    private long typeProductOption = -1;


    public int[] getArrayLimit() {
        return arrayLimit;
    }

    /**
     * With the defaults, [0, 60] becomes [60, 60], then [120, 60].
     */
    public void addOffset()
    {

        // Moves to the next page by the current page size, as set by setLimitRequest.
        arrayLimit[0] += arrayLimit[1];

    }

    public void resetParameterQuery()
    {
        // Replaces the array instead of resetting it, so an array taken earlier from getArrayLimit
        // keeps its old values; resetArrayLimit resets the array in place instead.
        this.arrayLimit = new int[]{REQUEST_OFFSET, REQUEST_LIMIT};
        this.productArchived = -1;
        this.rubric = -1;
        this.search = "";
        this.saleMethod = -1;
        this.typeProductOption = -1;

    }
    public void resetArrayLimit()
    {
        this.arrayLimit[0] = REQUEST_OFFSET;
        this.arrayLimit[1] = REQUEST_LIMIT;
    }
    public void setLimitRequest(int limit)
    {
        this.arrayLimit[1] = limit;
    }

    public long getProductArchived() {
        return productArchived;
    }

    public void setProductArchived(long productArchived) {
        this.productArchived = productArchived;
    }

    public long getRubric() {
        return rubric;
    }

    public void setRubric(long rubric) {
        this.rubric = rubric;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        // Doubles each single quote, so l'eau becomes l''eau; a null argument throws
        // NullPointerException.
        this.search = search.replace("'", "''");
    }

    public long getSaleMethod() {
        return saleMethod;
    }

    public void setSaleMethod(long saleMethod) {
        this.saleMethod = saleMethod;
    }

    public long getTypeProductOption() {
        return typeProductOption;
    }

    public void setTypeProductOption(long typeProductOption) {
        this.typeProductOption = typeProductOption;
    }
}
