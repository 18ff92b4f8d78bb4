/*
 * Shows one tab of notes as a grid, loaded for the logged-in operator at the level given in the
 * arguments. onCreateView picks the normal or light card layout and column count from the
 * NOTE_DISPLAY_BY preference. It also routes taps to HomeActivity.selectItemIndex and
 * swipe-to-refresh to loadData. loadData runs GetNotesTask and passes the results to setNotes on
 * the UI thread. setNotes replaces the adapter's items, reports their count to the host through
 * TabUpdateNoteInterface, and shows an empty view when no notes came back. When the multipos
 * client is active, no first load happens here. setLocked lets the host flag a single note by id.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.TicketAdapter;
import com.evvador.asynctask.multipos.GetNotesTask;
import com.evvador.datas.NoteTicket;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NpaGridLayoutManager;
import com.evvador.utility.TabUpdateNoteInterface;

import java.util.ArrayList;

public class NoteListFragment extends Fragment {

  public static final String TAG = "NoteListFragment";

  private RecyclerView notesView;

  // Adapter
  private TicketAdapter notesAdapter;

  protected SwipeRefreshLayout mSwipeRefreshLayout;
  private LinearLayout emptyView;
  private TextView emptyViewTextView;

  private int position, level;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.notes_list_view, container,
      false);

    notesView = v.findViewById(R.id.listView1);

    int layoutId = R.layout.adapter_note;
    // The preference is stored as a string. A value of 1 selects the light layout; any other
    // number selects the normal one, and text that is not a number makes parseInt throw.
    int displayedBy = Integer.parseInt(LocalPreferenceManager.getInstance(getContext()).getString(LocalPreferenceConstant.NOTE_DISPLAY_BY,"0"));
    if(displayedBy == 1){ layoutId = R.layout.adapter_note_light; }

    notesAdapter = new TicketAdapter((MyAppCompatActivity) getActivity(), notesView, layoutId);

    int columnNbr = getResources().getInteger(R.integer.grid_notes);
    if(displayedBy == 1){
      // If the light column count cannot be read, the normal count already set is kept.
      try{
        columnNbr = getResources().getInteger(R.integer.grid_notes_light);
      }catch(Exception e){
        Debug.e(TAG, "Exception " + e.getMessage());
      }
    }
    notesView.setLayoutManager(new NpaGridLayoutManager(getActivity(), columnNbr));
    notesView.setHasFixedSize(true);

    // The host must be a HomeActivity; the tapped note is looked up by its adapter position.
    ItemClickSupport.addTo(notesView)
      .setOnItemClickListener((recyclerView, position, v1) -> {
        // update note selected ticket view
        ((HomeActivity) getActivity()).selectItemIndex(
          getActivity(),
          notesAdapter.getItem(position));
      });

    notesView.setAdapter(notesAdapter);

    mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
    emptyView = v.findViewById(R.id.emptyView);
    emptyViewTextView = v.findViewById(R.id.emptyViewTextView);
    mSwipeRefreshLayout.setOnRefreshListener(this::loadData);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);

    // Read before loadData, which uses level. Without arguments, level and position keep their
    // default value 0.
    if (getArguments() != null) {
      level = getArguments().getInt("someLevel", NoteTicket.ONGOING);
      position = getArguments().getInt("position", 0);
    }


    Debug.d(TAG, "onCreateView() is called");

    // While the multipos client is active the list is not loaded here, but a swipe still calls
    // loadData.
    if (!MultiPosClientService.isMultiposClientActive(getContext())) {
        loadData();
    }
    return v;
  }


  public void loadData() {
    mSwipeRefreshLayout.setRefreshing(true);
    // Each callback returns early if the fragment has no activity, and otherwise posts its work to
    // the UI thread.
    new GetNotesTask(getActivity(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()){
      @Override
      public void onSuccess(ArrayList<NoteTicket> notes) {
        FragmentActivity activity = NoteListFragment.this.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> setNotes(notes));
      }

      @Override
      public void onError() {
        FragmentActivity activity = NoteListFragment.this.getActivity();
        if (activity == null) return;
        // An error only stops the refresh indicator; the list shown before stays as it was.
        activity.runOnUiThread(() -> mSwipeRefreshLayout.setRefreshing(false));

      }
    }.launch(level);
  }

  /**
   * A missing id or any other failure is logged and leaves the list unchanged.
   */
  public void setLocked(long id, boolean locked) {
    if (notesAdapter != null) {
      try {
        NoteTicket entry = notesAdapter.getItemById(id);
        entry.blocked = locked;
        notesAdapter.notifyDataSetChanged();
      } catch(Exception e) {
        Debug.e(TAG, "Exception " + e.getMessage());
      }
    }
  }

  protected void setNotes(ArrayList<NoteTicket> notes){
    Debug.d(TAG, "setNotes() is called / level = " + this.level);
    mSwipeRefreshLayout.setRefreshing(false);

    try{
      // Clears the list and notifies, then adds the new notes and notifies again, so the old rows
      // are gone before the new ones are drawn.
      notesAdapter.getItems().clear();
      notesAdapter.notifyDataSetChanged();
      notesAdapter.getItems().addAll(notes);
      notesAdapter.notifyDataSetChanged();
    }catch (Exception e){
      Debug.e(TAG, "Exception : " + e.getMessage());
    }

    // The count is reported for this tab's position. A host that doesn't implement the interface
    // causes an exception, which is logged.
    try{
      ((TabUpdateNoteInterface) getActivity()).onUpdateTab(position, notesAdapter.getItems().size());
    }catch (Exception e){
      Debug.e(TAG, "Exception : " + e.getMessage());
    }

    try{
      if(notesAdapter.getItems().isEmpty()){
        notesView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The empty text depends on the level: ONGOING gets its own message, and every other level
        // gets the payable message.
        if(this.level == NoteTicket.ONGOING){
          emptyViewTextView.setText(R.string.no_note_ongoing);
        }else{
          emptyViewTextView.setText(R.string.no_note_payable);
        }
      }else{
        notesView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    }catch (Exception e){
      Debug.e(TAG, "Exception : " + e.getMessage());
    }

    Debug.d(TAG, "setNotes() end");
  }
}
