/*
 * Holds four int colour channels, rendered as comma-joined "key":value pairs by toJson or as
 * newline-led lines by toString. Each QtMatcher index equals the field's position in the
 * constructor, red first and alpha last.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class RGBColor extends QtStructure {

    @QtMatcher(id = "ii_alpha", index = 3)
    private int alpha;
    @QtMatcher(id = "ii_green", index = 1)
    private int green;
    @QtMatcher(id = "ii_red", index = 0)
    private int red;
    @QtMatcher(id = "ii_blue", index = 2)
    private int blue;

    /**
     * The no-argument constructor leaves every channel at 0 until its setter is called.
     */
    public RGBColor() { }

    /**
     * No range check is made, so any int, such as 300 or -1, is stored and written as is.
     */
    public RGBColor(int red, int green, int blue, int alpha) {
        this.alpha = alpha;
        this.green = green;
        this.red = red;
        this.blue = blue;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    public void setGreen(int green) {
        this.green = green;
    }
    public void setRed(int red) {
        this.red = red;
    }
    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }
    public int getGreen() {
        return green;
    }
    public int getRed() {
        return red;
    }
    public int getBlue() {
        return blue;
    }

    public String toJson() {
        String alpha = "\"ii_alpha\":" + this.alpha;
        String green = "\"ii_green\":" + this.green;
        String red = "\"ii_red\":" + this.red;
        String blue = "\"ii_blue\":" + this.blue;

        // Output follows field declaration order, not constructor order: RGBColor(255, 0, 0, 128)
        // gives "ii_alpha":128,"ii_green":0,"ii_red":255,"ii_blue":0.
        return (alpha + "," + green + ","
                + red + ","
                + blue);
    }

    @Override
    public String toString() {
        String alpha = "\n ii_alpha : " + this.alpha;
        String green = "\n ii_green : " + this.green;
        String red = "\n ii_red : " + this.red;
        String blue = "\n ii_blue : " + this.blue;

        return (alpha
                + green
                + red
                + blue);
    }
}
