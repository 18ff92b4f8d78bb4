package com.evvador.datas.stock;

import java.util.ArrayList;

/**
 * A saved stock entry model: a name, its date and the product lines it fills in.
 */
public class StockModel {

    private final long id;
    private final String name;
    private final String date;
    /**
     * Starts empty, and getDetails returns this same list, so callers add the lines through it.
     */
    private final ArrayList<StockDetail> details = new ArrayList<>();

    public StockModel(long id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<StockDetail> getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return name;
    }
}
