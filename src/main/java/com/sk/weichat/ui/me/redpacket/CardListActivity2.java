/*
 * Shows the user's bank cards in a pull-to-refresh list, fetched from the bank card list endpoint
 * each time the screen resumes or is pulled down. Tapping a card closes the screen and hands the
 * card back to the caller through setResult. The title's add button first opens
 * CheckPasswordActivity, and BindCardActivity opens only when that screen returns result code 10
 * with check set to true. Each row's more icon asks for confirmation and then unbinds the card on
 * the server, and the card is then removed from the list in memory. The adapter reads the shared
 * cardList directly, so every change to it is followed by notifyDataSetChanged.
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
import com.sk.weichat.bean.CardRcpss;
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

public class CardListActivity2 extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CardAdapter adapter;

    /**
     * The adapter reads this single list on every bind and count. Only the load and unbind
     * callbacks change it, and they change it in place.
     */
    private List<CardRcpss> cardList = new ArrayList<>();

    /**
     * Set from the launching intent's isRecharge extra. When true, a tapped card returns only its
     * id.
     */
    private boolean isRecharge = false;
    /**
     * Filled by checkAccountOpened when the server reports the account as opened. Otherwise these
     * keep false and empty strings.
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
        ((TextView)findViewById(R.id.tv_title_center)).setText("银行卡");
        TextView rightView = findViewById(R.id.tv_title_right);
        rightView.setText("添加银行卡");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardListActivity2.this, CheckPasswordActivity.class);
                // onActivityResult matches request code 1 to continue to card binding after the
                // password check.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CheckPasswordActivity sets code 10 only after the server accepts the pay password. A
        // plain back press leaves the result as cancelled, so binding is skipped.
        if (requestCode == 1 && resultCode == 10) {
            if (data.getBooleanExtra("check", false)) {
                Intent intent = new Intent(CardListActivity2.this, BindCardActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        this.isRecharge = getIntent().getBooleanExtra("isRecharge", false);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // finishRefresh(1500) stops the spinner after a fixed delay, whenever loadCards'
                // response arrives.
                loadCards();
                refreshLayout.finishRefresh(1500);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up a card bound in BindCardActivity once the user
        // comes back here.
        loadCards();
    }

    /**
     * Only a successful result whose message equals exactly 已开户 marks the account opened and
     * stores its id and mobile. Any other message or a network error leaves the earlier values as
     * they were.
     */
    private void checkAccountOpened() {
        OkHttpRequest.get()
                .url(ApiUrls.getConfig().apiUrl + "newborn/isKaiFu")
                .params("access_token", getAccessToken())
                .build()
                .execute(new ObjectResultCallback<CardState>(CardState.class) {
                    @Override
                    public void onResponse(ObjectResult<CardState> result) {
                        if (Result.checkSuccess(CardListActivity2.this, result)) {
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

    private void loadCards() {
        OkHttpRequest
                .get()
                .url(ApiUrls.getConfig().bankCardListUrl)
                .params("access_token", getAccessToken())
                .build()
                .execute(new ArrayResultCallback<CardRcpss>(CardRcpss.class) {
                    @Override
                    public void onResponse(ArrayResult<CardRcpss> result) {
                        if (Result.checkSuccess(CardListActivity2.this, result)) {
                            // The list is cleared only after a successful response, so a failed
                            // load keeps the old cards. A null or empty data array gives an empty
                            // list.
                            cardList.clear();
                            if (result.getData() != null && result.getData().size() > 0)
                                cardList.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures are only logged, and the list keeps its last contents.
                        e.printStackTrace();
                    }
                });
    }

    //解绑银行卡
    public void unbindCard(String cardId, String cardType, int position) {
       // Only cardId is sent. On success the card is found by that id for local removal, and
       // errors show the network toast.
       OkHttpRequest.post()
                .url(ApiUrls.getConfig().unbindBankCardUrl)
                .params("access_token", getAccessToken())
                .params("cardId", cardId)
                .build()
                .execute(new ObjectResultCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (Result.checkSuccess(CardListActivity2.this, result)) {
                            // The card to remove is found by id rather than by position, so the
                            // list may have been reloaded meanwhile. If no card matches, nothing
                            // is removed but the success toast still shows.
                            for (int i = 0; i < cardList.size(); i++) {
                                if (cardId.equals(cardList.get(i).getId())) {
                                    cardList.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast(CardListActivity2.this, "解绑成功");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(CardListActivity2.this);
                    }
                });
    }

    /**
     * Keeps only the last four characters behind seven asterisks. For example, 6222021234567890
     * becomes *******7890. Null or empty input gives an empty string.
     */
    public String maskCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo))
            return "";
        return "*******" + cardNo.substring(cardNo.length() - 4);
    }

    /**
     * Plain RecyclerView.Adapter whose create and bind calls pass to typed helpers. Every row is
     * drawn from the outer cardList.
     */
    class CardAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @NonNull
        public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_card, parent, false);
            return new CardViewHolder(itemView);
        }

        public void bindCard(@NonNull CardViewHolder holder, int position) {
            // Odd positions get the red background, so rows alternate starting with the plain one
            // at position 0.
            if (position % 2 == 1)
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_my_card_red));
            else
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_my_card));
            String bankName;
            // Uses the short bank name when the full name is null or empty.
            if (TextUtils.isEmpty(cardList.get(position).getBankFullName()))
                bankName = cardList.get(position).getBankShortName();
            else
                bankName = cardList.get(position).getBankFullName();
            String cardNo = maskCardNo(cardList.get(position).getCardNo());
            // Type code "1" is shown as a debit card. Any other value is shown as a credit card.
            String cardType = cardList.get(position).getCardType().equals("1") ? "借记卡" : "信用卡";
            String id = cardList.get(position).getId();
            holder.cardNameView.setText(bankName);
            holder.cardTypeView.setText(cardType);
            holder.cardNoView.setText(cardNo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    // In recharge mode the caller gets only the id. Otherwise it also gets the
                    // bank name and the masked number built above, never the full card number.
                    if (!isRecharge) {
                        intent.putExtra("bank_name", bankName);
                        intent.putExtra("card_no", cardNo);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CardListActivity2.this);
                    builder.setTitle("提示");
                    builder.setMessage("你确定要删除这张银行卡吗?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The card is read from cardList when the button is clicked, using the
                            // position captured when the row was bound.
                            String cardId = cardList.get(position).getId();
                            String cardType = cardList.get(position).getCardType();
                            unbindCard(cardId, cardType, position);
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
            return cardList.size();
        }

        /**
         * Keeps the row's three text views and the more icon, so binding does not repeat
         * findViewById.
         */
        class CardViewHolder extends RecyclerView.ViewHolder {
            TextView cardNoView;
            TextView cardTypeView;
            TextView cardNameView;
            ImageView moreView;

            public CardViewHolder(@NonNull View itemView) {
                super(itemView);
                cardNoView = itemView.findViewById(R.id.tv_card);
                cardTypeView = itemView.findViewById(R.id.tv_type);
                cardNameView = itemView.findViewById(R.id.tv_name);
                moreView = itemView.findViewById(R.id.iv_more);
            }
        }
    }
}
