/*
 * Exposes a list of note tickets and a request to refresh them.
 */
package com.evvador.adapter;

import com.evvador.datas.NoteTicket;

import java.util.List;

public interface OverviewAdapter {
    List<NoteTicket> getItems();
    void notifyDataSetChanged();
}
