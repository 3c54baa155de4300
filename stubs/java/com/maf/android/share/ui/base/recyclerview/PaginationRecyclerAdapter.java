// Stand-in for com.maf.android.share.ui.base.recyclerview.PaginationRecyclerAdapter (not a
// published library): a RecyclerView adapter that asks for the next page once the last row is
// bound while more items are expected, and not again until the page has arrived.
package com.maf.android.share.ui.base.recyclerview;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class PaginationRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnLoadMoreTriggered {
        void onLoadMore();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnLoadMoreTriggered onLoadMoreTriggered;
    private boolean hasMoreItems;
    private boolean loading;

    public void setOnLoadMoreTriggered(OnLoadMoreTriggered listener) {
        onLoadMoreTriggered = listener;
    }

    /** Called when a page has arrived: whether more pages remain. Ends the current load. */
    public void updateHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        loading = false;
    }

    public void finishLoading() {
        loading = false;
    }

    /** Subclasses override the two-argument onBindViewHolder; RecyclerView calls this one. */
    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (hasMoreItems && !loading && onLoadMoreTriggered != null && position == getItemCount() - 1) {
            loading = true;
            // Posted: the callback may change the data, which is not allowed during a layout pass.
            final OnLoadMoreTriggered listener = onLoadMoreTriggered;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMore();
                }
            });
        }
    }
}
