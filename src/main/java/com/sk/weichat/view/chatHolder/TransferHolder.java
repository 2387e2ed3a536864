/*
 * Shows a money-transfer row made of a description, the amount with a currency suffix, and a
 * bubble dimmed once the file size is 2. The bubble's click listener calls the inherited onClick.
 * onContentClick asks the server for the transfer's details, sending the access token and the
 * message's objectId as the id. A usable result opens TransferMoneyDetailActivity with the packet
 * id and the details as JSON, any other result toasts the server's message, and a request error
 * shows the network-error toast.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.account.AccessTokenHelper;
import com.sk.weichat.pay.TransferMoneyDetailActivity;
import com.sk.weichat.ui.base.ConfigCacheHelper;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ViewClickListener;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

class TransferHolder extends BaseChatHolder {
    TextView descTv;
    TextView moneyTv;

    @Override
    public void bindViews(View view) {
        descTv = view.findViewById(R.id.chat_text_desc);
        moneyTv = view.findViewById(R.id.chat_text_money);

        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isDividerVisible() {
        return false;
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        // A file size of 2 dims the bubble to 60% opacity, and any other value restores full
        // opacity, which reused rows need.
        if (this.message.getFileSize() == 2) {
            warpView.setAlpha(0.6f);
        } else {
            warpView.setAlpha(1);
        }
        // A non-empty file path is shown as the description as it is; only an empty one falls back
        // to generated text.
        if (TextUtils.isEmpty(message.getFilePath())) {
            if (message.getFromUserId().equals(loginUserId)) {
                Friend friend = FriendDao.getInstance().getFriend(loginUserId, message.getToUserId());
                // With no friend record, descTv is left empty, as on a new row.
                if (friend != null) {
                    descTv.setText(getString(R.string.transfer_money_to_someone2,
                            TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName()));
                } else {
                    descTv.setText(null);
                }
            } else {
                descTv.setText(getString(R.string.transfer_money_to_someone3));
            }
        } else {
            descTv.setText(message.getFilePath());
        }
        // An amount with no decimal point gets ".00", e.g. "5" shows as "5.00" plus the rmb
        // string, while "5.5" is shown as it is.
        if (message.getContent().contains(".")) {
            moneyTv.setText(message.getContent() + getString(R.string.rmb));
        } else {
            moneyTv.setText(message.getContent() + ".00" + getString(R.string.rmb));
        }
        // Each bind replaces the bubble's listener with one that forwards the click to the
        // inherited onClick.
        warpView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                TransferHolder.super.onClick(v);
            }
        });
    }

    @Override
    protected void onContentClick(View v) {
        requestTransferDetail();
    }

    /**
     * 请求转账详情
     */
    private void requestTransferDetail() {
        String accessToken = AccessTokenHelper.getInstance(context).getAccessToken();
        // The server identifies the transfer by the message's objectId, not by its packet id.
        String transferId = message.getObjectId();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("id", transferId);

        OkHttpRequest.builder()
                .url(ConfigCacheHelper.getInstance(context).transferDetailUrl).params(params)
                .build().execute(new ObjectResultCallback<Transfer>(Transfer.class) {
            @Override
            public void onResponse(ObjectResult<Transfer> result) {
                // Three result codes count as usable, and only when data is present; e.g. code 1
                // with null data goes to the toast branch.
                if ((result.getResultCode() == 1 || result.getResultCode() == 100301 || result.getResultCode() == 100302)
                        && result.getData() != null) {
                    Intent intent = new Intent(context, TransferMoneyDetailActivity.class);
                    intent.putExtra("messageId", message.getPacketId());
                    intent.putExtra("transfer_detail", JSON.toJSONString(result.getData()));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetworkError(context);
            }
        });
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_transfer : R.layout.chat_to_item_transfer;
    }

}
