/*
 * Shows one help category. It decodes the Assistant that start() put into the intent as JSON,
 * shows its question as a header, and lists its entries. Tapping an entry serializes it and opens
 * AnswerActivity. Going through start() keeps the extra key consistent between the sender and
 * onCreate.
 */
package com.sk.weichat.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.Assistant;
import com.sk.weichat.ui.base.BaseActivity;

import org.jetbrains.annotations.NotNull;

public class HelperProblemActivity extends BaseActivity {

    /**
     * This extra holds a single Assistant serialized as JSON. The questions are in that
     * Assistant's list.
     */
    private static String ASSISTANT_KEY = "assistant_list";

    private RecyclerView recyclerView;
    private ProblemAdapter problemAdapter;
    private Assistant assistant;

    /**
     * Takes a JSON string rather than an object; HelperActivity passes a whole bucket here.
     */
    public static void start(Context context, String assistantString) {
        Intent intent = new Intent(context, HelperProblemActivity.class);
        intent.putExtra(ASSISTANT_KEY, assistantString);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_problem);
        // The extra must hold one serialized Assistant, not a bare list.
        assistant = JSON.parseObject(getIntent().getStringExtra(ASSISTANT_KEY), Assistant.class);
        // When parsing yields null, onCreate stops after setting the layout. The title bar and the
        // list are then never wired.
        if (assistant == null) return;
        initTitleBar();
        initContent();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText("帮助中心");
    }

    private void initContent() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With stack-from-end, a list shorter than the view sits against the bottom edge instead
        // of the top.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        problemAdapter = new ProblemAdapter();
        recyclerView.setAdapter(problemAdapter);
        ((TextView)findViewById(R.id.tv_info)).setText(assistant.getQuestion());
        // Rows are the bucket's entries, each showing its own question. The header above takes the
        // bucket's question, which is the category title.
        problemAdapter.setList(assistant.getList());
        problemAdapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the tapped entry is serialized, the same form HelperActivity sends for a tapped
        // question.
        AnswerActivity.start(this, JSON.toJSONString(adapter.getItem(position)));
    }

    private class ProblemAdapter extends BaseQuickAdapter<Assistant, BaseViewHolder> {

        public ProblemAdapter() {
            super(R.layout.item_question);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, Assistant item) {
            helper.setText(R.id.tv_info, item.getQuestion());
        }
    }
}
