/*
 * Lists all of the user's friends, sorted and indexed by letter, as targets for shared content,
 * and sends that content to the one the user confirms. onCreate builds chatMessage and lets
 * MessageGuard end the screen early. Otherwise it sets up the pull-to-refresh list and starts a
 * load through AsyncLoader, whose result applyData swaps into the adapter, side bar and the list
 * that item clicks read. Confirming the popup stamps, stores and sends chatMessage, uploading
 * first for some types, and onMessageSent matches packetId to finish the LoadFrame. The header row
 * forwards the incoming Intent to ShareNewGroupActivity.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.AppLog;
import com.sk.weichat.adapter.FriendListAdapter;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastSender;
import com.sk.weichat.ui.message.MessageSender;
import com.sk.weichat.sortlist.FriendSorter;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortModel;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ForwardPopup;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.TimeSyncUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.LoadFrame;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 系统分享，分享到指定人的会话
 */
public class ShareNewFriendActivity extends BaseActivity implements View.OnClickListener, XmppMessageListener {
    private PullToRefreshListView refreshListView;
    private FriendListAdapter friendAdapter;
    private TextView letterHint;
    private SideBar sideBar;
    /**
     * Replaced wholesale by applyData; item clicks index into whichever list is current, the same
     * one the adapter was given.
     */
    private List<SortModel<Friend>> sortedFriends;
    private SortHelper<Friend> sortHelper;
    /**
     * Read once in onCreate and used by loadData to fetch the friend list.
     */
    private String userId;
    private ForwardPopup popupWindow;// 转发的弹出框
    private LoadFrame loadFrame;
    /**
     * The one message this screen sends; its packetId is what onMessageSent compares against.
     */
    private ChatMessage chatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchat_person_selected);
        // Empty list and helper exist before the adapter is built, so it starts with no rows
        // instead of null.
        sortedFriends = new ArrayList<>();
        sortHelper = new SortHelper<>();

        // userId is read before MessageGuard runs, so coreManager.getSelf() must already be usable
        // here; this screen makes no login check of its own.
        userId = coreManager.getSelf().getUserId();
        chatMessage = new ChatMessage();

        // 系统分享消息检测
        if (MessageGuard.checkShareMessage(this, chatMessage)) {
            // A true result returns before views exist, leaving refreshListView null for
            // onDestroy.
            return;
        }

        initTitleBar();
        initViews();
        // Runs after initViews because applyData writes into the adapter, side bar and refresh
        // list created there.
        loadFriends();
        XmppManager.getInstance().addListener(this);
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
        // The listener is removed even when onCreate returned early and never added it; the
        // receiver only when onCreate got as far as the views, and so registered it.
        super.onDestroy();
        XmppManager.getInstance().removeListener(this);
        if (refreshListView != null) {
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

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.select_contacts));
    }

    private void initViews() {
        refreshListView = findViewById(R.id.pull_refresh_list);
        View headerView = View.inflate(this, R.layout.item_headview_creategroup_chat, null);
        // Clicks on this header row go to onClick, which acts on rl_headview_instant_group; the
        // row also shifts list positions, which the side bar jump makes up for.
        refreshListView.getRefreshableView().addHeaderView(headerView);
        headerView.setOnClickListener(this);
        // Only pull-down refresh is enabled; each refresh reloads and re-sorts the whole friend
        // list.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        friendAdapter = new FriendListAdapter(this, sortedFriends);
        refreshListView.getRefreshableView().setAdapter(friendAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadFriends();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, indexes sortedFriends, since positions in this
                // ListView count the header row.
                Friend friend = sortedFriends.get((int) id).getBean();
                showSharePopup(view, friend);
            }
        });

        letterHint = findViewById(R.id.text_dialog);
        sideBar = findViewById(R.id.sidebar);
        sideBar.setTextView(letterHint);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                int position = friendAdapter.getPositionForSection(letter.charAt(0));
                // -1 means no friend under that letter, so nothing scrolls; otherwise the header
                // count is added, e.g. adapter position 4 becomes list position 5 with the one
                // header.
                if (position != -1) {
                    ListView listView = refreshListView.getRefreshableView();
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });
    }

    /**
     * Binds the popup buttons to the chosen friend; send does the whole share inline: show the
     * LoadFrame, stamp and save chatMessage, then send or upload and then send.
     */
    class ShareNewPopupClickListener implements View.OnClickListener {
        private Friend friend;

        public ShareNewPopupClickListener(Friend friend) {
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
                    loadFrame = new LoadFrame(ShareNewFriendActivity.this);
                    loadFrame.setButtons(getString(R.string.back_last_page), getString(R.string.open_im, getString(R.string.app_name)), new LoadFrame.LoadFrameCallback() {
                        @Override
                        public void onBackClick() {// 回到上级页面
                            // Both buttons call ShareExitHelper.onShareFinished; open then also
                            // starts MainActivity and finishes this screen.
                            ShareExitHelper.onShareFinished(ShareNewFriendActivity.this);
                        }

                        @Override
                        public void onOpenClick() {// 打开主界面
                            ShareExitHelper.onShareFinished(ShareNewFriendActivity.this);
                            startActivity(new Intent(ShareNewFriendActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                    loadFrame.show();

                    chatMessage.setFromUserId(coreManager.getSelf().getUserId());
                    chatMessage.setFromUserName(coreManager.getSelf().getNickName());
                    chatMessage.setToUserId(friend.getUserId());
                    // A random UUID with hyphens removed, 32 hex characters, new on each send;
                    // onMessageSent matches results against it.
                    chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                    chatMessage.setTimeSend(TimeSyncUtil.getCurrentTime());

                    // 先往本地存一条
                    ChatMessageDao.getInstance().saveMessage(coreManager.getSelf().getUserId(), friend.getUserId(), chatMessage);
                    // Type 1 is sent at once; types 2, 6 and 9 are sent right away if isUpload()
                    // is true, else only after their upload succeeds; other types reach
                    // AppLog.unreachable and nothing is sent.
                    switch (chatMessage.getType()) {
                        case 1:
                            coreManager.sendChatMessage(friend.getUserId(), chatMessage);
                            break;
                        case 2:
                        case 6:
                        case 9:
                            if (chatMessage.isUpload()) {
                                coreManager.sendChatMessage(friend.getUserId(), chatMessage);
                            } else {
                                MessageSender.upload(getContext(), coreManager.getSelf().getUserId(), friend.getUserId(), chatMessage, new MessageSender.SendCallback() {
                                    @Override
                                    public void onSuccess(String packetId, ChatMessage message) {
                                        coreManager.sendChatMessage(friend.getUserId(), chatMessage);
                                    }

                                    @Override
                                    public void onFailure(String packetId, ChatMessage message) {
                                        // No send follows a failed upload, so the frame is
                                        // dismissed here rather than in onMessageSent.
                                        loadFrame.dismiss();
                                        ToastUtil.showToast(ShareNewFriendActivity.this, getString(R.string.upload_failed));
                                    }
                                });
                            }
                            break;
                        default:
                            AppLog.unreachable();
                    }
                    break;
            }
        }
    }

    private void showSharePopup(View parent, Friend friend) {
        // Closing any open popup first keeps at most one confirmation on screen; each new one
        // carries a listener bound to the tapped friend.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // 弹出要转发的好友确认
        popupWindow = new ForwardPopup(this, new ShareNewPopupClickListener(friend), friend);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void loadFriends() {
        // loadData produces the result and posts it back through its callback; any error goes to
        // onLoadError.
        AsyncLoader.doAsync(this, this::onLoadError, this::loadData);
    }

    /**
     * Logs the failure, then on the UI thread stops the refresh indicator and shows a data error
     * toast.
     */
    private void onLoadError(Throwable e) throws Exception {
        AppLog.error("加载数据失败，", e);
        AsyncLoader.runOnUiThread(this, ShareNewFriendActivity::showDataError);
    }

    private static void showDataError(ShareNewFriendActivity activity) throws Exception {
        activity.refreshListView.onRefreshComplete();
        ToastUtil.showToast(activity, R.string.data_exception);
    }

    /**
     * FriendSorter.sort is also given existMap, which applyData hands to the side bar; the result
     * is posted at least 200 ms after start, so a 50 ms load waits 150 ms more and a 300 ms load
     * gives -100, clamped to 0.
     */
    private void loadData(AsyncLoader.LoadCallback<ShareNewFriendActivity> callback) throws Exception {
        long start = System.currentTimeMillis();

        List<Friend> friends = FriendDao.getInstance().getAllFriends(userId);
        final Map<String, Boolean> existMap = new HashMap<String, Boolean>();
        final List<SortModel<Friend>> sortedFriends = FriendSorter.sort(friends, existMap, Friend::getShowName);

        long end = System.currentTimeMillis();
        // 至少等待200ms
        long delay = 200 - (end - start);
        if (delay < 0) {
            delay = 0;
        }
        callback.uiThread(activity -> {
            applyData(existMap, sortedFriends, activity);
        }, delay);
    }

    private void applyData(Map<String, Boolean> existMap, List<SortModel<Friend>> sortedFriends, ShareNewFriendActivity activity) throws Exception {
        sideBar.setExistMap(existMap);
        // The field is replaced so item clicks index the same list the adapter now shows.
        this.sortedFriends = sortedFriends;
        friendAdapter.setData(sortedFriends);
        // Ends the pull-to-refresh indicator, for the first load as well as for later pulls.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_headview_instant_group:
                // 选择群组
                Intent intent = getIntent();
                // The incoming Intent is reused with a new target, so its extras go on to
                // ShareNewGroupActivity.
                intent.setClass(ShareNewFriendActivity.this, ShareNewGroupActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageSent(int success, String packetId) {
        // Results without a packetId are dropped, without even the UI refresh broadcast.
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        // 刷新界面
        BroadcastSender.sendUiUpdate(context);
        // Only the packetId set in the latest send shows success. Failures close the progress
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
}
