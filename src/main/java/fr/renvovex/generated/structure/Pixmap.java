/*
 * Carries one string of base64-encoded PNG data and renders it as a single JSON member or as a
 * labelled line.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;

public class Pixmap extends QtStructure {

    @QtMatcher(id = "is_base64_png_data", index = 0)
	 private String base64_png_data;


	public Pixmap() {
		super();
	}

	public Pixmap(String base64_png_data) {
		super();
        this.base64_png_data = base64_png_data;
	}
	
    public void setBase64_png_data(String base64_png_data){
        this.base64_png_data=base64_png_data;
    }

    public String getBase64_png_data(){
        return this.base64_png_data;
    }

    public String toJson(){
		String json = "";
	    	 // The data is placed between quotes as it is, so a null field comes out as the quoted
	    	 // text "null".
	    	 json+="\"is_base64_png_data\":\"" + this.base64_png_data + "\"";
	    return json;
    }

    public String toString(){
        String str = "";
	    	 str+="\n" + " is_base64_png_data : " + this.base64_png_data;
	    return str;
    }

}
