/*
 * Starts the group screens straight from intents and uses them as a user would: the notice editor,
 * red-packet type setting, red-packet allow list, member picker and read list. start sets the
 * target class on each intent, so tests only fill extras. Server-backed screens read from the stub
 * API server, while the member picker and read list read rows written locally with saveRoomMember
 * and ChatMessageDao. Checks look at result codes and extras, toasts and the rows shown after a
 * forced layout.
 */
package com.sk.weichat.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.message.multi.ProclamationActivity;
import com.sk.weichat.ui.message.multi.RedPacketPermissActivity;
import com.sk.weichat.ui.message.multi.RoomMoneyManagerActivity;
import com.sk.weichat.ui.message.multi.RoomReadListActivity;
import com.sk.weichat.ui.message.multi.SelectRoomMenActivity;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

// The group screens, started and used as a user would.
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends TestSupport {
    /**
     * One room id is used for both server data and local rows.
     */
    private static final String ROOM = "room1";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String repeat(int n) {
        // n NUL chars are replaced one for one, so repeat(3) gives three copies of the character;
        // used to test the 600 limit.
        return new String(new char[n]).replace('\0', '公');
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component already on the intent with the class being built.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private ProclamationActivity notice(String id, String old) {
        // A null noticeId means a new notice is being written.
        return start(ProclamationActivity.class, new Intent().putExtra("noticeId", id).putExtra("noticeText", old));
    }

    private ProclamationActivity publish(ProclamationActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_proclamation)).setText(text);
        a.findViewById(R.id.tv_title_right).performClick();
        return a;
    }

    @Test
    public void editedNoticeReturnsItsId() throws Exception {
        login("13900000001", "pw");
        ProclamationActivity a = notice("n7", "旧公告");
        assertEquals("旧公告", text(a, R.id.et_proclamation));
        publish(a, "新公告 new");
        Intent result = shadowOf(a).getResultIntent();
        // An edited notice finishes with code 2071 and returns its id; a new one returns
        // RESULT_OK.
        assertEquals(2071, shadowOf(a).getResultCode());
        assertEquals("n7", result.getStringExtra("noticeId"));
        assertEquals("新公告 new", result.getStringExtra("proclamation"));
    }

    @Test
    public void noticeLengthEmptyAndNewNoticeResult() throws Exception {
        login("13900000001", "pw");
        // 601 characters are refused with a toast and the screen stays open. An empty text is
        // refused too, and exactly 600 is accepted, so the limit includes 600.
        ProclamationActivity a = publish(notice(null, null), repeat(601));
        assertEquals("最多输入600个字", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        publish(a, "");
        assertEquals("公告不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        publish(a, repeat(600));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(600, result.getStringExtra("proclamation").length());
        assertNull(result.getStringExtra("noticeId"));
    }

    @Test
    public void moneyTypeIsPreselectedAndPosted() throws Exception {
        ApiServer.Account me = login("13900000001", "pw");
        server.addRoomMember(ROOM, me.userId, "群主", 1);
        RoomMoneyManagerActivity a = start(RoomMoneyManagerActivity.class, new Intent().putExtra("roomId", ROOM)
                .putExtra("type", 0).putExtra("userId", me.userId).putExtra("postion", 3));
        assertTrue(((RadioButton) a.findViewById(R.id.rd_normal)).isChecked());
        a.findViewById(R.id.rd_no).performClick();
        waitFor(a::isFinishing);
        assertEquals(1, server.room(ROOM).redEnvelopesType);
        // Code 2 is returned with the position given and the new type.
        assertEquals(2, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(3, result.getIntExtra("postion", -1));
        assertEquals(1, result.getIntExtra("type", -1));
    }

    @Test
    public void moneyTypeErrorShowsToastAndStays() throws Exception {
        login("13900000001", "pw");
        // type 1 preselects rd_no. The server is stopped before the tap, so the update fails.
        RoomMoneyManagerActivity a = start(RoomMoneyManagerActivity.class, new Intent().putExtra("roomId", ROOM).putExtra("type", 1));
        assertTrue(((RadioButton) a.findViewById(R.id.rd_no)).isChecked());
        server.stop();
        a.findViewById(R.id.rd_normal).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    private List<String> names(RecyclerView rv) {
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives size so rows are created.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            list.add(((TextView) row.findViewById(R.id.user_name_tv)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.roles)).getText());
        }
        return list;
    }

    // The delete item of the row's right swipe menu, or null when it has none.
    private static View deleteItem(RecyclerView rv, int position) {
        // Child 2 of the SwipeMenuLayout is taken as the right menu; an empty menu means no
        // delete.
        ViewGroup menu = (ViewGroup) ((SwipeMenuLayout) rv.getChildAt(position)).getChildAt(2);
        return menu.getChildCount() == 0 ? null : menu.getChildAt(0);
    }

    @Test
    public void allowListAddsAndSwipeDeletes() throws Exception {
        ApiServer.Account me = login("13900000001", "pw");
        server.addRoomMember(ROOM, me.userId, "群主", 1);
        server.addRoomMember(ROOM, "u2", "Alice", 2);
        server.addRoomMember(ROOM, "u3", "张三", 3);
        RedPacketPermissActivity a = start(RedPacketPermissActivity.class,
                new Intent().putExtra("mRoomId", ROOM).putExtra("redpacketVerify", true));
        RecyclerView rv = a.findViewById(R.id.rv);
        // At first only the owner row is listed.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("[群主/群主]", names(rv).toString());
        assertNull("no swipe delete for role 1", deleteItem(rv, 0));

        a.findViewById(R.id.tv_title_right).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectRoomMenActivity.class.getName(), pick.getComponent().getClassName());
        // The picker returns ids joined by commas. The rows then read owner, u2, u3 with role
        // labels, even though the ids came back as u3,u2.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userId", "u3,u2"));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("[群主/群主, Alice/管理员, 张三/普通成员]", names(rv).toString());

        // Deleting row 2 removes u3. The server's allowed list keeps only u2, so the owner row is
        // listed without being in it.
        deleteItem(rv, 2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("[u2]", server.room(ROOM).allowed.toString());

        a.findViewById(R.id.sb_look).performClick();
        // Turning the switch off sets redPacketVerify to 0 on the server and hides both the list
        // and the add button.
        waitFor(() -> server.room(ROOM).redPacketVerify == 0 && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_title_right).getVisibility());
        a.findViewById(R.id.iv_title_left).performClick();
        // Going back returns the current verify flag.
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("redpacketVerify", -1));
    }

    /**
     * The member is written locally for ROOM; the picker reads these rows, not the server.
     */
    private void saveMember(String userId, String nickname, String cardName, int role) {
        RoomMember m = new RoomMember();
        m.setUserId(userId);
        m.setNickname(nickname);
        m.setCardName(cardName);
        m.setRole(role);
        saveRoomMember(ROOM, m);
    }

    private SelectRoomMenActivity selectMembers() throws Exception {
        ApiServer.Account me = login("13900000001", "pw");
        saveMember(me.userId, "我", "我", 1);
        saveMember("u1", "张三", "张三", 2);
        saveMember("u2", "Alice", "alice", 3);
        saveMember("u3", "Bob", "Bob", 3);
        saveMember("u4", "赵四", "赵四", 3);
        saveMember("u5", "小明", "9号", 3);
        saveMember("u6", "Carol", null, 3);
        SelectRoomMenActivity a = start(SelectRoomMenActivity.class, new Intent().putExtra("mRoomId", ROOM));
        ListView list = a.findViewById(R.id.list_view);
        // Seven members are saved but six are listed, because the logged-in user is left out.
        waitFor(() -> list.getAdapter().getCount() == 6);
        return a;
    }

    // Each shown row as "header|title|checked", header empty where hidden.
    private static List<String> rows(ListView list) {
        // populateItems creates the ListView's child views, which do not exist without a layout.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.catagory_title);
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.user_name_tv)).getText() + "|"
                    + ((android.widget.CheckBox) row.findViewById(R.id.check_box)).isChecked());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        shadowOf(list).populateItems();
        // Passes position as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void sortedMembersPickedAndReturned() throws Exception {
        SelectRoomMenActivity a = selectMembers();
        ListView list = a.findViewById(R.id.list_view);
        // Headers come from the card name and the shown title from the nickname. "alice" gives A,
        // Carol has no card name and gets C, and 赵四 shares Z with 张三, so its header is hidden.
        // 小明's card "9号" starts with a digit and lands under #, last.
        assertEquals("[A|Alice|false, B|Bob|false, C|Carol|false, Z|张三|false, |赵四|false, #|小明|false]",
                rows(list).toString());
        tap(list, 4);
        // Tapping 赵四 then Alice returns "u4,u2", in tap order, and the button shows the count.
        tap(list, 0);
        assertEquals("确定(2)", text(a, R.id.ok_btn));
        a.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("u4,u2", shadowOf(a).getResultIntent().getStringExtra("userId"));
    }

    @Test
    public void searchFiltersByCardNameAndKeepsSelection() throws Exception {
        SelectRoomMenActivity a = selectMembers();
        ListView list = a.findViewById(R.id.list_view);
        a.findViewById(R.id.ok_btn).performClick();
        // With nothing selected, OK shows a toast and does not finish.
        assertEquals("请选择要添加的成员", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        EditText search = a.findViewById(R.id.search_et);
        search.setText("张");
        // The search matches the card name and is case sensitive. "A" finds nothing because the
        // card name is "alice", while Carol, with no card name, still matches "Car".
        assertEquals("[Z|张三|false]", rows(list).toString());
        tap(list, 0);
        search.setText("Car");
        assertEquals("[C|Carol|false]", rows(list).toString());
        search.setText("A");
        assertEquals("[]", rows(list).toString());
        search.setText("");
        // A selection made while filtered is kept after the filter is cleared.
        assertEquals("Z|张三|true", rows(list).get(3));
        tap(list, 3);
        // Unticking the last choice puts the button back to its empty label.
        assertEquals("请选择", text(a, R.id.ok_btn));
        android.widget.SectionIndexer indexer = (android.widget.SectionIndexer) list.getAdapter();
        // '#' starts at position 5; a letter with no rows gives -1.
        assertEquals(5, indexer.getPositionForSection('#'));
        assertEquals(-1, indexer.getPositionForSection('Q'));
    }

    /**
     * A read receipt: its content is the packetId that was read, and its own packetId is made
     * unique from reader and time.
     */
    private static void saveRead(String owner, String reader, String name, String packetId, long time) {
        ChatMessage m = new ChatMessage();
        m.setType(ChatMessageDao.TYPE_READ);
        m.setPacketId(reader + "-" + time);
        m.setContent(packetId);
        m.setFromUserId(reader);
        m.setFromUserName(name);
        m.setTimeSend(time);
        m.setGroup(true);
        ChatMessageDao.getInstance().saveMessage(owner, ROOM, m);
    }

    @Test
    public void readListShowsReadersByPage() throws Exception {
        ApiServer.Account me = login("13900000001", "pw");
        long t0 = 1_700_000_000_000L;
        // 25 readers one second apart, so reader i read at t0 + i * 1000.
        for (int i = 0; i < 25; i++) {
            saveRead(me.userId, "r" + i, "读者" + i, "p1", t0 + i * 1000);
        }
        // A receipt for another packet and one stored under another owner are both left out, so p1
        // shows 25 readers.
        saveRead(me.userId, "x", "Other", "p2", t0);
        saveRead("someoneElse", "y", "Else", "p1", t0);
        RoomReadListActivity a = start(RoomReadListActivity.class, new Intent().putExtra("packetId", "p1").putExtra("roomId", ROOM));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The first page holds 20 readers, oldest first.
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        View first = rv.getChildAt(0);
        assertEquals("读者0", ((TextView) first.findViewById(R.id.nick_name_tv)).getText().toString());
        assertEquals("阅读时间：" + com.sk.weichat.util.TimeSyncUtil.formatDateTime(t0),
                ((TextView) first.findViewById(R.id.content_tv)).getText().toString());
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Load more runs on the main looper; letting one second pass brings in the last 5.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(25, rv.getAdapter().getItemCount());
        // A taller layout so that all 25 rows have views.
        rv.layout(0, 0, 480, 8000);
        assertEquals("读者24", ((TextView) rv.getChildAt(24).findViewById(R.id.nick_name_tv)).getText().toString());
    }
}
