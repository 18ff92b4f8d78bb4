/*
 * Holds red, green, blue and alpha as plain ints, with setters, getters, a bare JSON form and a
 * labelled text form. Nothing limits the values to a range, so whatever int is stored is written
 * out as it is.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;

public class RGBColor extends QtStructure {

    @QtMatcher(id = "ii_alpha", index = 3)
	 private int alpha;

    @QtMatcher(id = "ii_green", index = 1)
	 private int green;

    @QtMatcher(id = "ii_red", index = 0)
	 private int red;

    @QtMatcher(id = "ii_blue", index = 2)
	 private int blue;


	public RGBColor() {
		super();
	}

	public RGBColor(int red, int green, int blue, int alpha) {
		super();
        this.alpha = alpha;
        this.green = green;
        this.red = red;
        this.blue = blue;
	}
	
    public void setAlpha(int alpha){
        this.alpha=alpha;
    }
    public void setGreen(int green){
        this.green=green;
    }
    public void setRed(int red){
        this.red=red;
    }
    public void setBlue(int blue){
        this.blue=blue;
    }

    public int getAlpha(){
        return this.alpha;
    }
    public int getGreen(){
        return this.green;
    }
    public int getRed(){
        return this.red;
    }
    public int getBlue(){
        return this.blue;
    }

    /**
     * Gives bare members without braces; for example red 255, green 0, blue 0 and alpha 128 yield
     * "ii_alpha":128,"ii_green":0,"ii_red":255,"ii_blue":0.
     */
    public String toJson(){
		String json = "";
	    	 json+="\"ii_alpha\":" + this.alpha;
	        json+=",";
            json+="\"ii_green\":" + this.green;
	        json+=",";
            json+="\"ii_red\":" + this.red;
	        json+=",";
            json+="\"ii_blue\":" + this.blue;
	    return json;
    }

    public String toString(){
        String str = "";
	    	 str+="\n" + " ii_alpha : " + this.alpha;
            str+="\n" + " ii_green : " + this.green;
            str+="\n" + " ii_red : " + this.red;
            str+="\n" + " ii_blue : " + this.blue;
	    return str;
    }

}
