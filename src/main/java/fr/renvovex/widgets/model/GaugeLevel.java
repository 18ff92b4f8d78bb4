/*
 * Models how full a gauge is and turns that into CSS colour strings. Values are set through
 * chained with methods without checks; only updateCurrentLevel checks bounds. The two CSS methods
 * throw until the whole configuration is valid. The colour is red at or above the full level, blue
 * at or below the empty level and green in between, and the gradient places the same colours along
 * the gauge.
 */
package fr.renvovex.widgets.model;

import fr.renvovex.widgets.exception.RenvoVexError;
import fr.renvovex.widgets.exception.WidgetException;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GaugeLevel {
    /**
     * All values start at 0, which fails the validity check, so max capacity, full level and empty
     * level must be set before any CSS method is used.
     */
    private int currentElementCount;
    private int maxCapacity;
    private int fullLevel;
    private int baseLevel;
    private int emptyLevel;

    public GaugeLevel(){
        currentElementCount = 0;
        maxCapacity = 0;
        fullLevel = 0;
        baseLevel = 0;
        emptyLevel = 0;
    }

    public GaugeLevel withMaxCapacity(int capacity){
        maxCapacity = capacity;
        return this;
    }

    public GaugeLevel withFullLevel(int threshold){
        fullLevel = threshold;
        return this;
    }

    public GaugeLevel withBaseLevel(int threshold){
        baseLevel = threshold;
        return this;
    }

    public GaugeLevel withEmptyLevel(int threshold){
        emptyLevel = threshold;
        return this;
    }

    public GaugeLevel withCurrentLevel(int level){
        currentElementCount = level;
        return this;
    }

    /**
     * Accepts 0 up to maxCapacity inclusive; a negative value or one above the max throws and
     * leaves the count unchanged.
     */
    public void updateCurrentLevel( int newCurrentLevel ) throws WidgetException {
        if( newCurrentLevel < 0 ) throw new WidgetException( RenvoVexError.CAPACITY_OUT_OF_BOUND.withExtraMessage( " New level can't be negative " ));
        else if( newCurrentLevel > maxCapacity )
            throw new WidgetException( RenvoVexError.CAPACITY_OUT_OF_BOUND.withExtraMessage( " New level can't overpass the max capacity of the device" ));
        else currentElementCount = newCurrentLevel;
    }

    /**
     * Requires 0 <= count <= max (count < max + 1), max, full and empty above 0, and base at least
     * 0, so a base of 0 is valid.
     */
    private boolean hasValidConfiguration(){
        return currentElementCount < maxCapacity + 1 && currentElementCount >= 0 &&
                maxCapacity > 0 && fullLevel > 0 && baseLevel >= 0 && emptyLevel > 0;
    }

    /**
     * Gets the right color for the filling gauge level. A ratio can be applied to match user needs.
     * The ratio is used as the alpha (opacity) of the returned rgba color.
     * @param ratio a ratio from 0 to 1 default is 1.
     */
    public String getCssLvlColor( float ratio ) throws WidgetException {
        if(!hasValidConfiguration()) {
            throw new WidgetException(RenvoVexError.INVALID_WIDGET_CONFIG.withExtraMessage(" for class : "+GaugeLevel.class.getName()));
        }
        StringBuilder builder = new StringBuilder();
        // Full is tested first, so red wins when thresholds overlap; with full 80 and empty 10, a
        // count of 85 gives red, 10 gives blue and 50 gives green. The float ratio is printed as
        // is, so 1 becomes 1.0.
        if ( currentElementCount >= fullLevel )
            builder.append( "rgba(255, 0, 0, " + ratio + ")" );
        else if ( emptyLevel >= currentElementCount )
            builder.append( "rgba(20, 196, 228, " + ratio + ")" );
        else builder.append( "rgba(118, 183, 55, " + ratio + ")" );
        return builder.toString();
    }

    public String getCssLvlColor() throws WidgetException{
        return this.getCssLvlColor(1);
    }

    public String getCssGradient() throws WidgetException {
        if(!hasValidConfiguration()) {
            throw new WidgetException(RenvoVexError.INVALID_WIDGET_CONFIG.withExtraMessage(" for class : "+GaugeLevel.class.getName()));
        }
        // Percentages are inverted because the gradient runs from red at 0% to blue at 100%; with
        // max 100, full 80 and empty 20 the green band spans 20% to 80%.
        String full = "rgb(118, 183, 55) " + getInvertedPct( fullLevel, maxCapacity ) + "%";
        String empty = "rgb(118, 183, 55) " + getInvertedPct( emptyLevel, maxCapacity ) + "%";
        return "linear-gradient( rgb(255, 0, 0) 0%," + full + "," + empty + ",rgb(20, 196, 228) 100% )";
    }

    public int getCurrentElementCount() {
        return currentElementCount;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    public int getFullLevel() {
        return fullLevel;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public int getEmptyLevel() {
        return emptyLevel;
    }

    public int getFillingLevelInPct(){
        return getPct( currentElementCount, maxCapacity );
    }

    /**
     * Divides to two decimals, half-down, then multiplies by 100 and truncates: 1 of 3 gives 0.33
     * and so 33. A capacity of 0 or less returns 0 instead of dividing.
     */
    private int getPct( int count, int capacity ){
        if( capacity > 0 )
            return new BigDecimal( count ).divide( new BigDecimal( capacity ), 2, RoundingMode.HALF_DOWN ).
                    multiply( new BigDecimal( 100 ) ).intValue();
        else return 0;
    }

    private int getInvertedPct( int count, int capacity ){
        return 100 - getPct( count, capacity );
    }
}
