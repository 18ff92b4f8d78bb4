package fr.renvovex.widgets.model;

/**
 *
 * Types of columns that can be installed in the StockTableView
 *
 */
public enum StockColumnType {
    /**
     * Kinds of column the stock table can show.
     */
    GAUGE,PRICE,QUANTITY, TOTAL_ROW, OUTPUT, INPUT
}
