/*
 * Collects, for one order, the detail rows a given printer should print. handleDetails copies each
 * JSON detail, looks up its product, tags the copy with the product's rubric and a print type, and
 * adds it to the output array when the printer covers that rubric for claims or for information.
 * Type 2 products have their nested details filtered the same way. hasReclam records whether any
 * claim row was added.
 */
package com.evvador.datas;

import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPrepare {

    public static final String TAG = "OrderDetailPrepare";

    @Expose
    private final Order order;

    @Expose
    private final JSONArray details;

    @Expose
    public boolean hasReclam = false;

    public OrderDetailPrepare(Order order){
        this.order = order;
        details = new JSONArray();
    }

    public Order getOrder() {
        return order;
    }

    public JSONArray getDetails() {
        return details;
    }

    /**
     * Each row is deep-copied through its string form, so adding keys never changes the input
     * array. Rows whose product is not found, or whose rubric the printer covers neither way, are
     * dropped; the claim rubric check is tried before the information one.
     */
    public void handleDetails(DevicePrinter printer, JSONArray detailsPrinter, JSONArray details) throws JSONException {
        Debug.d(TAG, "handleDetails() is called");
        Debug.d(TAG, "handleDetails() printer = "+printer.device.name);
        Debug.d(TAG, "d = "+details.toString());
        for(int i=0; i<details.length(); i++){
            JSONObject d = new JSONObject(details.getJSONObject(i).toString());
            long idProduct = d.getLong("id_product");
            Product p = MyApplication.getInstance().getDatabase().productHelper.get(idProduct, false);
            if(p!=null){
                Debug.d(TAG, "product = "+p.getName());
                d.put("id_rubric", p.getRubric());
                if(printer.device.hasRubric(p.getRubric())){
                    Debug.d(TAG, "hasRubric = "+p.getName());
                    // Only ever set to true, including from nested calls, so once any claim row
                    // appears it stays true across later calls.
                    hasReclam = true;
                    d.put("print_type", NoteDetailPrepare.TYPE_RECLAM);
                    // Nested details are filtered into a fresh array that replaces the originals
                    // in the copy; a type 2 row without a details key makes getJSONArray throw a
                    // JSONException to the caller.
                    if(p.getType()==2){
                        JSONArray details1 = new JSONArray();
                        handleDetails(printer, details1, d.getJSONArray("details"));
                        d.put("details", details1);
                    }
                    detailsPrinter.put(d);
                }else if(printer.device.hasRubricInforme(p.getRubric())){
                    d.put("print_type", NoteDetailPrepare.TYPE_INFORMATION);
                    if(p.getType()==2){
                        JSONArray details1 = new JSONArray();
                        handleDetails(printer, details1, d.getJSONArray("details"));
                        d.put("details", details1);
                    }
                    detailsPrinter.put(d);
                }
            }
        }
    }

}
