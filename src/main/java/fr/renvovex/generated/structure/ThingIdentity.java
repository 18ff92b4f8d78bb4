/*
 * Wraps a single display name and renders it either as one quoted JSON member under
 * identity___display_name or as a labelled line.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;

public class ThingIdentity extends QtStructure {

    @QtMatcher(id = "identity___display_name", index = 0)
	 private String name;


	public ThingIdentity() {
		super();
	}

	public ThingIdentity(String name) {
		super();
        this.name = name;
	}
	
    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return this.name;
    }

    public String toJson(){
		String json = "";
	    	 // The name is placed between quotes as it is, so a null name gives the quoted text
	    	 // "null".
	    	 json+="\"identity___display_name\":\"" + this.name + "\"";
	    return json;
    }

    public String toString(){
        String str = "";
	    	 str+="\n" + " identity___display_name : " + this.name;
	    return str;
    }

}
