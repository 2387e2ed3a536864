/*
 * Opens the recent-chats share screen with text or file intents built by ShareSupport, picks a row
 * and, after success, checks the message stored for that chat. It also covers the side entries,
 * listener cleanup and the failure path. Rows are found by name because their order is not fixed.
 * kept reads the stored message for a full chat address, with 300001 stored under muc.localhost.
 */
package com.sk.weichat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.systemshare.ShareLifeCircleProxyActivity;
import com.sk.weichat.ui.systemshare.ShareNearChatFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// A share goes to a recent chat and shows success once the chat server confirmed it.
@RunWith(RobolectricTestRunner.class)
public class ShareNearChatFriendTest extends ShareSupport {

    @Test
    public void textToRecentFriendAndFileToRecentGroup() throws Exception {
        loginUser();
        friend("10001", "客服助手", 0, true);
        friend("200001", "张三", 0, true);
        // 300001, added with 1 as the third argument, is stored under the muc address below. The
        // last argument decides whether a recent chat exists.
        friend("300001", "同事群", 1, true);
        friend("200002", "没聊过", 0, false);

        ShareNearChatFriendActivity activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        ListView list = activity.findViewById(R.id.lv_recently_message);
        assertEquals(2, list.getAdapter().getCount()); // helper left out, no chat with 200002 yet
        sendTo(list, indexOf(list, "张三"));
        // Success shows only after the chat server confirms, so the stored message is read
        // afterwards.
        waitForSuccess(activity);
        ChatMessage sent = kept("200001@localhost");
        assertEquals("分享一段话", sent.getContent());
        assertEquals(me, sent.getFromUserId());

        activity = open(ShareNearChatFriendActivity.class, fileShare(".pdf", "application/pdf"));
        list = activity.findViewById(R.id.lv_recently_message);
        sendTo(list, indexOf(list, "同事群"));
        waitForSuccess(activity);
        sent = kept("300001@muc.localhost");
        // A file share is sent as type 9, and its content is the uploaded file's path on the
        // server.
        assertEquals(9, sent.getType());
        assertTrue(sent.getContent().contains("/upload/files/"));
    }

    @Test
    public void newChatAndLifeCircleEntriesPassTheShareOn() throws Exception {
        loginUser();
        ShareNearChatFriendActivity activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        activity.findViewById(R.id.tv_create_newmessage).performClick();
        // The new-chat entry forwards the original share text in EXTRA_TEXT.
        Intent next = next(activity);
        assertEquals(ShareNewFriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("分享一段话", next.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.tv_send_life_circle).performClick();
        assertEquals(ShareLifeCircleProxyActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void closedScreenStopsListening() throws Exception {
        loginUser();
        // listensAfterClose reports whether the closed screen still receives events; it must be
        // false.
        assertFalse(listensAfterClose(ShareNearChatFriendActivity.class));
    }

    @Test
    public void failedSendClosesTheFrame() throws Exception {
        server.config.put("xmppPort", 1); // no chat server there
        loginUser();
        friend("200001", "张三", 0, true);
        ShareNearChatFriendActivity activity = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        sendTo(activity.findViewById(R.id.lv_recently_message), 0);
        // The sending frame disappears once the connection fails, and then the network error toast
        // is shown.
        waitFor(() -> frameText() == null);
        assertEquals(activity.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a fresh view for each row and compares its name. Fails the test with AssertionError
     * when no row matches.
     */
    static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView nameView = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_recently_contacts_name);
            if (name.equals(nameView.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
