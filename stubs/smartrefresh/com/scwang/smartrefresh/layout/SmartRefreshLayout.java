// Stand-in for the unserved SmartRefreshLayout library (1.1.x package names): only the members this app calls.
// Pull-to-refresh comes from androidx SwipeRefreshLayout; load more fires when the content's RecyclerView
// is scrolled to its end while a load-more listener is set.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final SwipeRefreshLayout mSwipe;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNow();
            }
        });
        addView(mSwipe, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every inflated child is moved into the swipe layout as content, whereas the library
        // tells header, content and footer children apart by type.
        List<View> content = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSwipe) {
                content.add(getChildAt(i));
            }
        }
        for (View child : content) {
            removeView(child);
            mSwipe.addView(child);
        }
        RecyclerView recyclerView = findRecyclerView(mSwipe);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1) && mLoadMoreListener != null
                            && !mLoading && !mSwipe.isRefreshing()) {
                        mLoading = true;
                        mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                    }
                }
            });
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void refreshNow() {
        mLoading = false;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            mSwipe.setRefreshing(false);
        }
    }

    private void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    /** Shows the refresh spinner and calls the refresh listener (on the main thread). */
    @Override
    public boolean autoRefresh() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
                refreshNow();
            }
        });
        // Always true, even mid-refresh or mid-load, whereas the library returns false when it is
        // not idle and cannot start a refresh.
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                // Stops the spinner at once, with no delay, where the library animates its header
                // back.
                mSwipe.setRefreshing(false);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
            }
        });
        return this;
    }
}
