/*
 * Drives a text share from the recent-chat screen through the friend picker into the group picker.
 * It checks that the group rows come sorted and that the picked group's queue on the chat server
 * holds the shared text. Each screen is opened from the intent the previous one started, so the
 * taps must happen in this order.
 */
package com.sk.weichat.share;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.systemshare.ShareNearChatFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The group picker lists the groups by letter and sends the share to the picked group.
@RunWith(RobolectricTestRunner.class)
public class ShareNewGroupTest extends ShareSupport {

    @Test
    public void groupsByLetterAndSendToGroup() throws Exception {
        loginUser();
        // Two rows with roomFlag 1 and one with 0, none stored as recent chats; only the two
        // flagged rows are expected in the group list.
        friend("300001", "项目群", 1, false);
        friend("300002", "家人群", 1, false);
        friend("200001", "张三", 0, false);
        ShareNearChatFriendActivity near = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        near.findViewById(R.id.tv_create_newmessage).performClick();
        ShareNewFriendActivity friends = open(ShareNewFriendActivity.class, next(near));
        friends.findViewById(R.id.rl_headview_instant_group).performClick();
        ShareNewGroupActivity activity = open(ShareNewGroupActivity.class, next(friends));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The expected order puts 家人群 ahead of 项目群 although 项目群 was stored first, so the list is
        // ordered by letter rather than by insert order.
        waitForRows(list, 2);
        assertEquals("家人群", ShareNewFriendTest.name(list, 0));
        assertEquals("项目群", ShareNewFriendTest.name(list, 1));

        // Row 1 is 项目群, stored as 300001, which gives the group JID read below.
        sendTo(list, 1);
        waitForSuccess(activity);
        // kept waits until the server holds a message for that JID and returns the newest one.
        ChatMessage sent = kept("300001@muc.localhost");
        assertEquals("分享一段话", sent.getContent());
    }
}
