/*
 * Describes one stock-table column. Its name, index and StockColumnType are fixed at construction,
 * and its visibility flag starts true and is changed through the chainable withVisibility.
 */
package fr.renvovex.widgets.model;

public class StockColumn {
    private final String name;
    private final int index;
    private final StockColumnType type;
    private boolean visible = true;

    public StockColumn(String name, int index, StockColumnType type){
        this.name = name;
        this.index = index;
        this.type = type;
    }

    public StockColumn withVisibility(boolean visibility){
        this.visible = visibility;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public StockColumnType getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
}
