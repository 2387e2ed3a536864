/*
 * Lists the user's bound bank cards and lets them pick, add or unbind one. onResume reloads the
 * list from cardListUrl and asks the server whether the account is opened, storing its id and
 * mobile. Those values decide which add-card screen opens after CheckPasswordActivity returns.
 * Tapping a row either returns the card id to the caller in recharge mode or opens QuXianActivity
 * with the card. The more icon asks for confirmation, then unbinds by id. The cards list is shared
 * by the loader, the unbind callback and the adapter, which reads it by position on every bind.
 */
package com.sk.weichat.ui.me.redpacket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.CardList;
import com.sk.weichat.bean.CardState;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ArrayResultCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CardListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CardAdapter cardAdapter;

    /**
     * Backing list for the adapter; it is cleared and refilled in place, so the adapter always
     * reads the same object.
     */
    private List<CardList> cards = new ArrayList<>();
    /**
     * Read from the "isRecharge" extra; when true, a row tap returns the card id instead of
     * opening QuXianActivity.
     */
    private boolean isRecharge = false;
    /**
     * Set by checkAccountOpened; together with the id and mobile below, it picks the add-card
     * screen.
     */
    private boolean accountOpened = false;
    private String accountCardId = "";
    private String accountMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.tv_title_center);
        titleText.setText("银行卡");
        TextView rightText = findViewById(R.id.tv_title_right);
        rightText.setText("添加银行卡");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardListActivity.this, CheckPasswordActivity.class);
                // Adding a card starts with a password check, whose result under request code 1
                // picks the next screen.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the check screen returns code 10 with "check" set to true.
        if (requestCode == 1 && resultCode == 10) {
            if (data.getBooleanExtra("check", false)) {
                // AddCard2Activity needs both an account id and a mobile, so it opens only when
                // the account is opened and both are non-empty; otherwise AddCard1Activity opens.
                if (accountOpened && !TextUtils.isEmpty(accountCardId) && !TextUtils.isEmpty(accountMobile)) {
                    Intent intent = new Intent(CardListActivity.this, AddCard2Activity.class);
                    intent.putExtra("id", accountCardId);
                    intent.putExtra("phone", accountMobile);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, AddCard1Activity.class));
                }
            }
        }
    }

    private void initViews() {
        isRecharge = getIntent().getBooleanExtra("isRecharge", false);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // finishRefresh(1500) hides the pull indicator after a fixed 1500 ms, not when the
                // response arrives.
                loadCards();
                refreshLayout.finishRefresh(1500);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the add-card screens return and reads
        // the account state again.
        loadCards();
        checkAccountOpened();
    }

    /**
     * Sets the account fields only when the call succeeds and the result message equals "已开户". Any
     * other message, or a network error, leaves them as they were.
     */
    private void checkAccountOpened() {
        OkHttpRequest.get().url(ApiUrls.getConfig().apiUrl + "newborn/isKaiFu")
                .params("access_token", getAccessToken()).build()
                .execute(new ObjectResultCallback<CardState>(CardState.class) {

                    @Override
                    public void onResponse(ObjectResult<CardState> response) {
                        handleResult(response);
                    }

                    public void handleResult(ObjectResult<CardState> result) {
                        if (Result.checkSuccess(CardListActivity.this, result)) {
                            if (result.getResultMsg().equals("已开户")) {
                                accountOpened = true;
                                accountCardId = result.getData().getId();
                                accountMobile = result.getData().getMobile();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * On success the list is replaced with the server's data, and a null or empty array leaves it
     * empty. A failed request keeps the old rows.
     */
    private void loadCards() {
        OkHttpRequest.get().url(ApiUrls.getConfig().cardListUrl)
                .params("access_token", getAccessToken()).build()
                .execute(new ArrayResultCallback<CardList>(CardList.class) {

                    @Override
                    public void onResponse(ArrayResult<CardList> response) {
                        handleResult(response);
                    }

                    public void handleResult(ArrayResult<CardList> result) {
                        if (Result.checkSuccess(CardListActivity.this, result)) {
                            cards.clear();
                            if (result.getData() != null && result.getData().size() > 0) {
                                cards.addAll(result.getData());
                            }
                            cardAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Posts the card id to the unbind endpoint. On success the local row is removed by id and a
     * toast confirms; on a network error a generic error toast is shown.
     */
    public void unbindCard(String id, int position) {
        OkHttpRequest.post().url(ApiUrls.getConfig().unbindCardUrl)
                .params("access_token", getAccessToken())
                .params("id", id)
                .build()
                .execute(new ObjectResultCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        handleResult(response);
                    }

                    public void handleResult(ObjectResult<Void> result) {
                        if (Result.checkSuccess(CardListActivity.this, result)) {
                            // The card is found by its id, since a reload or another unbind may
                            // have moved it since the row was bound. The full notify rebinds every
                            // row, so later click handlers get fresh positions.
                            for (int i = 0; i < cards.size(); i++) {
                                if (id.equals(cards.get(i).getId())) {
                                    cards.remove(i);
                                    break;
                                }
                            }
                            cardAdapter.notifyDataSetChanged();
                            ToastUtil.showToast(CardListActivity.this, "解绑成功");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(CardListActivity.this);
                    }
                });
    }

    // 只显示卡号后四位
    public String maskCardNo(String cardNo) {
        // Keeps the last four characters behind a fixed seven stars, so "1234567890123456" gives
        // "*******3456"; null or empty input gives "".
        if (!TextUtils.isEmpty(cardNo)) {
            return "*******" + cardNo.substring(cardNo.length() - 4);
        }
        return "";
    }

    /**
     * Adapter over cards with one row type; the casts in onBindViewHolder rely on
     * onCreateViewHolder always returning a CardViewHolder.
     */
    class CardAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CardViewHolder) holder, position);
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public CardViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_card, parent, false);
            return new CardViewHolder(view);
        }

        public void bindItem(@NonNull CardViewHolder holder, int position) {
            // Alternates backgrounds: even positions (0, 2, …) get bg_my_card and odd ones get
            // bg_my_card_red.
            if (position % 2 == 1) {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_my_card_red));
            } else {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_my_card));
            }
            // Shows the bank name, or the card's mobile when the bank name is empty.
            holder.nameText.setText(TextUtils.isEmpty(cards.get(position).getBankName()) ? cards.get(position).getMobile() : cards.get(position).getBankName());
            // The type label is the same fixed text for every row.
            holder.typeText.setText("借记卡");
            holder.cardNoText.setText(maskCardNo(cards.get(position).getCardNo()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In recharge mode the caller receives the card id with RESULT_OK and this
                    // screen closes.
                    if (isRecharge) {
                        Intent intent = new Intent();
                        intent.putExtra("id", cards.get(position).getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(CardListActivity.this, QuXianActivity.class);
                        intent.putExtra("card", cards.get(position).getCardNo());
                        intent.putExtra("id", cards.get(position).getId());
                        // CLEAR_TOP with SINGLE_TOP reuses a QuXianActivity already in the task
                        // and clears the screens above it rather than stacking a new one. The same
                        // intent is also set as this screen's result before it finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        setResult(RESULT_OK, intent);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding asks first; only the positive button calls unbindCard with the
                    // row's card id.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CardListActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("你确定要删除这张银行卡吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbindCard(cards.get(position).getId(), position);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Holds the row's card number, type, name and more-icon views, looked up once when the
         * holder is created.
         */
        class CardViewHolder extends RecyclerView.ViewHolder {

            TextView cardNoText, typeText, nameText;
            ImageView moreImage;

            public CardViewHolder(@NonNull View itemView) {
                super(itemView);
                cardNoText = itemView.findViewById(R.id.tv_card);
                typeText = itemView.findViewById(R.id.tv_type);
                nameText = itemView.findViewById(R.id.tv_name);
                moreImage = itemView.findViewById(R.id.iv_more);
            }
        }
    }
}
