/*
 * Callback contract for cash-device events: disconnection, inventory and stacker or cassette data,
 * read status, inserted pieces, error codes, inventory differences, and an idle flag that
 * implementers expose with a getter and setter.
 */
package com.solvovex.glory.tcpserver;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.List;

public interface ServiceCallback {

    /**
     * Same signature as the watchdog's InterfaceIsDeconnected, so one implementation can satisfy
     * both.
     */
    void isDeconnected();
    void updateInventory(String description, List<Stacker> listDenominations, List<StackerCollect> listCassette);

    List<Stacker> getStackers();
    StackerCollect[] getStackerCollect();

    void showStatus(int percentBoardRead, String clrtMode);

    void showStatusStacker();

    void pieceInserted(List<DenominationGlory> listPieceInserted);

    void cassetteInserted();

    void cassetteInventoryOnInsertion(StackerCollect cassette);

    void cassetteInventoryOnRemoval(StackerCollect cassette);

    void errorOccurs(String code, String description);

    void inventoryDiferenciel(float difference);

    boolean getIsIdle();

    void setIsIdle(boolean isIdle);
}
