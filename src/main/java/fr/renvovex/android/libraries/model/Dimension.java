package fr.renvovex.android.libraries.model;

/**
 * Width and height of a widget, in the unit of the layout that uses it.
 */
public class Dimension {

    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // For example, "320x240".
        return width + "x" + height;
    }
}
