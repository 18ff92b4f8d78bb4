/*
 * Orders order details by kitchen level position in an androidx SortedList. init fills the list
 * from the constructor's list, including each type-2 detail's attributes, and copies the sorted
 * result into orderedDetails. refresh needs init first and rewrites the caller's list with only
 * the top-level details, in that order.
 */
package com.evvador.utility;

import androidx.recyclerview.widget.SortedList;

import com.evvador.datas.OrderDetail;

import java.util.ArrayList;
import java.util.List;

public class DetailSortedList {
    public static final String TAG = "DetailSortedList";
    public List<OrderDetail> orderedDetails;
    public List<OrderDetail> noteDetails;
    public SortedList<OrderDetail> list;

    public DetailSortedList(List<OrderDetail> opd){
        this.noteDetails = opd;
        list = new SortedList<>(OrderDetail.class, new SortedList.Callback<OrderDetail>() {
            @Override
            public int compare(OrderDetail o1, OrderDetail o2) {
                int one = (o1.getOrderable().getKitchenLevel() != null) ? o1.getOrderable().getKitchenLevel().getPosition() : -1;
                int two = (o2.getOrderable().getKitchenLevel() != null) ? o2.getOrderable().getKitchenLevel().getPosition() : -1;
                // Ties, whether equal positions or two missing levels, return -1 instead of 0, so
                // no pair compares equal and each add inserts a new entry. For example, positions
                // 2 and 0 give 1, while 3 and 3 give -1.
                if (o1.getOrderable().getKitchenLevel() != null && o2.getOrderable().getKitchenLevel() != null && o1.getOrderable().getKitchenLevel().getPosition() == o2.getOrderable().getKitchenLevel().getPosition()) {
                    return -1;
                } else if (o1.getOrderable().getKitchenLevel() == null && o2.getOrderable().getKitchenLevel() == null) {
                    return -1;
                } else {
                    // Positions are compared as numbers, so -1 sorts before
                    // any non-negative position.
                    return Integer.compare(one, two);
                }
            }

            // These change callbacks are empty, so nothing is notified; the sorted order is read
            // only through the copy made in init.
            @Override
            public void onInserted(int position, int count) {

            }

            @Override
            public void onRemoved(int position, int count) {

            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

            }

            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public boolean areContentsTheSame(OrderDetail oldItem, OrderDetail newItem) {
                // Returning false from both checks means SortedList never treats an added item as
                // a duplicate to merge or replace.
                return false;
            }

            @Override
            public boolean areItemsTheSame(OrderDetail item1, OrderDetail item2) {
                return false;
            }
        });
    }

    public List<OrderDetail> init(){
        orderedDetails = new ArrayList<>();
        list.beginBatchedUpdates();
        for (int i=0;i<noteDetails.size();i++) {
            list.add(noteDetails.get(i));
            if(noteDetails.get(i).getOrderable().getType()==2){
                for(int ix=0;ix<noteDetails.get(i).getAttributes().size();ix++){
                    // Each attribute gets its detail as its parent, which refresh uses to drop
                    // attributes.
                    noteDetails.get(i).getAttributes().get(ix).parent = noteDetails.get(i);
                    list.add(noteDetails.get(i).getAttributes().get(ix));
                }
            }
        }
        list.endBatchedUpdates();
        for (int i=0;i<list.size();i++) {
            orderedDetails.add(list.get(i));
        }
        return orderedDetails;
    }

    public void refresh(){
        // This clears and refills the list handed to the constructor, so the caller sees the new
        // order; orderedDetails is null before init runs.
        noteDetails.clear();
        for(OrderDetail od : orderedDetails)
            if(od.parent == null)
                noteDetails.add(od);
    }
}
