/*
 * Callbacks for row clicks, long clicks and level changes; listeners must be Serializable.
 */
package com.evvador.utility;

import java.io.Serializable;

public interface ClickBookingAdapterListener extends Serializable {
    void onRowClicked(int position);
    void onRowLongClicked(int position);
    void onLevelChange();
}
