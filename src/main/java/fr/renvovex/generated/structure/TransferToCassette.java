/*
 * Pairs a TransferToCassetteMode with a CassetteLocation and renders both as bare JSON members or
 * as labelled lines. Both forms list the location first, although the mode has the lower
 * @QtMatcher index and comes first in the constructor.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;
import fr.renvovex.generated.enumeration.CassetteLocation;
import fr.renvovex.generated.enumeration.TransferToCassetteMode;

public class TransferToCassette extends QtStructure {

    @QtMatcher(id = "ie_location", index = 1)
	 private CassetteLocation location;

    @QtMatcher(id = "ie_transfert_mode", index = 0)
	 private TransferToCassetteMode transfert_mode;


	public TransferToCassette() {
		super();
	}

	public TransferToCassette(TransferToCassetteMode transfert_mode, CassetteLocation location) {
		super();
        this.location = location;
        this.transfert_mode = transfert_mode;
	}
	
    public void setLocation(CassetteLocation location){
        this.location=location;
    }
    public void setTransfert_mode(TransferToCassetteMode transfert_mode){
        this.transfert_mode=transfert_mode;
    }

    public CassetteLocation getLocation(){
        return this.location;
    }
    public TransferToCassetteMode getTransfert_mode(){
        return this.transfert_mode;
    }

    /**
     * Both enums are written without quotes through getValue, so both must be set before this
     * call. toString prints the enum constants themselves and turns a null into the text null.
     */
    public String toJson(){
		String json = "";
	    	 json+="\"ie_location\":" + this.location.getValue();
	        json+=",";
            json+="\"ie_transfert_mode\":" + this.transfert_mode.getValue();
	    return json;
    }

    public String toString(){
        String str = "";
	    	 str+="\n" + " ie_location : " + this.location;
            str+="\n" + " ie_transfert_mode : " + this.transfert_mode;
	    return str;
    }

}
