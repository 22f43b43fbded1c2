/*
 * Stacks a RecyclerView with a vertical LinearLayoutManager and a centred text in a FrameLayout,
 * and starts load-more from the list's scroll listener. Load-more fires only while three flags
 * allow it: enabled, not already loading, and not refreshing. The caller sets the listener and
 * calls finishLoadMore once its page has arrived, so the next page can load. It also wraps
 * refreshes in setRefreshing(true/false). The show methods switch which of the two children is
 * visible.
 */
package com.example.infoxmed_android.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;

/**
 * A vertical list with an empty view ("暂无数据") and load-more at the end of the list. Neither
 * is shown until showRecyclerView() or showEmptyView() is called.
 */
public class CustomRefreshRecyclerView extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private final TextView mEmptyView;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * On by default. Setting it false blocks new onLoadMore calls but does not clear mLoadingMore.
     */
    private boolean mLoadMoreEnabled = true;
    /**
     * Set before onLoadMore is called and cleared only by finishLoadMore. If the caller never
     * calls finishLoadMore, load-more never fires again.
     */
    private boolean mLoadingMore = false;
    private boolean mRefreshing = false;

    public CustomRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setVisibility(GONE);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无数据");
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEmptyView.setTextColor(ContextCompat.getColor(context, R.color.color_979797));
        mEmptyView.setVisibility(GONE);
        // Added second, so it is drawn above the list; the show methods keep only one of the two
        // visible.
        addView(mEmptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 向上滑到底部时加载更多
                if (dy > 0 && !recyclerView.canScrollVertically(1) && mLoadMoreEnabled
                        && !mLoadingMore && !mRefreshing && mOnLoadMoreListener != null) {
                    // Set before the listener runs, so further scroll events at the bottom cannot
                    // start a second request.
                    mLoadingMore = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setItemDecoration(int orientation, int color, int size) {
        // Each call adds another decoration, so calling it twice reserves and draws two dividers
        // per item.
        mRecyclerView.addItemDecoration(new ItemDecorationPowerful(orientation, color, size));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * The current load-more request has finished; the next one may start.
     */
    public void finishLoadMore() {
        mLoadingMore = false;
    }

    /**
     * While refreshing, no load-more is started.
     */
    public void setRefreshing(boolean refreshing) {
        // Only blocks new load-more calls; it does not touch one already started.
        mRefreshing = refreshing;
    }

    public void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
