/*
 * Offers a chooser of points of sale grouped by establishment, built from a JSON object whose
 * "list" array holds points of sale, each with an id, a name and a nested establishment. The
 * constructor parses that array into an ordered list of establishment names plus a map from each
 * name to its points of sale, and the inner adapter reads both to fill an expandable list. Tapping
 * a child stores it in the static selected field, dismisses the dialog and calls the subclass's
 * onSelected. getSinglePos inspects the same parsed data so callers can skip the chooser when only
 * one point of sale exists.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointOfSaleDialog extends MyDialog {


    /**
     * Static, so the last choice is shared by every instance and stays readable after the dialog
     * is gone.
     */
    public static PointOfSale selected;

    private ExpandableListView expListView;

    /**
     * Group order for the adapter: establishment names in the order first met in the JSON.
     */
    private List<String> establishments;
    /**
     * LinkedHashMap keyed by establishment name. Entries whose establishments share a name but not
     * an id end up in one group.
     */
    private Map<String, List<PointOfSale>> pointsOfSaleCollections;

    public PointOfSaleDialog(Context context, JSONObject pointOfSales) {
        super(context, View.inflate(context, R.layout.point_of_sale_dialog, null));
        setTitle(R.string.choose_pos);
        /* on cache les boutons */
        setPositiveVisibility(View.GONE);
        // With both buttons hidden, the dialog closes only through a child tap or outside
        // dismissal.
        setNegativeVisibility(View.GONE);

        establishments = new ArrayList<>();
        pointsOfSaleCollections = new LinkedHashMap<>();
        try {
            // A JSONException at any entry stops the loop; entries parsed before it stay in the
            // list and map.
            JSONArray pointOfSalesArray = pointOfSales.getJSONArray("list");
            Debug.d("MyDialog", "pointOfSalesArray " + pointOfSalesArray.toString());

            for (int i = 0; i < pointOfSalesArray.length(); i++) {
                // Each array element is turned into a string and parsed again as a JSONObject.
                JSONObject pointOfSaleJSON = new JSONObject(pointOfSalesArray.get(i).toString());

                JSONObject establishmentJSON = pointOfSaleJSON.getJSONObject("establishment");
                Establishment establishment = new Establishment(
                        establishmentJSON.getLong("id"),
                        establishmentJSON.getString("name")
                );

                // The name list and the map key are added together, so every name in
                // establishments has a list in the map, which the adapter relies on.
                if(!establishments.contains(establishment.name))
                    establishments.add(establishment.name);

                if(!pointsOfSaleCollections.containsKey(establishment.name))
                    pointsOfSaleCollections.put(establishment.name, new ArrayList<>());

                pointsOfSaleCollections.get(establishment.name).add(
                        new PointOfSale(
                                pointOfSaleJSON.getLong("id"),
                                pointOfSaleJSON.getString("name")
                        )
                );
            }

        } catch (JSONException e) {
            Debug.e("MyDialog", "JSONException " + e.getMessage());
        }

        ExpandableListAdapter expListAdapter = new ExpandableListAdapter(context);

        expListView = getView().findViewById(R.id.pointsOfSaleList);
        expListView.setAdapter(expListAdapter);


        // A tap stores the point of sale, dismisses the dialog and only then calls onSelected, so
        // the subclass reads selected after the dialog is closed.
        expListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
            selected = (PointOfSale) expListAdapter.getChild(groupPosition, childPosition);

            if(selected == null)
                return true;

            Debug.d("MyDialog", "selected id = " + selected.id);
            Debug.d("MyDialog", "selected name = " + selected.name);
            dismiss();
            onSelected();
            return true;
        });

    }

    /**
     * Sums the points of sale over every establishment and returns true only when the total is 1.
     * Every establishment with exactly one entry also overwrites selected. For example, A with one
     * entry and B with two sets selected to A's entry and still returns false.
     */
    public boolean getSinglePos() {
        int qty = 0;
        for(String est : establishments) {
            qty += pointsOfSaleCollections.get(est).size();
            if(pointsOfSaleCollections.get(est).size() == 1) {
                selected = pointsOfSaleCollections.get(est).get(0);
            }
        }
        return qty == 1;
    }

    public abstract void onSelected();

    public static class PointOfSale {
        public long id;
        public String name;

        public PointOfSale(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Establishment {
        public long id;
        public String name;
        public List<PointOfSale> pointOfSales;

        public Establishment(long id, String name) {
            this.id = id;
            this.name = name;
            pointOfSales = new ArrayList<>();
        }


        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Reads the dialog's establishments list and map directly, so group and child positions are
     * indexes into that list and its per-name lists.
     */
    class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;

        public ExpandableListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public PointOfSale getChild(int groupPosition, int childPosition) {
            return pointsOfSaleCollections.get(establishments.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {


            if (convertView == null) {
                // Groups and children share one item layout, and recycled views are reused as they
                // come.
                convertView = View.inflate(context, R.layout.point_of_sale_item, null);
            }

            TextView item = convertView.findViewById(R.id.pointOfSale);

            item.setText(getChild(groupPosition, childPosition).toString());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return pointsOfSaleCollections.get(establishments.get(groupPosition)).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return establishments.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return establishments.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.point_of_sale_item, null);
            }
            TextView item = convertView.findViewById(R.id.pointOfSale);
            // The group row is set to bold, unlike child rows, which keep the layout's typeface.
            item.setTypeface(null, Typeface.BOLD);
            item.setText(getGroup(groupPosition).toString());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
