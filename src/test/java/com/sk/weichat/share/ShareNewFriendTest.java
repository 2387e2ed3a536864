/*
 * Reaches the new-chat share screen through the recent-chats screen's entry, waits for its
 * pull-to-refresh friend list sorted by letter, then checks the order, a side-bar jump, the group
 * entry and a send. Position 0 of the list is a header, so friend rows start at 1.
 */
package com.sk.weichat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.sortlist.SortModel;
import com.sk.weichat.ui.systemshare.ShareNearChatFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewFriendActivity;
import com.sk.weichat.ui.systemshare.ShareNewGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// New chat lists the friends by letter, the side bar jumps to a letter, a pick sends the share.
@RunWith(RobolectricTestRunner.class)
public class ShareNewFriendTest extends ShareSupport {

    @Test
    public void friendsByLetterSideBarAndSend() throws Exception {
        loginUser();
        for (char c = 'Z'; c >= 'A'; c--) {
            // Friends are added from Z down to A, so the sorted order cannot come from insertion
            // order. Ids are 2000 plus the char code, e.g. 200065 for A.
            friend("2000" + (int) c, c + "友", 0, false);
        }
        friend("200100", "李四", 0, false);
        ShareNearChatFriendActivity near = open(ShareNearChatFriendActivity.class, textShare("分享一段话"));
        near.findViewById(R.id.tv_create_newmessage).performClick();
        ShareNewFriendActivity activity = open(ShareNewFriendActivity.class, next(near));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(list, 28); // header + 27 friends
        // With the header at 0, the nth letter of the alphabet sits at position n up to K. 李四
        // joins the L rows, which moves M to 14.
        assertEquals("A友", name(list, 1));
        assertEquals("Z友", name(list, 27));
        assertEquals("K友", name(list, 11));
        assertEquals("M友", name(list, 14)); // 李四 among the L rows
        // 李四 and L友 both sort under L, and their order is not asserted, so the test takes
        // whichever of 12 and 13 holds 李四.
        int lisi = name(list, 12).equals("李四") ? 12 : 13;

        View sideBar = activity.findViewById(R.id.sidebar);
        // The bar is read as 27 equal bands. W is band 22 counting from A, and y hits its middle,
        // e.g. for a 540 px bar, 540 × 22.5 / 27 = 450.
        float y = sideBar.getHeight() * ('W' - 'A' + 0.5f) / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // Running pending main-looper tasks lets the jump's scroll finish before the first visible
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("W友", name(list, list.getFirstVisiblePosition()));

        activity.findViewById(R.id.rl_headview_instant_group).performClick();
        assertEquals(ShareNewGroupActivity.class.getName(), next(activity).getComponent().getClassName());

        sendTo(list, lisi);
        waitForSuccess(activity);
        assertEquals("分享一段话", kept("200100@localhost").getContent());
    }

    @Test
    public void closedScreenStopsListening() throws Exception {
        loginUser();
        assertFalse(listensAfterClose(ShareNewFriendActivity.class));
    }

    @SuppressWarnings("unchecked")
    static String name(ListView list, int position) {
        // Adapter items are SortModel wrappers; the shown name comes from the wrapped friend.
        return ((SortModel<Friend>) list.getItemAtPosition(position)).getBean().getShowName();
    }
}
