/*
 * Presents recent conversations as targets for content shared into the app and sends that content
 * to the one the user confirms. onCreate checks the login state and hands off to SplashActivity
 * when a redirect is needed. Otherwise it passes the single chatMessage to MessageGuard and,
 * unless that ends the screen, builds the list and registers as XMPP listener and finish-broadcast
 * receiver. A tap on a row opens a ForwardPopup whose send button goes through dispatchAction to
 * sendToFriend, which stamps, stores and sends chatMessage, uploading first for some types.
 * onMessageSent matches packetId against chatMessage to move the LoadFrame to success or error.
 */
package com.sk.weichat.ui.systemshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.AppLog;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.helper.LoginSessionHelper;
import com.sk.weichat.ui.message.MessageSender;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.SplashActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ForwardPopup;
import com.sk.weichat.util.AppUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.TimeSyncUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.LoadFrame;
import com.sk.weichat.view.MessageAvatar;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import java.util.List;
import java.util.UUID;

public class ShareNearChatFriendActivity extends BaseActivity implements View.OnClickListener, XmppMessageListener {

    private ListView listView;
    /**
     * Recent conversations of the current user, read once in loadRecentFriends; the adapter and
     * row clicks both read this list directly.
     */
    private List<Friend> friends;
    private ForwardPopup popupWindow;// 转发的弹出框
    private LoadFrame loadFrame;
    /**
     * The one message this screen sends: created in onCreate, completed in sendToFriend, and its
     * packetId is what onMessageSent compares against.
     */
    private ChatMessage chatMessage;
    /**
     * Set in onCreate when the login state sends the user to SplashActivity instead of this
     * screen.
     */
    private boolean needRedirect;

    public ShareNearChatFriendActivity() {
        // noLoginRequired() is called at construction, before onCreate; whether this screen may
        // stay is decided in onCreate from LoginSessionHelper.
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_share);

        int loginStatus = LoginSessionHelper.checkStatus(context, coreManager);
        // STATUS_NO_USER and any status not listed always redirect; statuses 2, STATUS_USER_FULL
        // and 5 stay here unless the login_conflict preference is true, in which case they
        // redirect too.
        switch (loginStatus) {
            case LoginSessionHelper.STATUS_NO_USER:
                needRedirect = true;
                break;
            case 2:
            case LoginSessionHelper.STATUS_USER_FULL:
            case 5:
                if (PreferenceUtil.getBoolean(this, "login_conflict", false)) {
                    needRedirect = true;
                }
                break;
            default:
                needRedirect = true;
                break;
        }
        // Returning here skips the listener and receiver registration at the end of onCreate.
        if (needRedirect) {
            startActivity(new Intent(context, SplashActivity.class));
            finish();
            return;
        }
        // autoLogin only runs for users allowed to stay, before the message and list are built.
        coreManager.autoLogin();
        chatMessage = new ChatMessage();
        // 系统分享消息检测
        if (MessageGuard.checkShareMessage(this, chatMessage)) {
            // A true result ends onCreate here, before any title bar, list or listeners are set
            // up.
            return;
        }
        initTitleBar();
        loadRecentFriends();
        initViews();

        // From here on onMessageSent hears the result of every outgoing message, not only this
        // screen's, and filters by packetId.
        XmppManager.getInstance().addListener(this);
        // Any broadcast carrying this action finishes this screen while it is alive.
        registerReceiver(finishReceiver, new IntentFilter("com.example.chat.action.finish_activity"));
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or null action is skipped before the comparison, so equals is never called
            // on null.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("com.example.chat.action.finish_activity")) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed in every case, also when onCreate returned before adding it.
        XmppManager.getInstance().removeListener(this);
        // listView is set only on the path that went on to register the receiver.
        if (listView != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.most_recent_contact));
    }

    private void loadRecentFriends() {
        // Scoped to the current user's id; the result lands in the field the adapter reads.
        friends = FriendDao.getInstance().getRecentFriends(coreManager.getSelf().getUserId());
        // 剔除 小助手 消息
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUserId().equals("10001")) {
                friends.remove(i);
            }
        }

    }

    private void initViews() {
        findViewById(R.id.tv_create_newmessage).setOnClickListener(this);
        findViewById(R.id.ll_send_life_circle).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_send_life_circle).setOnClickListener(this);
        listView = findViewById(R.id.lv_recently_message);
        // The adapter reads friends directly, which is why loadRecentFriends runs before initViews
        // in onCreate.
        listView.setAdapter(new RecentFriendAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes friends as is, since this ListView has no header views.
            Friend friend = friends.get(position);
            showSharePopup(view, friend);
        });
    }

    /**
     * Binds the confirmation popup's buttons to the tapped friend; only btn_send leads to a send,
     * through dispatchAction.
     */
    class PopupClickListener implements View.OnClickListener {
        private Friend friend;

        PopupClickListener(Friend friend) {
            this.friend = friend;
        }

        @Override
        public void onClick(View v) {
            // The popup is closed first for either button.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_cancle:// 取消转发
                    break;
                case R.id.btn_send:// 发送
                    dispatchAction(ACTION_SEND, friend);
                    break;
            }
        }
    }

    class RecentFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty list rather than failing.
            return friends != null ? friends.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return friends != null ? friends.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return friends != null ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ShareNearChatFriendActivity.this, R.layout.item_recently_contacts, null);
                holder = new ViewHolder();
                holder.avatar = convertView.findViewById(R.id.iv_recently_contacts_head);
                holder.nameView = convertView.findViewById(R.id.tv_recently_contacts_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows reuse the ViewHolder kept in the view tag; the remark name is shown, or the
            // nickname when the remark name is empty.
            Friend friend = friends.get(position);
            holder.avatar.fillData(friend);
            holder.nameView.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
            return convertView;
        }
    }

    class ViewHolder {
        MessageAvatar avatar;
        TextView nameView;
    }

    private void showSharePopup(View parent, Friend friend) {
        // Closing any open popup first keeps at most one confirmation on screen; each new one
        // carries a listener bound to the tapped friend.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 弹出要转发的好友确认
        popupWindow = new ForwardPopup(ShareNearChatFriendActivity.this, new PopupClickListener(friend), friend);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onMessageSent(int success, String packetId) {
        // Results without a packetId are dropped, without even the UI refresh broadcast.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // 刷新界面
        BroadcastSender.sendUiUpdate(context);
        // Only the packetId set in sendToFriend shows success. A failed send closes the progress
        // frame with a network error.
        if (chatMessage != null && TextUtils.equals(chatMessage.getPacketId(), packetId)) {
            if (success == 1) {
                if (loadFrame != null) loadFrame.showSendSuccess();
            } else if (loadFrame != null) {
                loadFrame.dismiss();
                ToastUtil.showNetworkError(context);
            }
        }
    }

    @Override
    public boolean onMessageIntercept(String msgId, ChatMessage message, boolean debug) {
        return false; // 不拦截
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_newmessage:
                // The header actions pass null as friend, since only ACTION_SEND uses it.
                dispatchAction(ACTION_CREATE_NEW, null);
                break;
            case R.id.tv_send_life_circle:
                dispatchAction(ACTION_SEND_LIFE_CIRCLE, null);
                break;
            default:
                break;
        }
    }

    /**
     * Action codes for dispatchAction; ACTION_SEND is the only one that needs a friend.
     */
    private static final int ACTION_CREATE_NEW = 1;
    private static final int ACTION_SEND_LIFE_CIRCLE = 2;
    private static final int ACTION_SEND = 3;

    /**
     * Both navigation actions reuse this screen's own Intent, retargeted with setClass, so
     * whatever extras arrived with the share travel on; any other code, in practice ACTION_SEND,
     * goes to sendToFriend.
     */
    private void dispatchAction(int action, Friend friend) {
        if (action == ACTION_CREATE_NEW) {
            Intent intent = getIntent();
            intent.setClass(ShareNearChatFriendActivity.this, ShareNewFriendActivity.class);
            startActivity(intent);
        } else if (action == ACTION_SEND_LIFE_CIRCLE) {
            Intent intent = getIntent();
            intent.setClass(ShareNearChatFriendActivity.this, ShareLifeCircleProxyActivity.class);
            startActivity(intent);
        } else {
            sendToFriend(friend);
        }
    }

    public void sendToFriend(final Friend friend) {
        if (friend.getRoomFlag() != 0) {// 群聊消息,判断该群是否被禁言或者该成员已被踢出群组
            // roomTalkTime is compared in seconds: with a value of 1000 and a current time of 900
            // s the group is still muted and nothing is sent.
            if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                LoadingDialogHelper.showMessageDialog(context, getString(R.string.tip_forward_ban));
                return;
            }
            if (friend.getGroupStatus() == 1) { // 状态：被踢出，弹出提示后不再进行跳转
                LoadingDialogHelper.showMessageDialog(context, getString(R.string.tip_forward_kick));
                return;
            } else if (friend.getGroupStatus() == 2) {
                LoadingDialogHelper.showMessageDialog(context, getString(R.string.tip_forward_disbanded));
                return;
            } else if (friend.getGroupStatus() == 3) {
                LoadingDialogHelper.showMessageDialog(context, getString(R.string.tip_group_disable_by_service));
                return;
            }
        }

        // From here a LoadFrame covers the screen; onMessageSent turns it to success, or it is
        // dismissed on upload or send failure.
        loadFrame = new LoadFrame(ShareNearChatFriendActivity.this);
        loadFrame.setButtons(getString(R.string.back_last_page), getString(R.string.open_im,
                getString(R.string.app_name)), new LoadFrame.LoadFrameCallback() {

            @Override
            public void onBackClick() {// 回到上级页面
                // Whether the task also goes to the background before finishing is left to
                // AppUtil.needMoveTaskToBack.
                if (AppUtil.needMoveTaskToBack()) {
                    moveTaskToBack(true);
                }
                finish();
            }

            @Override
            public void onOpenClick() {// 打开主界面
                startActivity(new Intent(ShareNearChatFriendActivity.this, MainActivity.class));
                finish();
            }
        });
        loadFrame.show();

        // Sender, receiver, a fresh packetId and the synced time are stamped on each send; the
        // packetId is a random UUID with hyphens removed, 32 hex characters, and is what
        // onMessageSent matches.
        chatMessage.setFromUserId(coreManager.getSelf().getUserId());
        chatMessage.setFromUserName(coreManager.getSelf().getNickName());
        chatMessage.setToUserId(friend.getUserId());
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeSyncUtil.getCurrentTime());

        // 先往本地存一条
        ChatMessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), friend.getUserId(), chatMessage);
        // Type 1 is forwarded at once; types 2, 6 and 9 are forwarded right away if isUpload() is
        // true, else only after their upload succeeds; any other type reaches AppLog.unreachable
        // and is neither uploaded nor sent.
        switch (chatMessage.getType()) {
            case 1:
                forwardMessage(friend);
                break;
            case 2:
            case 6:
            case 9:
                if (chatMessage.isUpload()) {
                    forwardMessage(friend);
                } else {
                    MessageSender.upload(getContext(), coreManager.getSelf().getUserId(), friend.getUserId(), chatMessage, new MessageSender.SendCallback() {
                        @Override
                        public void onSuccess(String packetId, ChatMessage message) {
                            forwardMessage(friend);
                        }

                        @Override
                        public void onFailure(String packetId, ChatMessage message) {
                            // The frame is dismissed here because forwardMessage is not called, so
                            // no send result for this packetId reaches onMessageSent.
                            loadFrame.dismiss();
                            ToastUtil.showToast(ShareNearChatFriendActivity.this, getString(R.string.upload_failed));
                        }
                    });
                }
                break;
            default:
                AppLog.unreachable();
        }
    }

    // 点击了转发
    private void forwardMessage(Friend friend) {
        // roomFlag 1 takes the group chat path and any other value the one-to-one path, while the
        // group checks in sendToFriend test roomFlag != 0.
        if (friend.getRoomFlag() == 1) {// 群聊消息
            coreManager.sendMucChatMessage(friend.getUserId(), chatMessage);
        } else {
            coreManager.sendChatMessage(friend.getUserId(), chatMessage);
        }
    }
}
