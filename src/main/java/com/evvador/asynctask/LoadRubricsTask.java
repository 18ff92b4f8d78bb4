/*
 * Loads the rubric entries for a sale method and shows them as a grid, or hands them to a caller's
 * callback. The background step fills the top-level list once: a "view all" entry (-1), a
 * favorites entry (-4) when favorites are enabled, and then the stored rubrics. In grid mode,
 * tapping a rubric drives LoadOrderableTask. A leaf loads its own products, while a rubric with
 * children loads its children's products and swaps the grid to those children, with a -5 "back"
 * entry at the front. Tapping -5 rebuilds the top-level grid at the remembered parent position.
 */
package com.evvador.asynctask;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.adapter.RubricRecyclerAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Rubric;
import com.evvador.utility.CustomBrands;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class LoadRubricsTask {

    public static final String TAG = "LoadRubricsTask";

    private final WeakReference<TakeOrderInterface> activity;
    /**
     * The top-level list, including the pseudo entries; it is kept across executes, so a later
     * execute reuses it instead of reloading.
     */
    private List<Rubric> arrayListForRubrics;
    private RubricRecyclerAdapter rubricAdapter;
    /**
     * Grid position of the rubric last opened to show its children; the -5 entry uses it to
     * refocus that rubric and reload its children's products.
     */
    private int intParentSelected;
    private final long saleMethod;
    private WeakReference<RecyclerView> recyclerViewForRubrics;
    /**
     * The list currently bound to the grid, either the top-level list or a child list with the -5
     * entry at index 0.
     */
    private List<Rubric> displayedRubrics;
    private CallbackLoadRubricsTask callback;

    public List<Rubric> getArrayListForRubrics() {
        return arrayListForRubrics;
    }

    /**
     * When idRecycler is null and there is no callback, onPostExecute neither builds a grid nor
     * calls anyone.
     */
    public LoadRubricsTask(TakeOrderInterface toi, long idSaleMethod, RecyclerView idRecycler) {
        this(toi, idSaleMethod);
        if (idRecycler != null)
            this.recyclerViewForRubrics = new WeakReference<>(idRecycler);
    }

    private LoadRubricsTask(TakeOrderInterface toi, long idSaleMethod) {
        this.activity = new WeakReference<>(toi);
        this.saleMethod = idSaleMethod;
    }

    /**
     * In callback mode no adapter is created, so getSelected keeps returning 0.
     */
    public LoadRubricsTask(TakeOrderInterface toi, long idSaleMethod, CallbackLoadRubricsTask callback) {
        this(toi, idSaleMethod);
        this.callback = callback;
    }

    public long getSelected() {
        if(rubricAdapter != null) {
            // Example: a tap on position 2 of a child grid returns displayedRubrics[2]'s id; with
            // no selection (-1), it returns arrayListForRubrics[0], the view-all id -1.
            int pos = rubricAdapter.getSelected() >= 0 ? rubricAdapter.getSelected() : 0;
            // A tapped entry is read from the grid shown (children included); with none, the
            // top-level first entry (view all) as before.
            return (rubricAdapter.getSelected() >= 0 ? displayedRubrics : arrayListForRubrics).get(pos).getId();
        }
        return 0;
    }

    public void execute() {

        // Created only once; doInBackground adds entries only while the list is empty, so repeated
        // executes do not duplicate it.
        if(this.arrayListForRubrics == null)
            arrayListForRubrics = new ArrayList<>();

        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    protected boolean doInBackground() {

        // The order fixes the positions: view all at index 0 and favorites at index 1 when
        // enabled, which getRubricToSelect relies on as its default.
        if (arrayListForRubrics.isEmpty()) {

            // accès rapide à tous les produits
            arrayListForRubrics.add(new Rubric(-1, activity.get().getContext().getString(R.string.view_all).toUpperCase(Locale.getDefault()), null, null));
            // accès rapide aux Favoris
            if (TakeNoteActivity.HAS_FAVORITES) {
                Rubric favorites = new Rubric(-4, activity.get().getContext().getString(R.string.favorites).toUpperCase(Locale.getDefault()), null, null);
                favorites.setHexadecimal("#F8B500"); // Yellow
                this.arrayListForRubrics.add(favorites);
            }
            // home rubrics display
            if (saleMethod > 0)
                this.arrayListForRubrics.addAll(MyApplication.getInstance().getDatabase().rubricHelper.getForSaleMethod(saleMethod));
            else
                this.arrayListForRubrics.addAll(MyApplication.getInstance().getDatabase().rubricHelper.getAll(0));

        }
        return true;

    }

    private int getRubricToSelect() {

        Debug.d(TAG, "getRubricToSelect() is called");

        // The first entry whose isFavorite() is true overrides the default, e.g. with favorites
        // enabled and such an entry at index 4, the result is 4.
        int index = TakeNoteActivity.HAS_FAVORITES ? 1 : 0;

        for (int i = 0; i < arrayListForRubrics.size(); i++) {
            if (this.arrayListForRubrics.get(i).isFavorite()) {
                Debug.d(TAG, "index = " + i);
                index = i;
                break;

            }
        }

        return index;
    }

    protected Unit onPostExecute(boolean ok) {

        int rubricIndexFavorite = getRubricToSelect();

        // A callback takes precedence; the grid is built only when there is no callback and a
        // RecyclerView was given.
        if (this.callback != null)
            this.callback.getArrayListForRubric(this.arrayListForRubrics, rubricIndexFavorite);
        else if (this.recyclerViewForRubrics != null) {
            initializeRecyclerView(this.arrayListForRubrics);
            rubricAdapter.setSelected(rubricIndexFavorite);
        }

        return null;
    }

    private void initializeRecyclerView(List<Rubric> arrayList) {

        displayedRubrics = arrayList;
        // A new adapter is built on every grid switch, so the selection is not carried over, which
        // is why the back path calls setFocused itself.
        rubricAdapter = new RubricRecyclerAdapter(activity.get(), arrayList, R.layout.list_order_rubrics_adapter_layout) {
            @Override
            public void onSelected(int intPositionSelected, Rubric r) {
                LoadRubricsTask.this.onSelectRubric(intPositionSelected, r);
            }
        };

        this.recyclerViewForRubrics.get().setAdapter(rubricAdapter);
        // The column count comes from CustomBrands for the RecyclerView's context.
        GridLayoutManager layoutManager = new GridLayoutManager(this.recyclerViewForRubrics.get().getContext(), CustomBrands.INSTANCE.getRubricListColumns(this.recyclerViewForRubrics.get().getContext()));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerViewForRubrics.get().setLayoutManager(layoutManager);
    }

    private void onSelectRubric(int intPositionSelected, Rubric rubricSelected) {

        // HACK for the return to parent category case
        // id -5 => force to return to a parent category
        if (rubricSelected.getId() == -5) {
            // Back to the top level: restore the full list, focus and scroll to the parent, then
            // reload the products of all its children.
            initializeRecyclerView(this.arrayListForRubrics);
            rubricAdapter.setFocused(this.intParentSelected);
            this.recyclerViewForRubrics.get().smoothScrollToPosition(this.intParentSelected);

            try {
                LoadOrderableTask loadOrderableTask = new LoadOrderableTask(activity.get(), arrayListForRubrics.get(this.intParentSelected).getChilds());
                loadOrderableTask.execute();
            }
            catch (Exception err) {
                Debug.e(TAG, "Exception " + err.getMessage());
            }

        } else {
            try {

                // case : this rubric is in the lowest level
                if (rubricSelected.getChilds().isEmpty()) {
                    // A leaf rubric loads only the products whose rubric equals its own id.
                    LoadOrderableTask loadOrderableTask = new LoadOrderableTask(this.activity.get(), rubricSelected.getId());
                    loadOrderableTask.execute();

                } else {
                    // Stored before the grid switches, so the -5 entry can later return to this
                    // position.
                    intParentSelected = intPositionSelected;

                    LoadOrderableTask loadOrderableTask = new LoadOrderableTask(this.activity.get(), rubricSelected.getChilds());
                    loadOrderableTask.execute();

                    List<Rubric> arrayList;
                    // Children are read per sale method when its id is above zero, and from all
                    // rubrics otherwise, matching doInBackground.
                    if (saleMethod > 0L) {
                        arrayList = MyApplication.getInstance().getDatabase().rubricHelper.getChildsForSaleMethod(saleMethod, rubricSelected.getId());
                    }
                    else
                        arrayList = MyApplication.getInstance().getDatabase().rubricHelper.getChildsObject(rubricSelected.getId());
                    // HACK HERE !
                    arrayList.add(0, new Rubric(-5, "", null, null));
                    // The child grid starts with the -5 entry, so tapping index 0 returns to the
                    // parent level.
                    initializeRecyclerView(arrayList);
                }
            }
            catch (ArrayIndexOutOfBoundsException err) {
                // Only this exception type is caught here and logged; others propagate to the
                // adapter's caller.
                Debug.e(TAG, "ArrayIndexOutOfBoundsException " + err.getMessage());
            }
        }

    }

    /**
     * Receives the full top-level list and the index chosen by getRubricToSelect.
     */
    public interface CallbackLoadRubricsTask {
        void getArrayListForRubric(List<Rubric> arrayList, int intRubricToSelect);
    }

}
