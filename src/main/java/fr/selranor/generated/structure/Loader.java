/*
 * Holds a name, a list of CashUnitInfo entries and an id string. The constructor follows index
 * order (name, list, id) and keeps the list by reference. toJson writes the list through its
 * toString and the two strings in quotes, with the list first, then the id, then the name.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.ArrayList;

public class Loader extends QtStructure {

	@QtMatcher(id="ilst_cash_unit_infos", index=1)
	private ArrayList<CashUnitInfo> cash_unit_infos;
	@QtMatcher(id="is_loader_id", index=2)
	private String loader_id;
	@QtMatcher(id="is_name", index=0)
	private String name;

	public Loader() {}

	public Loader(String name, ArrayList<CashUnitInfo> cash_unit_infos, String loader_id) {
		this.cash_unit_infos = cash_unit_infos;
		this.loader_id = loader_id;
		this.name = name;
	}

	public void setCash_unit_infos(ArrayList<CashUnitInfo> cash_unit_infos) {
		this.cash_unit_infos = cash_unit_infos;
	}
	public void setLoader_id(String loader_id) {
		this.loader_id = loader_id;
	}
	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CashUnitInfo> getCash_unit_infos() {
		return cash_unit_infos;
	}
	public String getLoader_id() {
		return loader_id;
	}
	public String getName() {
		return name;
	}

	/**
	 * For id L1, name Front and a null list, the result is
	 * "ilst_cash_unit_infos":null,"is_loader_id":"L1","is_name":"Front".
	 */
	public String toJson() {
		String json_ilst_cash_unit_infos = "\"ilst_cash_unit_infos\":" + cash_unit_infos;
		String json_is_loader_id = "\"is_loader_id\":\"" + loader_id + "\"";
		String json_is_name = "\"is_name\":\"" + name + "\"";
		return json_ilst_cash_unit_infos+","+json_is_loader_id+","+json_is_name;
	}

	@Override
	public String toString() {
		String s_cash_unit_infos = "\n ilst_cash_unit_infos : " + cash_unit_infos;
		String s_loader_id = "\n is_loader_id : " + loader_id;
		String s_name = "\n is_name : " + name;
		return s_cash_unit_infos+s_loader_id+s_name;
	}
}
