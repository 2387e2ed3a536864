// Stands in for the Android-PullToRefresh library's PullToRefreshBase (not served): a pull from the top, drawn by SwipeRefreshLayout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * Only PULL_FROM_START exists in this stub, unlike the library's Mode, which also has
     * DISABLED, PULL_FROM_END and BOTH, among others.
     */
    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final SwipeRefreshLayout swipeLayout;
    private final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new SwipeRefreshLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        swipeLayout.addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        swipeLayout.setEnabled(mode == Mode.PULL_FROM_START);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        swipeLayout.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void onRefreshComplete() {
        swipeLayout.setRefreshing(false);
    }
}
