package com.mellelix.co.widget;

import android.widget.AbsListView;

/**
 * Scroll listener for paged grids: when the last item comes into view it asks for the next page
 * once, and asks again only after that page has grown the list. A list that shrinks (cleared for
 * a reload) starts over at page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int currentPage = 1;
    private int previousTotal = 0;
    /**
     * Starts true so nothing is requested until the first items arrive.
     */
    private boolean loading = true;

    /**
     * @param page           the pages the list holds so far (the next one is page + 1)
     * @param totalItemCount items in the list now
     * @return true if a page is being loaded
     */
    public abstract boolean onLoadMore(int page, int totalItemCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrunk list starts over at page 1. It waits for data only if it was cleared to empty.
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }
        // Growth means the requested page has arrived, so the next one may be asked for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // The last item is in view. For example, 20 items with the first visible at 14 and 6
        // visible gives 20 >= 20.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // A false return leaves loading off, so the next scroll may ask again.
            loading = onLoadMore(currentPage, totalItemCount);
            if (loading) {
                // The page count grows only for pages actually requested.
                currentPage++;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
