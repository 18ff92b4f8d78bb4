/*
 * Lists the attributes already chosen for a menu order line in a vertical list, under the short
 * name of the line's product. init must be called first, because onCreateView reads item,
 * noteTicket and the callback to build a SelectedMenuProductAdapter over item's attributes. The
 * adapter is public so the owner can reach it, but it stays null until the view has been created.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.productoptions.SelectedMenuProductAdapter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;
import com.evvador.utility.Debug;

public class MenuSelectionFragment extends Fragment {

  public static final String TAG = "MenuSelectionFragment";

  /**
   * These three fields are set only by init and are read without null checks in onCreateView.
   */
  private OrderDetail item;
  private NoteTicket noteTicket;
  private MenuSelectionInterface menuSelectionInterface;

  private TextView textViewName;
  private RecyclerView listViewSelected;

  public SelectedMenuProductAdapter selectedMenuProductAdapter;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    Debug.d(TAG, "onCreateView() is called " + this);
    View view = inflater.inflate(R.layout.fragment_menu_selection, container, false);
    textViewName = (TextView) view.findViewById(R.id.textViewName);
    listViewSelected = (RecyclerView) view.findViewById(R.id.listViewSelected);

    textViewName.setText(item.getOrderable().getShortName());
    listViewSelected.setLayoutManager(new LinearLayoutManager(getContext()));
    // A new adapter is built on each view creation from the current item, replacing any earlier
    // one.
    selectedMenuProductAdapter =
        new SelectedMenuProductAdapter(
            getContext(),
            this.noteTicket,
            this.item,
            this.item.getAttributes(),
            this.menuSelectionInterface
        );
    listViewSelected.setAdapter(selectedMenuProductAdapter);

    return view;
  }

  /**
   * Must run before onCreateView; the callback is handed on to the adapter unchanged.
   */
  public void init(
      NoteTicket noteTicket,
      OrderDetail item,
      MenuSelectionInterface menuSelectionInterface
  ) {
    Debug.d(TAG, "init is called " + this);
    this.item = item;
    this.noteTicket = noteTicket;
    this.menuSelectionInterface = menuSelectionInterface;
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
