/*
 * Builds a filter dialog where the user switches order levels, sale methods and points of sale on
 * or off, then reports the choice through the abstract onValid. Order levels and sale methods come
 * from the local database and points of sale from a GET request. All three lists live in static
 * fields, so every dialog in the process shares the same model objects, and their checked flags
 * carry over from one dialog to the next. The three adapters write each switch change straight
 * into those flags, and getSaleMethods and getOrderLevels read them back as comma-joined id
 * strings. On the positive button, if points of sale were loaded, the checked ids are posted as
 * messaging topics before onValid runs; otherwise onValid runs at once.
 */
package com.evvador.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FilterOrderDialog extends MyDialog {

    public static final String TAG = "FilterOrderDialog";
    /**
     * Static and filled only while null, so the first dialog built decides the contents and later
     * dialogs see the checked flags that earlier ones set.
     */
    private static ArrayList<OrderLevel> orderLevels;
    private static List<PointOfSale> pointOfSales;
    private static List<SaleMethod> saleMethods;
    /**
     * Container for the points-of-sale section; it is made visible only once a points-of-sale list
     * is available.
     */
    private LinearLayout linearLayoutPointsOfSale;
    private RecyclerView listViewPointsOfSale;
    /**
     * Used to build HTTP connections and to show the error toast.
     */
    private AppCompatActivity ctx;

    protected FilterOrderDialog(AppCompatActivity ctx){
        // The dialog content is the inflated dialog_order_filter layout; all the views below are
        // looked up inside it.
        super(ctx, View.inflate(ctx, R.layout.dialog_order_filter, null));
        this.ctx = ctx;

        RecyclerView listViewOrderLevels = (RecyclerView) getView().findViewById(R.id.listViewOrderLevels);
        listViewOrderLevels.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        listViewOrderLevels.setHasFixedSize(true);

        RecyclerView listViewSaleMethods = (RecyclerView) getView().findViewById(R.id.listViewSaleMethods);
        listViewSaleMethods.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        listViewSaleMethods.setHasFixedSize(true);

        linearLayoutPointsOfSale = getView().findViewById(R.id.linearLayoutPointsOfSale);
        listViewPointsOfSale = (RecyclerView) getView().findViewById(R.id.listViewPointsOfSale);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        listViewPointsOfSale.setLayoutManager(layoutManager);
        listViewPointsOfSale.setHasFixedSize(true);

        // Loaded once per process; a later dialog reuses this list rather than reloading, so its
        // switches start from the previous state.
        if(saleMethods == null) {
            saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(-1);
        }
        if(orderLevels == null){
            orderLevels = MyApplication.getInstance().getDatabase().orderLevelHelper.get();
        }

        OrderLevelFilterDialogAdapter orderLevelFilterDialogAdapter = new OrderLevelFilterDialogAdapter(orderLevels);
        listViewOrderLevels.setAdapter(orderLevelFilterDialogAdapter);

        SaleMethodFilterDialogAdapter saleMethodFilterDialogAdapter = new SaleMethodFilterDialogAdapter(saleMethods);
        listViewSaleMethods.setAdapter(saleMethodFilterDialogAdapter);

        // The positive button does not call onValid directly: setMessagingTopics first posts the
        // point-of-sale choice when there is one.
        setPositiveListener(view -> setMessagingTopics());
        setNegativeListener(view -> FilterOrderDialog.this.dismiss());

        // Points of sale are fetched from the server only while the static list is still null.
        // Once filled, later dialogs skip the fetch and attach an adapter to the existing list.
        if(pointOfSales == null) {
            // fromCallable runs getPointsOfSale; the second lambda receives its JSONObject result
            // and the third any Throwable. On a Throwable pointOfSales stays null, so the next
            // dialog tries the fetch again.
            Observable.Companion.fromCallable(this::getPointsOfSale, result -> {
                if (result != null) {
                    try {
                        // The list is created before parsing. A JSONException part way through
                        // resets it to null, so the next dialog fetches again.
                        pointOfSales = new ArrayList<>();
                        // The section appears only once a non-null response arrives.
                        linearLayoutPointsOfSale.setVisibility(View.VISIBLE);

                        // The device record is read once, before the loop, and is used for every
                        // point of sale.
                        JSONObject device = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getDevice();

                        // A response without a "list" array throws JSONException here, which the
                        // catch below handles.
                        for (int i = 0; i < result.getJSONArray("list").length(); i++) {
                            PointOfSale pointOfSale = PointOfSale.get(result.getJSONArray("list").getJSONObject(i), true);
                            pointOfSale.checked = false;
                            // The current point of sale is always checked, and any other one is
                            // checked when its id is in the device's messaging_topics. Example:
                            // current id 5, topics [3, 7], listed ids 3, 5, 7, 9 gives 3, 5 and 7
                            // checked and 9 unchecked.
                            if (MyApplication.getPointOfSaleInfos().getId() == pointOfSale.getId()) {
                                pointOfSale.checked = true;
                            }
                            else if (device != null) {
                                // optJSONArray returns null if the device object has no
                                // messaging_topics key; no extra point of sale is checked then.
                                JSONArray messagingTopics = device.optJSONArray("messaging_topics");
                                for (int j = 0; messagingTopics != null && j < messagingTopics.length(); j++) {
                                    if (messagingTopics.getInt(j) == pointOfSale.getId()) {
                                        pointOfSale.checked = true;
                                        break;
                                    }
                                }
                            }

                            pointOfSales.add(pointOfSale);
                        }

                        PointOfSaleFilterDialogAdapter pointOfSaleFilterDialogAdapter = new PointOfSaleFilterDialogAdapter(pointOfSales);
                        listViewPointsOfSale.setAdapter(pointOfSaleFilterDialogAdapter);
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                        // The section made visible above stays visible, with no adapter set, after
                        // this failure.
                        pointOfSales = null;
                    }
                }
                // Both callbacks return null only to satisfy the callback's return type.
                return null;
            }, throwable -> {
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                // The application context is used for the toast rather than the activity.
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                return null;
            });
        } else {
            // Reuse path: the stored list, with its current checked flags, is shown without any
            // request.
            linearLayoutPointsOfSale.setVisibility(View.VISIBLE);
            listViewPointsOfSale.setAdapter(new PointOfSaleFilterDialogAdapter(pointOfSales));
        }
    }

    /**
     * With a loaded list, the checked ids are posted and onValid runs only when the post returns a
     * non-null result; a Throwable is just logged. When the list is null, because the fetch failed
     * or has not finished, onValid runs at once and nothing is posted.
     */
    private void setMessagingTopics() {
        if (pointOfSales != null) {
            Observable.Companion.fromCallable(this::setPointsOfSale, result -> {
                if (result != null) {
                    Debug.d(TAG, "result = " + result.toString());
                    onValid();
                }
                return null;
            }, throwable -> {
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                return null;
            });
        } else {
            onValid();
        }
    }

    /**
     * GET /points_of_sale with an empty JSON body, using the stored login; the callback in the
     * constructor treats a null return as "nothing to show".
     */
    private JSONObject getPointsOfSale() {
        return new MyHttpConnection(ctx).apiFulleAppsNOSECURE(MyApplication.getInstance().getLogin(),"GET", "/points_of_sale", new JSONObject());
    }

    /**
     * Builds a body such as {"messaging_topics":[3,5]} from the checked points of sale and posts
     * it to "/devices/0". The current point of sale is checked when loaded and its switch is
     * disabled, so it is normally in the array. Any exception returns null, which makes
     * setMessagingTopics skip onValid.
     */
    private JSONObject setPointsOfSale() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray messaging_topics = new JSONArray();
            for (PointOfSale pointOfSale: pointOfSales) {
                if (pointOfSale.checked)
                    messaging_topics.put(pointOfSale.getId());
            }
            jsonObject.put("messaging_topics", messaging_topics);

            Debug.d(TAG, "jsonObject = " + jsonObject.toString());

            return new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/devices/" + 0, jsonObject);
        } catch (Exception e) {
           return null;
        }
    }

    /**
     * Get ID's sale methods into Array Checked
     */
    public String getSaleMethods(){
        // Collects the ids of checked sale methods in list order and joins them with commas.
        // Example: ids 2 and 4 checked gives "2,4"; with none checked an empty list is passed to
        // implode.
        ArrayList<String> ids = new ArrayList();
        for(SaleMethod saleMethod: saleMethods){
            if(saleMethod.checked){
                ids.add(String.valueOf(saleMethod.getId()));
            }
        }

        return  Tools.implode(",",ids);
    }

    /**
     * Get ID's order level into Array Checked
     */
    public String getOrderLevels(){
        // Same joining as getSaleMethods, but reading the flag through getChecked.
        ArrayList<String> ids = new ArrayList();
        for(OrderLevel orderLevel: orderLevels){
            if(orderLevel.getChecked()){
                ids.add(String.valueOf(orderLevel.getId()));
            }
        }
        return  Tools.implode(",",ids);
    }

    /**
     * Called after the positive button: after a successful post, or at once when there is no
     * points-of-sale list.
     */
    public abstract void onValid();

    /**
     * Shows each OrderLevel as a named switch and toggles that object's flag in place; the list is
     * the shared static one, not a copy.
     */
    public static class OrderLevelFilterDialogAdapter extends RecyclerView.Adapter<OrderLevelFilterDialogAdapter.OrderLevelFilterViewHolder> {
        private ArrayList<OrderLevel> list;

        OrderLevelFilterDialogAdapter(ArrayList<OrderLevel> myDataset) {
            list = myDataset;
        }

        @Override
        public OrderLevelFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vu = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_filter_tracing_adapter, parent, false);

            return new OrderLevelFilterViewHolder(vu);
        }

        @Override
        public void onBindViewHolder(OrderLevelFilterViewHolder viewHolder, int  position) {
            // The holder's adapter position is read on each access rather than the position
            // argument, and names are shown upper-cased.
            viewHolder.textView.setText(list.get(viewHolder.getAdapterPosition()).getName().toUpperCase());
            // The listener is cleared first because setChecked on a recycled row would otherwise
            // fire the previous item's listener and flip that item's flag.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).getChecked());
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The flag is flipped rather than set from isChecked, then the switch is set to
                // the flag. After a user tap both already agree, so this setChecked changes
                // nothing and fires no second callback.
                list.get(viewHolder.getAdapterPosition()).setChecked(!list.get(viewHolder.getAdapterPosition()).getChecked());
                viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).getChecked());
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Both ids come from the dialog_filter_tracing_adapter row layout, which all three
         * adapters share.
         */
        static class OrderLevelFilterViewHolder extends RecyclerView.ViewHolder {
            private SwitchMaterial checkBox;
            private TextView textView;

            OrderLevelFilterViewHolder(View vu) {
                super(vu);
                checkBox = vu.findViewById(R.id.checkBoxOperation);
                textView = vu.findViewById(R.id.nameOperation);
            }
        }
    }

    /**
     * Same binding pattern as the order-level adapter, but reading and writing SaleMethod's public
     * checked field.
     */
    public static class SaleMethodFilterDialogAdapter extends RecyclerView.Adapter<SaleMethodFilterDialogAdapter.SaleMethodFilterViewHolder> {
        private List<SaleMethod> list;

        SaleMethodFilterDialogAdapter(List<SaleMethod> myDataset) {
            list = myDataset;
        }

        @Override
        public SaleMethodFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vu = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_filter_tracing_adapter, parent, false);

            return new SaleMethodFilterViewHolder(vu);
        }

        @Override
        public void onBindViewHolder(SaleMethodFilterViewHolder viewHolder, int position) {
            viewHolder.textView.setText(list.get(viewHolder.getAdapterPosition()).getName().toUpperCase());

            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).checked);
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Flips the model flag, then syncs the switch to it; see the order-level adapter
                // for why no second callback fires.
                list.get(viewHolder.getAdapterPosition()).checked = !list.get(viewHolder.getAdapterPosition()).checked;
                viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).checked);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class SaleMethodFilterViewHolder extends RecyclerView.ViewHolder {
            private SwitchMaterial checkBox;
            private TextView textView;

            SaleMethodFilterViewHolder(View vu) {
                super(vu);
                checkBox = vu.findViewById(R.id.checkBoxOperation);
                textView = vu.findViewById(R.id.nameOperation);
            }
        }
    }

    /**
     * Same switch-list pattern for points of sale, with the current point of sale's switch
     * disabled so it cannot be unchecked.
     */
    public static class PointOfSaleFilterDialogAdapter extends RecyclerView.Adapter<PointOfSaleFilterDialogAdapter.PointOfSaleFilterViewHolder> {
        private List<PointOfSale> list;

        PointOfSaleFilterDialogAdapter(List<PointOfSale> myDataset) {
            list = myDataset;
        }

        @Override
        public PointOfSaleFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vu = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_filter_tracing_adapter, parent, false);

            return new PointOfSaleFilterViewHolder(vu);
        }

        @Override
        public void onBindViewHolder(PointOfSaleFilterViewHolder viewHolder, int position) {
            viewHolder.textView.setText(list.get(viewHolder.getAdapterPosition()).getName().toUpperCase());

            // The else branch is needed because rows are recycled: a row disabled for the current
            // point of sale would otherwise stay disabled when rebound to another one.
            if (list.get(viewHolder.getAdapterPosition()).getId() == MyApplication.getPointOfSaleInfos().getId())
                viewHolder.checkBox.setEnabled(false);
            else
                viewHolder.checkBox.setEnabled(true);

            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).checked);
            // Same flag-flip-then-sync toggle as the other two adapters.
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                list.get(viewHolder.getAdapterPosition()).checked = !list.get(viewHolder.getAdapterPosition()).checked;
                viewHolder.checkBox.setChecked(list.get(viewHolder.getAdapterPosition()).checked);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class PointOfSaleFilterViewHolder extends RecyclerView.ViewHolder {
            private SwitchMaterial checkBox;
            private TextView textView;

            PointOfSaleFilterViewHolder(View vu) {
                super(vu);
                checkBox = vu.findViewById(R.id.checkBoxOperation);
                textView = vu.findViewById(R.id.nameOperation);
            }
        }
    }
}
