/*
 * Lets the user pick one of their group chats and share an incoming message into it. onCreate
 * builds a ChatMessage and passes it to MessageGuard.checkShareMessage, stopping setup if that
 * returns true; otherwise it loads the rooms off the UI thread and shows them sorted in a
 * pull-to-refresh list with a letter side bar. Tapping a room opens a ForwardPopup whose send
 * button checks the room's state, saves the message and sends it, uploading certain types first. A
 * LoadFrame shows progress, and onMessageSent switches it to success or closes it once the XMPP
 * layer reports the result for the same packet id.
 */
package com.sk.weichat.ui.systemshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendListAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.message.MessageSender;
import com.sk.weichat.AppLog;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.FriendSorter;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortModel;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ForwardPopup;
import com.sk.weichat.util.TimeSyncUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.view.LoadFrame;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareNewGroupActivity extends BaseActivity implements XmppMessageListener {

    /**
     * The single outgoing message, filled in by MessageGuard and reused for every send;
     * onMessageSent matches its packet id.
     */
    private ChatMessage chatMessage;
    private PullToRefreshListView pullRefreshList;
    private TextView dialogText;
    private LoadFrame loadFrame;
    /**
     * Kept so that a second tap can dismiss the popup that is already open before showing a new
     * one.
     */
    private ForwardPopup popupWindow;

    private FriendListAdapter adapter;
    /**
     * Sorted rows backing the list; onFriendsLoaded replaces the whole list, and item clicks index
     * into it.
     */
    private List<SortModel<Friend>> friends;
    private SideBar sideBar;
    private String userId;
    private SortHelper<Friend> sortHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        friends = new ArrayList<>();
        sortHelper = new SortHelper<>();
        userId = coreManager.getSelf().getUserId();
        chatMessage = new ChatMessage();
        // When the check returns true, onCreate returns before views, loading and listener
        // registration happen.
        if (MessageGuard.checkShareMessage(this, chatMessage)) {
            return;
        }
        initTitleBar();
        initView();
        loadFriends();
        // Registered last so that onMessageSent receives send results for this screen.
        XmppManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppManager.getInstance().removeListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareNewGroupActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.select_group_chat_instant));
    }

    private void initView() {
        pullRefreshList = findViewById(R.id.pull_refresh_list);
        adapter = new FriendListAdapter(this, friends);
        // Only a pull down from the top triggers a refresh, which reruns loadFriends.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.getRefreshableView().setAdapter(adapter);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFriends();
            }
        });
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id, not the view position, as the index into friends, so it relies
                // on the adapter's ids matching list indexes.
                Friend friend = friends.get((int) id).getBean();
                showForwardPopup(view, friend);
            }
        });

        dialogText = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // A result of -1 means no row falls under that letter, so the list stays where it
                // is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    pullRefreshList.getRefreshableView().setSelection(position);
                }
            }
        });
    }


    /**
     * 弹出popup
     */
    private void showForwardPopup(View v, Friend friend) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Each popup gets a new listener bound to the room that was tapped.
        popupWindow = new ForwardPopup(ShareNewGroupActivity.this, new ForwardClickListener(friend), friend);
        // 显示窗口
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }


    /**
     * popup窗体上控件的点击事件监听
     */
    class ForwardClickListener implements View.OnClickListener {
        private Friend friend;

        public ForwardClickListener(Friend friend) {
            this.friend = friend;
        }

        @Override
        public void onClick(View v) {
            // 隐藏弹出窗口
            popupWindow.dismiss();
            // The popup is already dismissed here, so cancel needs no further action.
            switch (v.getId()) {
                case R.id.btn_cancle: // 取消
                    break;
                case R.id.btn_send:
                    // A non-zero room flag marks a group; only groups go through the mute and
                    // status checks.
                    if (friend.getRoomFlag() != 0) {
                        // The talk time is compared in seconds, so a value of 1000 against a
                        // current time of 900 s means the room is still muted and the send is
                        // refused.
                        if (friend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                            LoadingDialogHelper.showMessageDialog(context, getString(R.string.tip_forward_ban));
                            return;
                        }
                        // Status 1, 2 and 3 each stop the send with their own message; any other
                        // value goes on to sending.
                        if (friend.getGroupStatus() == 1) {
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

                    // The frame's two buttons both call ShareExitHelper.onShareFinished before
                    // finishing; the open button also starts MainActivity.
                    loadFrame = new LoadFrame(ShareNewGroupActivity.this);
                    loadFrame.setButtons(getString(R.string.back_last_page), getString(R.string.open_im, getString(R.string.app_name)),
                            new LoadFrame.LoadFrameCallback() {
                                @Override
                                public void onBackClick() {
                                    ShareExitHelper.onShareFinished(ShareNewGroupActivity.this);
                                    //回到分享页面
                                    ShareNewGroupActivity.this.finish();
                                }

                                @Override
                                public void onOpenClick() {
                                    ShareExitHelper.onShareFinished(ShareNewGroupActivity.this);
                                    //打开主界面
                                    startActivity(new Intent(ShareNewGroupActivity.this, MainActivity.class));
                                    ShareNewGroupActivity.this.finish();
                                }
                            });
                    loadFrame.show();
                    // Sender, recipient, packet id and time are set on the shared message, and it
                    // is saved locally before any send or upload starts.
                    chatMessage.setFromUserId(userId);
                    chatMessage.setFromUserName(coreManager.getSelf().getNickName());
                    chatMessage.setToUserId(friend.getUserId());
                    // A fresh 32-character hex id from a UUID with its hyphens removed;
                    // onMessageSent uses it to recognise this send.
                    chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                    chatMessage.setTimeSend(TimeSyncUtil.getCurrentTime());
                    ChatMessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), friend.getUserId(), chatMessage);

                    // 类型1直接发送，类型2、6、9需要先上传
                    switch (chatMessage.getType()) {
                        case 1:
                            coreManager.sendMucChatMessage(friend.getUserId(), chatMessage);
                            break;
                        case 2:
                        case 6:
                        case 9:
                            if (!chatMessage.isUpload()) {// 未上传，需要先上传
                                // On success the same chatMessage is sent to the room; on failure
                                // the frame is closed and an upload toast is shown.
                                MessageSender.upload(getContext(), coreManager.getSelf().getUserId(), friend.getUserId(),
                                        chatMessage, new MessageSender.SendCallback() {
                                            @Override
                                            public void onSuccess(String packetId, ChatMessage message) {
                                                coreManager.sendMucChatMessage(friend.getUserId(), chatMessage);
                                            }

                                            @Override
                                            public void onFailure(String packetId, ChatMessage message) {
                                                loadFrame.dismiss();
                                                ToastUtil.showToast(ShareNewGroupActivity.this, getString(R.string.upload_failed));
                                            }
                                        });
                            } else {// 已上传
                                coreManager.sendMucChatMessage(friend.getUserId(), chatMessage);
                            }
                            break;
                        default:
                            // Any other type is logged and no message is sent.
                            AppLog.unreachable();
                            break;
                    }
                    break;
            }
        }
    }

    private void loadFriends() {
        // Runs queryFriends on a background thread and routes any thrown error to onLoadError.
        AsyncLoader.doAsync(this, this::onLoadError, this::queryFriends);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        AppLog.error("加载数据失败，", throwable);
        // View work has to run on the UI thread, so the static showDataError receives the activity
        // from the loader.
        AsyncLoader.runOnUiThread(this, ShareNewGroupActivity::showDataError);
    }

    private static void showDataError(ShareNewGroupActivity activity) throws Exception {
        // Stops the refresh spinner so a failed load does not leave it spinning.
        activity.pullRefreshList.onRefreshComplete();
        ToastUtil.showToast(activity, R.string.data_exception);
    }

    private void queryFriends(AsyncLoader.LoadCallback<ShareNewGroupActivity> callback) throws Exception {
        long start = System.currentTimeMillis();
        // Loads only the rooms for this user; FriendSorter fills existMap, which is later handed
        // to the side bar.
        List<Friend> friendList = FriendDao.getInstance().getAllRooms(userId);
        Map<String, Boolean> existMap = new HashMap<>();
        List<SortModel<Friend>> sortModels = FriendSorter.sort(friendList, existMap, Friend::getShowName);

        // 至少等待200毫秒再刷新界面
        long remaining = 200 - (System.currentTimeMillis() - start);
        long delay = remaining >= 0 ? remaining : 0;
        callback.uiThread(onFriendsLoaded(existMap, sortModels), delay);
    }

    private AsyncLoader.UiTask<ShareNewGroupActivity> onFriendsLoaded(Map<String, Boolean> existMap, List<SortModel<Friend>> sortModels) {
        // Runs on the UI thread and swaps in the new list, so later item clicks index the fresh
        // rows.
        return activity -> {
            sideBar.setExistMap(existMap);
            friends = sortModels;
            adapter.setData(sortModels);
            pullRefreshList.onRefreshComplete();
        };
    }

    @Override
    public void onMessageSent(int messageState, String packetId) {
        // Results with no packet id are ignored.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // A UI update broadcast goes out for every result with an id, not only for this screen's
        // message.
        BroadcastSender.sendUiUpdate(context);
        if (chatMessage != null && TextUtils.equals(chatMessage.getPacketId(), packetId)) {
            // Only state 1 for this screen's own packet id switches the frame to success. Other
            // states close it with a network error.
            if (messageState == 1) {
                if (loadFrame != null) {
                    loadFrame.showSendSuccess();
                }
            } else if (loadFrame != null) {
                loadFrame.dismiss();
                ToastUtil.showNetworkError(context);
            }
        }
    }

    @Override
    public boolean onMessageIntercept(String msgId, ChatMessage message, boolean debug) {
        // Returns false for every message, so this screen never intercepts incoming messages.
        return false;
    }
}
