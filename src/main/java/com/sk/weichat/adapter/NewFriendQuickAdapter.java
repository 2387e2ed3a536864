/*
 * Binds friend-request messages into rows of a BaseQuickAdapter, which inflates and recycles the
 * row layout itself. convert hides the action row, wires the pass and ignore buttons and the
 * avatar, and then lets bindState choose the description from the message's numeric state and
 * decide whether the buttons show. Pass taps report the row position, while ignore taps report the
 * message object itself. Both go through the NewFriendListener given at construction.
 */
package com.sk.weichat.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.other.BasicInfoActivity;

import org.jetbrains.annotations.NotNull;

public class NewFriendQuickAdapter extends BaseQuickAdapter<NewFriendMessage, BaseViewHolder> {

    private String loginUserId;
    /**
     * Called on every button tap without a null check, so it must be non-null before any row can
     * be tapped.
     */
    private NewFriendListener listener;

    public NewFriendQuickAdapter(String loginUserId, NewFriendListener listener) {
        // Passing the layout to the superclass lets the library inflate and recycle rows, so
        // convert only fills them.
        super(R.layout.row_new_friend);
        this.loginUserId = loginUserId;
        this.listener = listener;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, NewFriendMessage message) {
        ImageView avatarIv = helper.getView(R.id.avatar_img);
        TextView nickNameTv = helper.getView(R.id.nick_name_tv);
        TextView desTv = helper.getView(R.id.des_tv);
        View actionLl = helper.getView(R.id.action_ll);

        // 接受 忽略
        Button passButton = helper.getView(R.id.action_btn_1);
        Button ignoreButton = helper.getView(R.id.action_btn_2);
        // The pass handler asks the holder for its position at tap time, so it follows the row if
        // items shift. The ignore handler keeps the message bound in this call.
        passButton.setOnClickListener(v -> onPassClick(helper, v));
        ignoreButton.setOnClickListener(v -> onIgnoreClick(message, v));

        AvatarLoader.getInstance().displayNamedAvatar(message.getNickName(), message.getUserId(), avatarIv, true);
        nickNameTv.setText(message.getNickName());

        // Hidden by default so a recycled row does not keep buttons from an earlier state; the
        // state 11 check or bindState shows them again.
        actionLl.setVisibility(View.GONE);

        passButton.setText(R.string.pass);
        ignoreButton.setText(R.string.ignore);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BasicInfoActivity.class);
                intent.putExtra("userId", message.getUserId());
                getContext().startActivity(intent);
            }
        });

        int state = message.getState();
        // State 11 shows the buttons, as states 14, 15 and 21 do inside bindState.
        if (state == 11) {
            actionLl.setVisibility(View.VISIBLE);
        }
        bindState(message, desTv, actionLl);
    }

    private void onPassClick(BaseViewHolder helper, View v) {
        listener.onPass(helper.getPosition());
    }

    private void onIgnoreClick(NewFriendMessage message, View v) {
        listener.onIgnore(message);
    }

    /**
     * Follows the same state table as NewFriendAdapter.bindState but has no info line. Each listed
     * state sets only the description, and states 14, 15 and 21 also show the buttons. Any state
     * not listed keeps the description the recycled row last showed.
     */
    private void bindState(NewFriendMessage message, TextView desTv, View actionLl) {
        switch (message.getState()) {
            case 10:
                desTv.setText(getContext().getString(R.string.wait_pass));
                break;
            case 11:
                desTv.setText(message.getContent());
                break;
            case 12:
                desTv.setText(getContext().getString(R.string.friend_object_passed));
                break;
            case 13:
                desTv.setText(getContext().getString(R.string.friend_object_passgo));
                break;
            case 14:
                desTv.setText(message.getContent());
                actionLl.setVisibility(View.VISIBLE);
                break;
            case 15:
                desTv.setText(message.getContent());
                actionLl.setVisibility(View.VISIBLE);
                break;
            case 16:
                desTv.setText(message.getContent());
                break;
            case 17:
                desTv.setText(message.getNickName() + getContext().getString(R.string.delete_me));
                break;
            case 18:
                desTv.setText(getContext().getString(R.string.added_black_list) + message.getNickName());
                break;
            case 19:
                //被-加好友作者加入黑名单
                desTv.setText(message.getNickName() + getContext().getString(R.string.friend_object_pulled_black));
                break;
            case 20:
                // 清空
                desTv.setText("");
                break;
            case 21://add me friend
                desTv.setText(message.getNickName() + getContext().getString(R.string.add_me_as_friend));
                actionLl.setVisibility(View.VISIBLE);
                break;
            case 22:
                // Looks the sender up among the logged-in user's friends. A stored status of 8
                // picks the added_notice_friend wording; a missing friend or any other status
                // picks added_friend.
                Friend friend = FriendDao.getInstance().getFriend(loginUserId, message.getUserId());
                if (friend != null && friend.getStatus() == 8) {
                    desTv.setText(getContext().getString(R.string.added_notice_friend) + message.getNickName());
                } else {
                    desTv.setText(getContext().getString(R.string.added_friend) + message.getNickName());
                }
                break;
            case 24:
                //被-加好友作者拉出黑名单
                desTv.setText(message.getNickName() + getContext().getString(R.string.cancel_black_me));
                break;
            case 25:
                desTv.setText(MyApplication.getContext().getString(R.string.add_by_address));
                break;
            case 26:
                desTv.setText(message.getContent());
                break;
            default:
                break;
        }
    }

    /**
     * onPass gets the adapter position at tap time; onIgnore gets the bound message.
     */
    public interface NewFriendListener {
        void onPass(int position);
        void onIgnore(NewFriendMessage message);
    }
}
