/*
 * Builds the product list shown on the order screen, either by filtering on rubric ids or by
 * matching a search text against product names. The constructor used decides the mode: a non-null
 * search leads doInBackground to getSearch, and otherwise to getArray, which hands the favorites
 * id to getFavorites. Each path reads its source list from MyApplication, using the sale method's
 * orderables when its id is above zero and the stock list otherwise. The fields orderables and
 * smOrderables are shared working lists that each path resets. loadedOrderables carries the result
 * from the background step to onPostExecute.
 */
package com.evvador.asynctask;

import android.view.View;

import com.evvador.activities.TakeOrderInterface;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Orderable;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Loads the orderables for a rubric list or a search string into the products adapter: execute
 * clears and shows the progress bar, the background step loads the orderables, and the post step
 * fills the adapter list, refreshes and hides the bar.
 */
public class LoadOrderableTask {

    public static final String TAG = "LoadOrderableTask";

    /**
     * The filtered result being built by the current path, which is also the list that path
     * returns.
     */
    private ArrayList<Orderable> orderables;
    /**
     * The unfiltered source list that the current path reads from before filtering.
     */
    private ArrayList<Orderable> smOrderables;
    private ArrayList<Orderable> loadedOrderables;

    /**
     * All UI and ticket access in every step goes through this reference's get().
     */
    private final WeakReference<TakeOrderInterface> activity;
    /**
     * Stays null for a search task; doInBackground only reads it when search is null.
     */
    private List<Long> selectedRubrics;
    private final String search;

    public LoadOrderableTask(TakeOrderInterface toi, long selectedRubric) {
        this.activity = new WeakReference<>(toi);
        this.search = null;
        selectedRubrics = new ArrayList<>();
        // A single id is wrapped in a one-element list so getArray serves both rubric
        // constructors, e.g. [-4] for favorites or [-1] for every product.
        selectedRubrics.add(selectedRubric);
    }

    public LoadOrderableTask(TakeOrderInterface toi, List<Long> selectedRubrics) {
        this.activity = new WeakReference<>(toi);
        this.selectedRubrics = selectedRubrics;
        this.search = null;
    }

    public LoadOrderableTask(TakeOrderInterface toi, String search) {
        this.activity = new WeakReference<>(toi);
        // Normalised once here so getSearch only upper-cases the names, e.g. " cola " becomes
        // "COLA" and matches a product named "Coca Cola".
        this.search = search.trim().toUpperCase(Locale.getDefault());
    }

    public void execute() {
        this.activity.get().getProgressBar().setVisibility(View.VISIBLE);
        this.activity.get().getRecyclerViewAdapterForProducts().getArrayList().clear();
        this.activity.get().getRecyclerViewAdapterForProducts().updateData();
        // Reset for every load; getFavorites sets it back to true only when the favorites id is
        // selected.
        this.activity.get().getRecyclerViewAdapterForProducts().favoriteMode = false;
        // The adapter list is cleared and redrawn now so stale products vanish before the
        // load refills it.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
    }

    /**
     * The returned 1 carries no meaning; the real result is handed over through loadedOrderables.
     */
    protected Integer doInBackground() {

        if(search != null)
        {
            // The orderables are loaded off the UI thread; the adapter list is filled in
            // onPostExecute.
            this.loadedOrderables = getSearch();

        }
        else
            this.loadedOrderables = getArray(selectedRubrics);
        return 1;
    }

    protected Unit onPostExecute(Integer integer)  {

        // Cleared again so the adapter holds only this load's result, whatever was added after
        // execute cleared it.
        this.activity.get().getRecyclerViewAdapterForProducts().getArrayList().clear();
        // If loadedOrderables is null, the adapter is still refreshed empty and the progress bar
        // is hidden.
        if (this.loadedOrderables != null)
            this.activity.get().getRecyclerViewAdapterForProducts().getArrayList().addAll(this.loadedOrderables);
        this.activity.get().getRecyclerViewAdapterForProducts().updateData();
        this.activity.get().getProgressBar().setVisibility(View.GONE);

        return null;
    }

    public ArrayList<Orderable> getSearch() {

        this.orderables = new ArrayList<>();
        this.smOrderables = new ArrayList<>();

        // A failure in getOrderables is only logged and leaves smOrderables as the empty list, so
        // the search then returns no products.
        if(activity.get().getContext().getTicket().getSaleMethod().getId() > 0) {
            try {
                this.smOrderables = MyApplication.getInstance().getOrderables(activity.get().getContext().getTicket().getSaleMethod().getId());
            }
            catch (Exception err) {
                Debug.e(TAG, "Exception " + err.getMessage());
            }
        }
        else
            this.smOrderables = MyApplication.getInstance().getDatabase().productHelper.getStocks();

        // A match on either the short name or the full name is enough; an empty search string
        // matches every product, because every string contains "".
        if(this.smOrderables != null)
            for (Orderable o : this.smOrderables) {
                // search
                if (o.getShortName().toUpperCase(Locale.getDefault()).contains(search)|| o.getName().toUpperCase(Locale.getDefault()).contains(search))
                    this.orderables.add(o);
            }

        return this.orderables;
    }

    /**
     * Get all favorites products for a sale method!
     */
    private ArrayList<Orderable> getFavorites() {
        // Marks the adapter for favorites display; the next execute resets the flag to false.
        activity.get().getRecyclerViewAdapterForProducts().favoriteMode = true;

        this.orderables = new ArrayList<>();
        this.smOrderables = new ArrayList<>();

        try {
            // Unlike the other paths, favorites always come from getOrderables, even when the sale
            // method id is zero or below.
            this.smOrderables = MyApplication.getInstance().getOrderables(activity.get().getContext().getTicket().getSaleMethod().getId());
        }
        catch (Exception err)
        {
            Debug.e(TAG, "Exception " + err.getMessage());
        }

        if(this.smOrderables != null)
            for(Orderable o: this.smOrderables)

                if(o.isFavorite())
                    this.orderables.add(o);

        return this.orderables;
    }

    private ArrayList<Orderable> getArray(List<Long> selectedRubrics) {

        // If -4 is anywhere in the list, the favorites path wins and the other ids are ignored.
        if(selectedRubrics.contains(-4L))
            // favorites case
            return getFavorites();
        else {
            // normal case
            this.orderables = new ArrayList<>();
            this.smOrderables = new ArrayList<>();

            if (activity.get().getContext().getTicket().getSaleMethod().getId() > 0) {
                try {
                    this.smOrderables = MyApplication.getInstance().getOrderables(activity.get().getContext().getTicket().getSaleMethod().getId());
                }
                catch (Exception err) {
                    Debug.e(TAG, "Exception " + err.getMessage());
                }
            }
            else
                this.smOrderables = MyApplication.getInstance().getDatabase().productHelper.getStocks();

            // With -1 in the list, every product whose rubric is above zero is kept; otherwise a
            // product is kept only if its rubric is listed, e.g. [3, 7] keeps products of rubrics
            // 3 and 7.
            if (this.smOrderables != null)
                for (Orderable o: smOrderables)
                    // all article
                    if (selectedRubrics.contains(-1L) && o.getRubric() > 0)
                        this.orderables.add(o);
                        // only in rubric selected : selectedRubric = art.rubric
                    else if (selectedRubrics.contains(o.getRubric()))
                        this.orderables.add(o);

            return this.orderables;

        }

    }

}
