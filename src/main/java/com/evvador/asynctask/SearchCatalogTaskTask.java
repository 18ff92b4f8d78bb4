/*
 * Looks up a barcode in a remote product catalog and passes the found product to the edit screen.
 * The background step first calls "/products_catalog" to obtain a key, then, if the key is not
 * empty, calls "/barcodes/<barcode>" with it. The post step builds a Product from the response's
 * "product" object and calls fillCatalog with it, or with null when nothing was found or parsing
 * failed.
 */
package com.evvador.asynctask;

import com.evvador.activities.datas.EditProductActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONObject;

public class SearchCatalogTaskTask {

    public static final String TAG = "SearchCatalogTaskTask";

    private final WeakReference<EditProductActivity> ctx;
    private final String barcode;

    /**
     * Set by the background step and read by the post step; the post step replaces it with the
     * nested "product" object.
     */
    private JSONObject getProduct;
    private Product product = null;

    public SearchCatalogTaskTask(EditProductActivity ctx, String barcode) {
        this.ctx = new WeakReference<>(ctx);
        this.barcode = barcode;
    }

    public void execute() {
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
    }

    protected JSONObject doInBackground() {

        try {
            JSONObject nvps = new MyHttpConnection(ctx.get()).apiFulleApps(ctx.get(), "GET", "/products_catalog", new JSONObject());

            if(nvps != null)
            {
                String key = nvps.getString("key");

                // An empty key skips the barcode lookup, leaving getProduct null, so fillCatalog
                // receives null.
                if(!key.isEmpty())
                    this.getProduct = new MyHttpConnection(this.ctx.get()).apiFulleAppsNOSECURE(key, "GET", "/barcodes/"+barcode, new JSONObject());

            }

        } catch (Exception err) {
            Debug.e(TAG, "Exception " + err.getMessage());
        }

        // Always null; the response travels through getProduct, and onPostExecute ignores its
        // parameter.
        return null;
    }

    protected Unit onPostExecute(JSONObject result)  {

        try
        {
            if(this.getProduct != null)
            {
                if(this.getProduct.has("product"))
                {
                    this.getProduct = this.getProduct.getJSONObject("product");
                    Debug.d(TAG, this.getProduct.toString());
                    // Only the three names and the image data come from the catalog; the id is 0
                    // and the other arguments are fixed defaults. A missing image key throws after
                    // the product is built, so it is still passed on, without image or link.
                    this.product = new Product(0L, this.getProduct.getString("name"), this.getProduct.getString("short_name"), this.getProduct.getString("order_name"), -99L, null, false, false, false, new ArrayList<ProductBarcode>(), 0, 0, 0, "", 0, false, false);
                    this.product.setImage(this.getProduct.getString("image_base64"));
                    this.product.setUrlPath(this.getProduct.getString("image_link"));
                }
            }
        } catch (Exception err)
        {
            Debug.e(TAG, "Exception " + err.getMessage());
        }

        // The screen may be gone by now; fillCatalog is called only while it is still referenced.
        EditProductActivity activity = this.ctx.get();
        if(activity != null)
            activity.fillCatalog(this.product);

        return null;
    }

}
