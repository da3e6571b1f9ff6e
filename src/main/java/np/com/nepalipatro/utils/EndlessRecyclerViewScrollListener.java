package np.com.nepalipatro.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of a list that pages in older items: onLoadMore is called once when the last
 * visible item comes within VISIBLE_THRESHOLD items of the end, and again only after the list has
 * grown (the page arrived) or shrunk (the loading row was taken away, so the same page may be
 * asked again). showGoToTop is called when the list scrolls past its first screen and when it
 * comes back, each change once.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private boolean goToTopVisible = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        boolean showTop = firstVisibleItemPosition > 0
                && firstVisibleItemPosition >= lastVisibleItemPosition - firstVisibleItemPosition;
        if (showTop != goToTopVisible) {
            goToTopVisible = showTop;
            showGoToTop(showTop);
        }

        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = false;
        } else if (loading && totalItemCount > previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = false;
        }

        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Asks for the next page; page counts from 1 and totalItemsCount is the list size now.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void showGoToTop(Boolean isVisible);
}
