package cn.quaderex.feitu.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to its last row. It asks only while the list
 * holds whole pages (a shorter last page means the end was reached), and once per list size, so
 * a page that brings nothing new does not ask again.
 */
public class LoadMoreListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final OnLoadMoreListener listener;
    private final int pageSize;
    private int requestedAtCount = -1;

    public LoadMoreListener(LinearLayoutManager layoutManager, OnLoadMoreListener listener, int pageSize) {
        this.layoutManager = layoutManager;
        this.listener = listener;
        this.pageSize = pageSize;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) return;
        int itemCount = layoutManager.getItemCount();
        if (itemCount < requestedAtCount) requestedAtCount = -1; // the list was reloaded
        if (itemCount == 0 || itemCount % pageSize != 0 || itemCount == requestedAtCount) return;
        if (layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            requestedAtCount = itemCount;
            listener.loadMore();
        }
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
