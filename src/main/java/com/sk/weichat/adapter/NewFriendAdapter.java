/*
 * Binds friend-request messages into list rows with an avatar, a nickname, a description line, an
 * info line and a row of pass/ignore buttons. getView resets the recycled row and wires the
 * buttons and avatar to the current position and message. It then copies the message's nickname
 * and content into shared fields and hands the numeric state to bindState, which picks the texts
 * and whether the buttons replace the info line. Button taps go to the FriendActionListener given
 * at construction, which receives only the row position, so the caller looks up the message in its
 * own list.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.other.BasicInfoActivity;
import com.sk.weichat.util.ViewUtil;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Receives button callbacks; when it is null, taps do nothing.
     */
    private FriendActionListener listener;
    private List<NewFriendMessage> messages;
    /**
     * Set from the message in each getView call just before bindState reads them, so they only
     * ever hold the values of the row bound last.
     */
    private String remark = null;
    private String nickName = null;
    private String loginUserId;
    /**
     * Reassigned to the buttons of whichever row getView bound last.
     */
    Button passButton;
    Button ignoreButton;

    /**
     * Every callback carries the list position of the tapped row.
     */
    public interface FriendActionListener {
        void onDetail(int position);

        void onDelete(int position);

        void onPass(int position);

        void onIgnore(int position);

    }

    /**
     * The message list is kept by reference; getCount and getView read it on each call.
     */
    public NewFriendAdapter(Context context, String loginUserId, List<NewFriendMessage> messages, FriendActionListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        this.loginUserId = loginUserId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_new_friend, parent, false);
        }
        ImageView avatarIv = ViewUtil.getView(convertView, R.id.avatar_img);
        TextView nickNameTv = ViewUtil.getView(convertView, R.id.nick_name_tv);
        TextView desTv = ViewUtil.getView(convertView, R.id.des_tv);
        View actionLl = ViewUtil.getView(convertView, R.id.action_ll);
        TextView info = ViewUtil.getView(convertView, R.id.tv_info);
        passButton = ViewUtil.getView(convertView, R.id.action_btn_1);
        ignoreButton = ViewUtil.getView(convertView, R.id.action_btn_2);

        final NewFriendMessage message = messages.get(position);
        AvatarLoader.getInstance().displayNamedAvatar(message.getNickName(), message.getUserId(), avatarIv, true);
        nickNameTv.setText(message.getNickName());
        // Reset to the default layout (action row hidden, info shown and empty) before the state checks.
        // Otherwise a recycled row would keep buttons left over from an earlier state.
        actionLl.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
        info.setText(null);
        // New listeners are made on every bind so a recycled row reports its current position, not
        // the one it was first inflated for.
        passButton.setOnClickListener(new PassClickListener(position));
        ignoreButton.setOnClickListener(new IgnoreClickListener(position));
        // 接受 忽略
        passButton.setText(R.string.pass);
        ignoreButton.setText(R.string.ignore);
        // Tapping the avatar opens the user's profile screen, passing the message's user id under
        // the "userId" extra.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BasicInfoActivity.class);
                intent.putExtra("userId", message.getUserId());
                context.startActivity(intent);
            }
        });

        int state = message.getState();
        Log.e("state", "-----" + state);
        // These must be set before bindState runs, because several states build their texts from
        // them.
        nickName = message.getNickName();
        remark = message.getContent();

        // State 11 swaps the info line for the buttons here; bindState then fills the description
        // and the hidden info line with the message content.
        if (state == 11) {
            actionLl.setVisibility(View.VISIBLE);
            info.setVisibility(View.GONE);
        }

        bindState(state, message.getUserId(), desTv, actionLl, info);

        return convertView;
    }

    /**
     * Maps the numeric state to the row's texts. States 10 to 13 and 17 to 19 write both the
     * description and the info line. States 14, 15 and 21 write the description and swap the info
     * line for the buttons. States 16, 20, 22 and 24 to 26 write only the description, so the info
     * line stays empty from the reset in getView. Any state not listed keeps whatever description
     * the row last showed.
     */
    private void bindState(int state, String userId, TextView desTv, View actionLl, TextView info) {
        switch (state) {
            case 10:
                desTv.setText(context.getString(R.string.wait_pass));
                info.setText(context.getString(R.string.wait_pass));
                break;
            case 11:
                desTv.setText(remark);
                info.setText(remark);
                break;
            case 12:
                desTv.setText(context.getString(R.string.friend_object_passed));
                info.setText(context.getString(R.string.friend_object_passed));
                break;
            case 13:
                desTv.setText(context.getString(R.string.friend_object_passgo));
                info.setText(context.getString(R.string.friend_object_passgo));
                break;
            case 14:
                desTv.setText(remark);
                actionLl.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                break;
            case 15:
                desTv.setText(remark);
                actionLl.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                break;
            case 16:
                desTv.setText(remark);
                break;
            case 17:
                // The name and the string are joined with no separator: nickname "Ann" gives "Ann"
                // directly followed by the delete_me text.
                desTv.setText(nickName + context.getString(R.string.delete_me));
                info.setText(nickName + context.getString(R.string.delete_me));
                break;
            case 18:
                desTv.setText(context.getString(R.string.added_black_list) + nickName);
                info.setText(context.getString(R.string.added_black_list) + nickName);
                break;

            case 19:
                //被-加好友作者加入黑名单
                desTv.setText(nickName + context.getString(R.string.friend_object_pulled_black));
                info.setText(nickName + context.getString(R.string.friend_object_pulled_black));
                break;
            case 20:
                // 清空
                desTv.setText("");
                break;
            case 21://add me friend
                desTv.setText(nickName + context.getString(R.string.add_me_as_friend));
                actionLl.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                break;
            case 22:

                // Looks the sender up among the logged-in user's friends. A stored status of 8
                // selects the added_notice_friend wording; a missing friend or any other status
                // selects added_friend.
                Friend friend = FriendDao.getInstance().getFriend(loginUserId, userId);
                if (friend != null && friend.getStatus() == 8) {
                    desTv.setText(context.getString(R.string.added_notice_friend) + nickName);
                } else {
                    desTv.setText(context.getString(R.string.added_friend) + nickName);
                }
                break;
            case 24:
                //被-加好友作者拉出黑名单
                desTv.setText(nickName + context.getString(R.string.cancel_black_me));
                break;
            case 25:
                desTv.setText(MyApplication.getContext().getString(R.string.add_by_address));
                break;
            case 26:
                desTv.setText(remark);
                break;
            default:
                break;
        }
    }


    /**
     * Keeps the position fixed when it is created and forwards a tap to onPass when a listener is
     * set.
     */
    private class PassClickListener implements View.OnClickListener {

        private int position;

        public PassClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPass(position);
            }
        }
    }

    /**
     * Keeps the position fixed when it is created and forwards a tap to onIgnore when a listener
     * is set.
     */
    private class IgnoreClickListener implements View.OnClickListener {

        private int position;

        public IgnoreClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onIgnore(position);
            }
        }
    }

    /**
     * Forwards a tap to onDelete with the position captured at construction, if a listener is set.
     */
    private class DeleteClickListener implements View.OnClickListener {

        private int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDelete(position);
            }
        }
    }


    /**
     * Forwards a tap to onDetail with the position captured at construction, if a listener is set.
     */
    private class DetailClickListener implements View.OnClickListener {

        private int position;

        public DetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDetail(position);
            }
        }
    }
}
