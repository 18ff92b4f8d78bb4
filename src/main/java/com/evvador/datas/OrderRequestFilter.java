package com.evvador.datas;

/**
 * The filters of an online-order request: a date and hour range, and comma lists of order levels
 * and sale methods (empty for no filter).
 */
public class OrderRequestFilter {

    /**
     * Every filter starts as an empty string, which means no filter, so a fresh object asks for
     * everything.
     */
    private String fromDate = "";
    private String toDate = "";
    private String fromHour = "";
    private String toHour = "";
    /**
     * Levels and sale methods are comma-separated values in one string, such as "1,3". The getters
     * and setters keep the doubled "get" of the field names.
     */
    private String getOrderLevels = "";
    private String getSaleMethods = "";

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getFromHour() {
        return fromHour;
    }

    public void setFromHour(String fromHour) {
        this.fromHour = fromHour;
    }

    public String getToHour() {
        return toHour;
    }

    public void setToHour(String toHour) {
        this.toHour = toHour;
    }

    public String getGetOrderLevels() {
        return getOrderLevels;
    }

    public void setGetOrderLevels(String getOrderLevels) {
        this.getOrderLevels = getOrderLevels;
    }

    public String getGetSaleMethods() {
        return getSaleMethods;
    }

    public void setGetSaleMethods(String getSaleMethods) {
        this.getSaleMethods = getSaleMethods;
    }
}
