package fr.renvovex.widgets.model;

/**
 *
 * Types of purpose for which data will have to be put in the StockTableView
 *
 */
public enum StockDataType {
    /**
     * Only READ shows data without opening a gauge for user entry.
     */
    READ, // To display only data in a read only way
    INVENTORY, // To open Gauge and let user put its own data
    INPUT, // To open Gauge and let user put what he will store inside machine
    OUTPUT // To open Gauge and let user put what he will give as instructions
}
