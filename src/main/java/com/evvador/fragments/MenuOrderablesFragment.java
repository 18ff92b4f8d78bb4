/*
 * Shows the choices for one menu order line: a grid of the orderables under the line's product, a
 * quantity picker, a comment box and, under some settings, a kitchen-level spinner. init must run
 * before the view is created, because onCreateView reads item and noteTicket at once. onCreateView
 * wires the views and starts LoadProducts. LoadProducts fetches the products through
 * Observable.fromCallable and hands them to initList, which builds the grid adapter and its
 * layout. The picker and the grid share the same item, so each picker tap writes the quantity into
 * item and redraws the grid. The chosen kitchen level is kept as a spinner index in local
 * preferences, and getKitchenLevelSelected reads it back from there.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.productoptions.MenuProductGridAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;
import com.evvador.manager.OrientationManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumberPickerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MenuOrderablesFragment extends Fragment {

  public static final String TAG = "MenuOrderablesFragment";

  /**
   * Set by init and passed to the grid adapter, so the picker and the grid work on the same order
   * line.
   */
  private OrderDetail item;
  private NoteTicket noteTicket;
  private MenuSelectionInterface menuSelectionInterface;

  private RecyclerView listViewMenuProducts;
  private NumberPickerView numberPickerView;
  private Spinner spinnerKitchenLevels;
  /**
   * Database levels with a placeholder entry inserted at index 0, so spinner positions and the
   * stored preference index both count that entry.
   */
  private List<KitchenLevel> kitchenLevels;
  private ViewGroup spinnerKitchenLevelsLayout;
  /**
   * Null until initList runs after the background load, so every use before then must check it.
   */
  public MenuProductGridAdapter menuProductGridAdapter;
  private ArrayList<Orderable> options;
  private LinearLayout commentLayout;
  public EditText editTextComment;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    Debug.d(TAG, "onCreateView() is called");
    View view = inflater.inflate(R.layout.fragment_menu_orderables, container, false);
    listViewMenuProducts = (RecyclerView) view.findViewById(R.id.listViewMenuProducts);
    this.numberPickerView = (NumberPickerView) view.findViewById(R.id.numberPickerView);
    this.editTextComment = (EditText) view.findViewById(R.id.editTextComment);
    this.spinnerKitchenLevels = view.findViewById(R.id.spinnerKitchenLevels);
    this.spinnerKitchenLevelsLayout = view.findViewById(R.id.spinnerKitchenLevelsLayout);
    this.commentLayout = view.findViewById(R.id.commentLayout);

    // item is read here without a check, so init must already have been called.
    editTextComment.setText(item.getComment());

    kitchenLevels =
        MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
    // The placeholder shifts every database level up one position, so the stored default index 0
    // selects the automatic entry.
    kitchenLevels.add(0,
        new KitchenLevel(-99L,
            "",
            getString(R.string.automatic_kitchen_level),
            -1));

    // The spinner is set up only when the layout contains it, the sale method's kitchen level is 2
    // and the manual kitchen level preference is on. In every other case the layout's own
    // visibility is left as it is.
    if (spinnerKitchenLevelsLayout != null) {
      if (noteTicket.getSaleMethod().getKitchenLevel() == 2) {
        if (
            LocalPreferenceManager.getInstance(getActivity())
                .getBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, false)
        ) {
          ArrayAdapter<KitchenLevel> dataAdapter =
              new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, kitchenLevels);
          dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spinnerKitchenLevels.setAdapter(dataAdapter);
          // Restores the last stored index, or 0 (the automatic entry) when none has been stored.
          spinnerKitchenLevels.setSelection(
              LocalPreferenceManager.getInstance(getActivity())
                  .getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0)
          );
          spinnerKitchenLevels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
              // Each pick is saved at once, and getKitchenLevelSelected reads this preference
              // rather than the spinner.
              LocalPreferenceManager.getInstance(getActivity()).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
          });
          spinnerKitchenLevelsLayout.setVisibility(View.VISIBLE);
          if (commentLayout != null) commentLayout.setVisibility(View.GONE);
        }
      }
    }

    numberPickerView.setValue(item.getQuantity());
    // Both buttons do the same thing: copy the picker's current value into item and redraw the
    // grid.
    numberPickerView.setOnLessClickListener(v -> {
      item.setRQuantity(numberPickerView.getValue());
      // A tap before LoadProducts has finished finds menuProductGridAdapter null, so only the
      // copy is done and the grid is drawn later from item.
      if (menuProductGridAdapter != null) menuProductGridAdapter.notifyDataSetChanged();
    });
    numberPickerView.setOnMoreClickListener(v -> {
      item.setRQuantity(numberPickerView.getValue());
      if (menuProductGridAdapter != null) menuProductGridAdapter.notifyDataSetChanged();
    });

    // Empty until the load finishes, when initList replaces it with the loader's own filled list.
    options = new ArrayList<>();
    // The view is returned before the products arrive, and the grid is built later in initList.
    new LoadProducts(this, this.item).execute();

    return view;
  }

  /**
   * Builds the adapter over options and the shared item, then sets a vertical grid with 8 columns
   * on landscape 720p screens and 2 on all others.
   */
  public void initListView() {
    menuProductGridAdapter =
        new MenuProductGridAdapter(
            getContext(),
            noteTicket,
            this.item,
            options,
            menuSelectionInterface);
    listViewMenuProducts.setAdapter(menuProductGridAdapter);
    final GridLayoutManager gridLayoutManagerForProducts =
        new GridLayoutManager(
            getContext(),
            OrientationManager.isLandscape720p(getContext()) ? 8 : 2);
    gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
    gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // A header row spans the full width, for example all 8 cells in landscape, while each
        // product takes one cell.
        return menuProductGridAdapter.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
      }
    });
    listViewMenuProducts.setLayoutManager(gridLayoutManagerForProducts);
    listViewMenuProducts.setHasFixedSize(true); // Use fixed size if the size doesn't change
    listViewMenuProducts.setItemViewCacheSize(20); // Max cache before discarding
    listViewMenuProducts.setDrawingCacheEnabled(true); // Set drawing cache
    listViewMenuProducts.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
  }

  /**
   * Returns the level at the stored index, defaulting to 0 (the automatic entry). Returns null
   * when the layout has no spinner, when it is called before onCreateView, or when the stored
   * index is out of range, because any exception is swallowed.
   */
  public KitchenLevel getKitchenLevelSelected() {
    try {
      if (spinnerKitchenLevels != null) {
        return kitchenLevels.get(
            LocalPreferenceManager.getInstance(getContext())
                .getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0));
      }
    } catch (Exception ignored) {
    }
    return null;
  }

  /**
   * Must be called before the view is created; stores the ticket, the order line and the callback
   * that the grid adapter receives.
   */
  public void init(
      NoteTicket noteTicket,
      OrderDetail item,
      MenuSelectionInterface menuSelectionInterface
  ) {
    Debug.d(TAG, "init is called");
    this.item = item;
    this.noteTicket = noteTicket;
    this.menuSelectionInterface = menuSelectionInterface;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Fills its own list with the products of item's orderable and gives that list to the fragment.
   * It keeps a reference to the fragment until the callback runs.
   */
  private static class LoadProducts {

    private final OrderDetail item;
    private final ArrayList<Orderable> options = new ArrayList<>();
    private final MenuOrderablesFragment fragment;

    LoadProducts(MenuOrderablesFragment fragment, OrderDetail item) {
      this.item = item;
      this.fragment = fragment;
    }

    public void execute() {
      Observable.Companion.fromCallable(
          this::doInBackground,
          this::onPostExecute
      );
    }

    protected Integer doInBackground() {
      options.addAll(
          MyApplication.getInstance()
              .getDatabase().productCategoryHelper
              .getProducts(item.getOrderable()));
      // The result is fixed and onPostExecute ignores it.
      return 1;
    }

    protected Unit onPostExecute(Integer result) {
      fragment.initList(options);
      // Returns null to meet the Kotlin Unit return type of the callback.
      return null;
    }
  }

  /**
   * Takes the loaded list and builds the grid. automaticSelection runs only for a line that has no
   * attributes yet, so lines that already carry attributes skip it. updateData runs in both cases.
   */
  private void initList(ArrayList<Orderable> options) {
    this.options = options;
    initListView();
    if (item.getAttributes().isEmpty()) {
      menuProductGridAdapter.automaticSelection();
    }
    menuProductGridAdapter.updateData();
  }
}
