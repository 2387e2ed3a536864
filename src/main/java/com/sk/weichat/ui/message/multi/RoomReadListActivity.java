/*
 * Shows, page by page, who has read one group message. The base list screen drives it. initView
 * reads packetId and roomId from the intent and takes the current user's id. loadData asks
 * ChatMessageDao for the read-list page for those three values and hands it to update, and the
 * view-holder callbacks inflate and fill one row per entry. Each row shows the reader's avatar and
 * name, the full read time after a prefix, and a relative time.
 */
package com.sk.weichat.ui.message.multi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseListActivity;
import com.sk.weichat.util.TimeSyncUtil;
import com.sk.weichat.view.HeadView;

import java.util.List;

public class RoomReadListActivity extends BaseListActivity {

    String packetId;
    private String roomId;
    private String currentUserId;

    private List<ChatMessage> mData;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ReadHolder) holder, position);
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(R.string.read_list);

        packetId = getIntent().getStringExtra("packetId");
        roomId = getIntent().getStringExtra("roomId");
        currentUserId = ApiUrls.getSelf().getUserId();
    }

    @Override
    public void loadData(int page) {
        // bindHolder reads rows from mData, so this field holds the list most recently passed to
        // update.
        mData = ChatMessageDao.getInstance().getReadList(currentUserId, roomId, packetId, page);
        update(mData);
    }

    public ReadHolder createHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.row_nearly_message, parent, false);
        return new ReadHolder(view);
    }

    public void bindHolder(ReadHolder holder, int position) {
        ChatMessage chatMessage = mData.get(position);
        AvatarLoader.getInstance().displayNamedAvatar(chatMessage.getFromUserName(), chatMessage.getFromUserId(), holder.avatar, true);
        holder.nickName.setText(chatMessage.getFromUserName());
        // 时间戳
        String content = TimeSyncUtil.formatDateTime(chatMessage.getTimeSend());
        holder.content.setText(getString(R.string.prefix_read_time) + content);
        content = TimeSyncUtil.formatFriendlyTime(this, chatMessage.getTimeSend());
        holder.time.setText(content);
    }

    /**
     * Wraps a reused conversation-row layout. The count, no-push and reply icons are hidden, and
     * the avatar is set visible explicitly.
     */
    public class ReadHolder extends RecyclerView.ViewHolder {

        public HeadView avatar;
        public TextView nickName;
        public TextView content;
        public TextView time;

        public ReadHolder(View view) {
            super(view);
            // 复用的布局，隐藏这里用不到的控件
            view.findViewById(R.id.num_tv).setVisibility(View.GONE);
            view.findViewById(R.id.not_push_iv).setVisibility(View.GONE);
            view.findViewById(R.id.replay_iv).setVisibility(View.GONE);

            avatar = view.findViewById(R.id.avatar_imgS);
            nickName = view.findViewById(R.id.nick_name_tv);
            content = view.findViewById(R.id.content_tv);
            time = view.findViewById(R.id.time_tv);

            avatar.setVisibility(View.VISIBLE);

        }

    }

}
