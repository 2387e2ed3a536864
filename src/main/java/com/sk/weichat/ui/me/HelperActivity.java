/*
 * Runs the help centre screen: a three-column grid of six category tiles above a list of
 * questions. On create it wires both lists, then fetches every Assistant entry from the server.
 * Each entry is sorted by its type into one of seven bucket Assistants, and the bucket's question
 * is set to the category title. Tapping a tile serializes the matching bucket to JSON and opens
 * HelperProblemActivity. Tapping a question serializes that single entry and opens AnswerActivity.
 * The buckets are shared between the network callback that fills them and the click handler that
 * reads them. A tile tapped before the response arrives passes a bucket with nothing added yet.
 */
package com.sk.weichat.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.Assistant;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ArrayResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

/**
 * 简单处理：多个Assistant累加为一个总的
 */
public class HelperActivity extends BaseActivity {

    /**
     * Created with the field and attached in initRecyclerViews. It shows nothing until the
     * response callback gives it the type-1 bucket's list.
     */
    private QuestionAdapter questionAdapter = new QuestionAdapter();
    /**
     * Each bucket gathers the entries of one type. Its question is set only when an entry of that
     * type arrives, so a bucket that receives no entries keeps the question of a fresh Assistant.
     */
    private Assistant commonQuestions = new Assistant();
    private Assistant walletQuestions = new Assistant();
    private Assistant redPacketQuestions = new Assistant();
    private Assistant accountQuestions = new Assistant();
    private Assistant groupChatQuestions = new Assistant();
    private Assistant chatQuestions = new Assistant();
    private Assistant friendQuestions = new Assistant();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        initTitleBar();
        initRecyclerViews();
        // Called after the RecyclerViews are set up, so the callback's setList reaches an adapter
        // already attached to recycler_question.
        loadAssistants();
    }

    private void loadAssistants() {
        String url = ApiUrls.getInstance().ASSISTANT_LIST;
        
        OkHttpRequest.get().url(url)
                      .build()
                      .execute(new ArrayResultCallback<Assistant>(Assistant.class) {
                          @Override
                          public void onResponse(ArrayResult<Assistant> result) {
                              // Buckets are only appended to, never cleared, so each response adds
                              // to whatever earlier responses left in them.
                              for (Assistant assistant : result.getData()) {
                                  // Types 1 to 7 map in order to common, wallet, red packet,
                                  // account, group chat, chat and friend. For example, an entry of
                                  // type 3 lands in redPacketQuestions. Any other type matches no
                                  // case and is dropped.
                                  switch (assistant.getType()) {
                                      case 1:
                                          commonQuestions.setQuestion("常见问题");
                                          commonQuestions.getList().add(assistant);
                                          break;
                                      case 2:
                                          walletQuestions.setQuestion("钱包问题");
                                          walletQuestions.getList().add(assistant);
                                          break;
                                      case 3:
                                          redPacketQuestions.setQuestion("红包问题");
                                          redPacketQuestions.getList().add(assistant);
                                          break;
                                      case 4:
                                          accountQuestions.setQuestion("账号问题");
                                          accountQuestions.getList().add(assistant);
                                          break;
                                      case 5:
                                          groupChatQuestions.setQuestion("群聊问题");
                                          groupChatQuestions.getList().add(assistant);
                                          break;
                                      case 6:
                                          chatQuestions.setQuestion("聊天问题");
                                          chatQuestions.getList().add(assistant);
                                          break;
                                      case 7:
                                          friendQuestions.setQuestion("好友问题");
                                          friendQuestions.getList().add(assistant);
                                          break;
                                  }
                              }
                              // Only the type-1 bucket feeds the on-screen question list. Types 2
                              // to 7 reach the user only through the category tiles.
                              questionAdapter.setList(commonQuestions.getList());
                          }

                          @Override
                          public void onError(Call call, Exception e) {
                              // On a failed request the user sees only a network toast. The
                              // buckets and the question list keep their current contents.
                              ToastUtil.showNetworkError(HelperActivity.this);
                          }
                      });
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText("帮助中心");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initRecyclerViews() {
        // No tile exists for type 1. The titles must match the strings in onCategoryItemClick
        // exactly, because taps are routed by title text. The order here gives grid positions 0 to
        // 5: wallet, red packet, account, group chat, chat, friend.
        List<HelperCategory> list = new ArrayList<>();
        list.add(new HelperCategory("钱包问题", R.mipmap.icon_helper_money));
        list.add(new HelperCategory("红包问题", R.mipmap.icon_helper_read));
        list.add(new HelperCategory("账号问题", R.mipmap.icon_helper_ac));
        list.add(new HelperCategory("群聊问题", R.mipmap.icon_helper_gr));
        list.add(new HelperCategory("聊天问题", R.mipmap.icon_helper_chat));
        list.add(new HelperCategory("好友问题", R.mipmap.icon_helper_hy));
        RecyclerView recyclerView = findViewById(R.id.recycler_item);
        // Three columns lay the six tiles out as two rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new CategoryAdapter(list));
        ((CategoryAdapter) recyclerView.getAdapter()).setOnItemClickListener(this::onCategoryItemClick);

        RecyclerView questionRecyclerView = findViewById(R.id.recycler_question);
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        questionRecyclerView.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(this::onQuestionItemClick);
    }

    /**
     * Routes a tap in two steps: first the title to a categoryIndex, then the index to a bucket.
     * The indexes equal the tiles' positions in the list built in initRecyclerViews. For example,
     * 账号问题 is the third tile, which gives index 2 and then accountQuestions. A title matching no
     * case leaves the index at -1 and assistant null, and that null is still serialized and passed
     * on.
     */
    private void onCategoryItemClick(BaseQuickAdapter adapter, View view, int position) {
        String title = ((HelperCategory) adapter.getItem(position)).getTitle();
        Assistant assistant = null;

        // position of the category in the grid
        int categoryIndex = -1;
        switch (title) {
            case "钱包问题":
                categoryIndex = 0;
                break;
            case "账号问题":
                categoryIndex = 2;
                break;
            case "红包问题":
                categoryIndex = 1;
                break;
            case "群聊问题":
                categoryIndex = 3;
                break;
            case "聊天问题":
                categoryIndex = 4;
                break;
            case "好友问题":
                categoryIndex = 5;
                break;
        }
        
        switch (categoryIndex) {
            case 0:
                assistant = walletQuestions;
                break;
            case 1:
                assistant = redPacketQuestions;
                break;
            case 2:
                assistant = accountQuestions;
                break;
            case 3:
                assistant = groupChatQuestions;
                break;
            case 4:
                assistant = chatQuestions;
                break;
            case 5:
                assistant = friendQuestions;
                break;
        }
        // Sends the whole bucket, its title and its entry list, as one JSON string.
        HelperProblemActivity.start(this, JSON.toJSONString(assistant));
    }

    private void onQuestionItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is an entry from the type-1 bucket, and only that one entry is serialized.
        AnswerActivity.start(this, JSON.toJSONString(adapter.getItem(position)));
    }

    /**
     * Builds each tile from item_me_item. Glide loads the drawable by resource id into item_iv,
     * and the title goes to item_tv.
     */
    private class CategoryAdapter extends BaseQuickAdapter<HelperCategory, BaseViewHolder> {

        public CategoryAdapter(List<HelperCategory> list) {
            super(R.layout.item_me_item, list);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, HelperCategory item) {
            Glide.with(getContext())
                    .load(item.iconResId)
                    .into((ImageView) helper.getView(R.id.item_iv));
            helper.setText(R.id.item_tv, item.title);
        }
    }

    /**
     * Built with no data; its rows come from the setList call in the response callback. Each row
     * shows the entry's question text.
     */
    private class QuestionAdapter extends BaseQuickAdapter<Assistant, BaseViewHolder> {

        public QuestionAdapter() {
            super(R.layout.item_question);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, Assistant item) {
            helper.setText(R.id.tv_info, item.getQuestion());
        }
    }

    /**
     * Holds one tile's data. The title serves both as the visible label and as the key
     * onCategoryItemClick routes on.
     */
    private class HelperCategory {
        private String title;
        private int iconResId;

        public HelperCategory() {
        }

        public HelperCategory(String title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }
    }
}
