/*
 * Base holder for a cassette's piece count, its capacity and a numeric fill status.
 * getStatusRessources turns that status into a drawable for display.
 */
package com.solvovex.utility.cash;

import com.evvador.R;

class Cassette {
    protected int quantityDenomination;
    protected int quantityDenominationMax;
    protected int status;

    public int getQuantityDenominationMax() {
        return quantityDenominationMax;
    }

    public void setQuantityDenominationMax(int quantityDenominationMax) {
        this.quantityDenominationMax = quantityDenominationMax;
    }

    public int getQuantityDenomination() {
        return quantityDenomination;
    }

    public void setQuantityDenomination(int quantityDenomination) {
        this.quantityDenomination = quantityDenomination;
    }

    /**
     * Status 1 to 4 select the near-empty, exist, near-full and full images, and 0 or any other
     * value falls back to the empty image. StackerCollect recomputes status before calling this,
     * while Stacker stores it through setStatus.
     */
    public int getStatusRessources(){
        switch (status) {
            case 1:
                return R.drawable.glory_denomination_near_empty;
            case 2:
                return R.drawable.glory_denomination_exist;
            case 3:
                return R.drawable.glory_denomination_near_full;
            case 4:
                return R.drawable.glory_denomination_full;
        }
        return R.drawable.glory_denomination_empty;
    }
}
