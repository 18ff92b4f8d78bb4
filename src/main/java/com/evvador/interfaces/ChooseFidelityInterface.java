/*
 * Callback pair: onChange signals a change and getCtx supplies a Context.
 */
package com.evvador.interfaces;

import android.content.Context;

public interface ChooseFidelityInterface {
    public void onChange();
    public Context getCtx();
}
