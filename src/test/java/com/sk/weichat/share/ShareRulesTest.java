/*
 * Checks the guards the share screens apply before sending. A missing or conflicting login sends
 * the user to the splash screen, and muted, kicked, disbanded or disabled groups show a tip
 * instead of sending. A failed upload still leaves the message saved locally, and the success
 * frame answers only the newest packet id. Each test sets up state through ShareSupport, opens
 * screens with share intents and follows the intents they start.
 */
package com.sk.weichat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.ui.SplashActivity;
import com.sk.weichat.ui.systemshare.ShareNearChatFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewGroupActivity;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The rules the share screens rest on.
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest extends ShareSupport {

    @Test
    public void notLoggedInOrLoginConflictGoesToSplash() throws Exception {
        // loginUser has not run yet, so the screen opens with no session and is expected to
        // redirect and finish at once.
        ShareNearChatFriendActivity activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        assertEquals(SplashActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        loginUser();
        // Setting the login_conflict preference after a real login must redirect just as having no
        // login does.
        PreferenceUtil.putBoolean(MyApplication.getContext(), "login_conflict", true);
        activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        assertEquals(SplashActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mutedKickedDisbandedAndDisabledGroupsAreRefused() throws Exception {
        loginUser();
        String[] names = {"禁言群", "被踢群", "解散群", "停用群"};
        for (int i = 0; i < 4; i++) {
            // Ids run from 300000 to 300003 and each is a recent chat; index i is also the
            // groupStatus set here and the index assertRefused uses for the tip and group id.
            Friend group = friend("30000" + i, names[i], 1, true);
            // Only group 0 gets a talk time one minute ahead of now, in seconds; the others get 0.
            // The names and tips arrays follow the same index.
            group.setRoomTalkTime(i == 0 ? System.currentTimeMillis() / 1000 + 60 : 0);
            group.setGroupStatus(i);
            saveFriend(me, group);
        }
        ShareNearChatFriendActivity near = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        ListView list = near.findViewById(R.id.lv_recently_message);
        for (int i = 0; i < 4; i++) {
            // Rows are found by name, so the test does not depend on the recent list's order.
            sendTo(list, ShareNearChatFriendTest.indexOf(list, names[i]));
            assertRefused(near, i);
        }
        near.findViewById(R.id.tv_create_newmessage).performClick();
        ShareNewFriendActivity friends = open(ShareNewFriendActivity.class, next(near));
        friends.findViewById(R.id.rl_headview_instant_group).performClick();
        ShareNewGroupActivity groups = open(ShareNewGroupActivity.class, next(friends));
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // All four groups still appear in the picker, so the refusal happens at send time, not by
        // hiding rows.
        waitForRows(groupList, 4);
        for (int i = 0; i < 4; i++) {
            // Scans the rows for the name because the picker sorts by letter, so row order differs
            // from save order.
            for (int row = 0; row < 4; row++) {
                if (ShareNewFriendTest.name(groupList, row).equals(names[i])) {
                    sendTo(groupList, row);
                }
            }
            assertRefused(groups, i);
        }
    }

    /**
     * status picks both the expected tip and the group id 30000 plus status, so callers must pass
     * the index the group was saved under.
     */
    private void assertRefused(Activity activity, int status) {
        int[] tips = {R.string.tip_forward_ban, R.string.tip_forward_kick, R.string.tip_forward_disbanded, R.string.tip_group_disable_by_service};
        assertEquals(activity.getString(tips[status]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the alert is dismissed, the latest dialog must still be an AlertDialog, which
        // shows that no progress frame opened for a refused send.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog); // no progress frame
        assertTrue(server.chat.kept("30000" + status + "@muc.localhost").isEmpty());
    }

    @Test
    public void uploadFailureKeepsTheSavedMessage() throws Exception {
        // Points uploads at upload/nowhere under the API URL, so the file upload is expected to
        // fail.
        server.config.put("uploadUrl", server.config.get("apiUrl") + "upload/nowhere");
        loginUser();
        friend("200001", "张三", 0, false);
        ShareNearChatFriendActivity near = open(ShareNearChatFriendActivity.class, fileShare(".png", "image/png"));
        // The friend was not stored as a recent chat, so a file share starts with an empty recent
        // list.
        assertEquals(0, ((ListView) near.findViewById(R.id.lv_recently_message)).getAdapter().getCount());
        near.findViewById(R.id.tv_create_newmessage).performClick();
        ShareNewFriendActivity activity = open(ShareNewFriendActivity.class, next(near));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(list, 2);
        sendTo(list, 1);
        waitFor(() -> activity.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The progress frame is closed after the failure, and nothing reached the chat server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.chat.kept("200001@localhost").isEmpty());
        // the message stayed saved: 张三 is now a recent chat
        near = open(ShareNearChatFriendActivity.class, fileShare(".png", "image/png"));
        // Index 0: the saved but unsent message made that friend the first recent chat.
        assertEquals(0, ShareNearChatFriendTest.indexOf(near.findViewById(R.id.lv_recently_message), "张三"));
    }

    @Test
    public void successShowsOnlyForTheLatestPacketId() throws Exception {
        loginUser();
        // Both friends are recent chats, so both can be picked straight from the recent list.
        friend("200001", "张三", 0, true);
        friend("200002", "李四", 0, true);
        ShareNearChatFriendActivity activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        ListView list = activity.findViewById(R.id.lv_recently_message);
        sendTo(list, ShareNearChatFriendTest.indexOf(list, "张三"));
        waitForSuccess(activity);
        // Packet id of the first, already confirmed message, replayed below as a late
        // confirmation.
        String first = kept("200001@localhost").getPacketId();

        sendTo(list, ShareNearChatFriendTest.indexOf(list, "李四"));
        activity.onMessageSent(1, first); // the earlier message's confirmation, heard again
        // A confirmation for an older packet id must not switch the frame to success while the
        // second send is pending.
        assertNotEquals(activity.getString(R.string.send_success), frameText());
        waitForSuccess(activity);
        // The second send carried a new packet id, distinct from the one replayed above.
        assertNotEquals(first, kept("200002@localhost").getPacketId());
    }
}
