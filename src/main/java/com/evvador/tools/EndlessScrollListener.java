package com.evvador.tools;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load
    private boolean loading = true;
    // The current page index
    private int currentPage = 0;


    public EndlessScrollListener(){
        super();
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The previous load is finished once the total item count has grown
        // beyond the count recorded at the last load.
        if (loading && (totalItemCount > previousTotal)) {
            // The next set has now loaded.
            loading = false;

            // The count is recorded so that the next load is only treated as finished once the
            // list has grown beyond this size.
            previousTotal = totalItemCount;
            // Increment the currentPage page so we know which page to load next.
            currentPage++;
        }

        // If it isn't currently loading, we check to see if the end of the list
        // is visible and need to load more data.
        // If we do need to load some more data, we execute onLoadMore to fetch the data.
        if (!loading && (firstVisibleItem + visibleItemCount) >= totalItemCount-1) {
            // Setting loading first keeps the many onScroll calls during one scroll from
            // requesting the same page twice.
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);


    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

}
