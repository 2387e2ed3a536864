/*
 * Drives a RecyclerView inside a SmartRefreshLayout. Subclasses build their rows and fetch pages
 * through loadData, then hand each result to update, which replaces or extends the rows and ends
 * both refresh animations. page is shared between the listeners and update, so update must follow
 * the loadData call it answers.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sk.weichat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A title bar over a pull-to-refresh list: pulling down loads page 0, pulling up the next page.
 */
public abstract class BaseListActivity extends BaseActivity {
    protected LayoutInflater mInflater;
    protected RecyclerView mRecyclerView;
    protected SmartRefreshLayout mRefreshLayout;
    private List<?> mData = new ArrayList<>();
    /**
     * Index of the page most recently requested. It is 0 after a pull-down and grows by one with
     * each pull-up.
     */
    private int page;

    public abstract void initView();

    public abstract void loadData(int page);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        mInflater = LayoutInflater.from(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new ListAdapter());
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // The assignment resets page to 0 before loading, so a later update replaces the rows
        // instead of appending.
        mRefreshLayout.setOnRefreshListener(layout -> loadData(page = 0));
        // page is incremented before the call, giving requests for pages 1, 2, 3 and so on.
        mRefreshLayout.setOnLoadMoreListener(layout -> loadData(++page));
        initView();
        // Runs after initView so the subclass's views exist when the first page arrives.
        loadData(page);
    }

    @SuppressWarnings("unchecked")
    public void update(List<?> data) {
        List<Object> list = data == null ? new ArrayList<>() : (List<Object>) data;
        if (page > 0) {
            list.addAll(0, mData); // a later page keeps the rows above it, in the list the screen was handed
        }
        mData = list;
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return BaseListActivity.this.onCreateViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseListActivity.this.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count always follows the list last passed to update.
            return mData.size();
        }
    }
}
