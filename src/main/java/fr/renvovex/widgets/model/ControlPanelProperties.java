/*
 * Holds the settings of a control panel as a fluent builder, where each with method stores one
 * value and returns this for later reading through getters. Expanded sizes are kept per
 * Orientation in a map, and getOpenedWidth and getOpenedHeight look up the entry for the current
 * orientation. Setting any expanded dimension also turns on custom sizing.
 */
package fr.renvovex.widgets.model;

import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.widgets.library.MessageManager;

import java.util.HashMap;

/**
 * The purpose of the builder is to prepare all properties for a Control Panel
 *
 */
public class ControlPanelProperties {

    private int autoCloseDelay;
    private Orientation orientation;
    private int compactSideLength;
    private int openedWidth;
    private int openedHeight;
    private float opacity;
    private boolean customSizing;
    /**
     * Starts with VERTICAL 160x190 and HORIZONTAL 190x160 but no AUTO entry, so under the default
     * AUTO orientation the opened width and height read 0 until an AUTO entry is added, for
     * example by the two-int setter.
     */
    private final HashMap<Orientation, Dimension> expandedDimensions;
    private OpeningMode openingMode;

    public ControlPanelProperties(){
        autoCloseDelay = 0;
        orientation = Orientation.AUTO;
        compactSideLength = 60;
        openedWidth = 160;
        openedHeight = 190;
        opacity = 1;
        customSizing = false;
        expandedDimensions = new HashMap<>();
        expandedDimensions.put(Orientation.VERTICAL, new Dimension(160, 190));
        expandedDimensions.put(Orientation.HORIZONTAL, new Dimension(190, 160));
        openingMode = OpeningMode.COMPACT;
    }

    public ControlPanelProperties withAutoCloseDelay(int delay){
        autoCloseDelay = delay;
        return this;
    }

    public ControlPanelProperties withOrientation(Orientation orientation){
        this.orientation = orientation;
        return this;
    }

    public ControlPanelProperties withCompactSideLength(int sideLength){
        this.compactSideLength = sideLength;
        return this;
    }

    /**
     * @deprecated use {@link #withDimensionWhenExpanded(Dimension, Orientation)} instead
     */
    @Deprecated
    public ControlPanelProperties withDimensionWhenExpanded(int width, int height){
        openedWidth = width;
        openedHeight = height;
        Dimension dimension = new Dimension(width, height);
        // One shared size is written under all three orientations, replacing both per-orientation
        // defaults.
        expandedDimensions.put(Orientation.AUTO, dimension);
        expandedDimensions.put(Orientation.VERTICAL, dimension);
        expandedDimensions.put(Orientation.HORIZONTAL, dimension);
        setCustomSizing(true);
        return this;
    }

    public ControlPanelProperties withDimensionWhenExpanded(Dimension dimension, Orientation orientation){
        this.expandedDimensions.put(orientation, dimension);
        setCustomSizing(true);
        return this;
    }

    public ControlPanelProperties withOpacity(float opacity){
        // Both bounds are inclusive, so 0 and 1 pass; values such as -0.1 or 1.5 throw before
        // anything is stored.
        if(opacity < 0f || opacity > 1f){
            throw new IllegalArgumentException("The scale is 0.0 to 1.0 (0% to 100% default 100%)");
        }
        this.opacity = opacity;
        return this;
    }

    public ControlPanelProperties withOpeningMode(OpeningMode openingMode){
        this.openingMode = openingMode;
        return this;
    }

    public ControlPanelProperties withMessageSaved(int nbOfMessages){
        // Not kept in this object: the count goes straight to the shared MessageManager instance
        // and applies as soon as this is called.
        MessageManager.getInstance().setNbMessageSaved(nbOfMessages);
        return this;
    }

    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getCompactSideLength() {
        return compactSideLength;
    }

    public int getOpenedWidth() {
        // Read from the expanded-dimension map for the current orientation.
        return getDimension(orientation).getWidth();
    }

    public int getOpenedHeight() {
        return getDimension(orientation).getHeight();
    }

    /**
     * Linear scan over the keys; an orientation with no entry, or null, yields a new 0x0 Dimension
     * instead of null.
     */
    private Dimension getDimension(Orientation orientation){
        for(Orientation o : expandedDimensions.keySet()){
            if(o.equals(orientation)){
                return expandedDimensions.get(o);
            }
        }
        return new Dimension(0, 0);
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean hasCustomSizing() {
        return customSizing;
    }

    private void setCustomSizing(boolean customSize){
        customSizing = customSize;
    }

    public OpeningMode getOpeningMode() {
        return openingMode;
    }

    public enum OpeningMode{
        COMPACT, EXPANDED
    }
}
