/*
 * Groups a transfer-to-cassette description with a list of currency amounts, and tags each field
 * with the key it is known by. The no-argument constructor and the setters let a caller fill the
 * object after it is created. toJson builds key/value text by calling the nested objects' own
 * toJson.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class TransferFromRecyclerToCassetteParameters extends QtStructure {
    /**
     * The id is the same key that toJson writes, and index 0 orders this field before
     * total_to_keep.
     */
    @QtMatcher(id = "iobj_transfer_to_k7", index = 0)
	private TransferToCassette transfer_to_k7;
    @QtMatcher(id = "ihash_total_to_keep", index = 1)
	private java.util.ArrayList<CurrencyAmount> total_to_keep;

	public TransferFromRecyclerToCassetteParameters() { }

	public TransferFromRecyclerToCassetteParameters ( TransferToCassette transfer_to_k7 			, java.util.ArrayList<CurrencyAmount> total_to_keep ) {
		this.transfer_to_k7 = transfer_to_k7;
		this.total_to_keep = total_to_keep;
	}

	public void setTransfer_to_k7(TransferToCassette value) {
		this.transfer_to_k7 = value;
	}

	public void setTotal_to_keep(java.util.ArrayList<CurrencyAmount> value) {
		this.total_to_keep = value;
	}

	public TransferToCassette getTransfer_to_k7() {
		return this.transfer_to_k7;
	}

	public java.util.ArrayList<CurrencyAmount> getTotal_to_keep() {
		return this.total_to_keep;
	}

	public String toJson() {
		// The result is a list of key/value pairs without enclosing braces, so the caller must
		// wrap it; nested values are written as objects built from their own toJson.
		String res = "\"iobj_transfer_to_k7\":" +  (this.transfer_to_k7 == null ? "null" : "{" + this.transfer_to_k7.toJson() + "}")  ;
			// The list becomes a JSON array with each element wrapped in braces: a null element is
			// written as null, an empty list gives [], and two amounts give [{...},{...}].
			res += "," + "\"ihash_total_to_keep\":" +  (this.total_to_keep == null ? "null" : this.total_to_keep.stream()
					.map(a -> a == null ? "null" : "{" + a.toJson() + "}").collect(java.util.stream.Collectors.joining(",", "[", "]")))  ;
		return res;
	}

	@Override
	public String toString() {
		// Each field goes on its own line and is shown through the nested object's or the list's
		// toString.
		String res = "\n" + " iobj_transfer_to_k7 : " +  this.transfer_to_k7  ;
			res += "\n" + " ihash_total_to_keep : " +  this.total_to_keep  ;
		return res;
	}
}
