/*
 * Receives long clicks, header clicks and plain clicks on a row, each with that row's OrderDetail.
 */
package com.evvador.utility;

import com.evvador.datas.OrderDetail;

public interface RecyclerViewItemClickInterface {
    void onRowLongClicked(OrderDetail order);
    void onHeaderClicked(OrderDetail order);
    void onItemClicked(OrderDetail order);
}
