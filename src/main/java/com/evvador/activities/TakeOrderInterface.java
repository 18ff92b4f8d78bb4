package com.evvador.activities;

import android.widget.LinearLayout;

import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.datas.Orderable;

/**
 * A screen that picks products from the rubric and product grids (notes, orders, stock entries).
 */
public interface TakeOrderInterface {

    /**
     * The grids work only through these methods, so the same grids serve notes, orders and stock
     * entries.
     */
    MyAppCompatActivity getContext();

    LinearLayout getProgressBar();

    OrderableRecyclerView getRecyclerViewAdapterForProducts();

    void onItemClick(int position, Orderable orderable);

    void onItemLongClick(Orderable orderable);

    void addOrderable(Orderable orderable, boolean user, int quantity, float quantityDecimal);
}
