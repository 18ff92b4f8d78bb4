/*
 * Pairs a cassette location with a transfer mode, both enumeration values, for use as the nested
 * object in TransferFromRecyclerToCassetteParameters. toJson writes each value as the raw result
 * of its getValue.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.enumeration.TransferToCassetteMode;

public class TransferToCassette extends QtStructure {
    @QtMatcher(id = "ie_location", index = 1)
	private CassetteLocation location;
    /**
     * Mode has index 0 and location has index 1, which matches the constructor's argument order
     * even though the fields and toJson put location first.
     */
    @QtMatcher(id = "ie_transfert_mode", index = 0)
	private TransferToCassetteMode transfert_mode;

	public TransferToCassette() { }

	public TransferToCassette ( TransferToCassetteMode transfert_mode 			, CassetteLocation location ) {
		this.location = location;
		this.transfert_mode = transfert_mode;
	}

	public void setLocation(CassetteLocation value) {
		this.location = value;
	}

	public void setTransfert_mode(TransferToCassetteMode value) {
		this.transfert_mode = value;
	}

	public CassetteLocation getLocation() {
		return this.location;
	}

	public TransferToCassetteMode getTransfert_mode() {
		return this.transfert_mode;
	}

	public String toJson() {
		// Both fields must be set before this runs, because getValue is called on each directly;
		// the values are added without quotes.
		String res = "\"ie_location\":" +  this.location.getValue() ;
			res += "," + "\"ie_transfert_mode\":" +  this.transfert_mode.getValue() ;
		return res;
	}

	@Override
	public String toString() {
		String res = "\n" + " ie_location : " +  this.location  ;
			res += "\n" + " ie_transfert_mode : " +  this.transfert_mode  ;
		return res;
	}
}
