/*
 * Callbacks that a menu dialog gives its panes: category counts and limits, reports of selected,
 * updated or deleted lines, and final validation.
 */
package com.evvador.dialogs.productoptions;

import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;

public interface MenuSelectionInterface {

    int exceedCategoryMax(Category category);

    int getMaxQtyForCategory(OrderDetail item, OrderDetail selected);

    boolean isExceed(OrderDetail item, OrderDetail selected);

    void onUpdate(OrderDetail item);

    void onDelete(OrderDetail item);

    void onValid();

    void onSelect(OrderDetail selected);

}
