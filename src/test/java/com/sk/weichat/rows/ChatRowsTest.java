/*
 * Builds chat rows through ChatRows.create for messages of several types, then checks their text,
 * colours, spans, click hand-offs and started screens inside a Robolectric activity. Every row is
 * made for the fixed pair ME and PEER and reports its callbacks into the shared calls list, so
 * asserts compare calls.toString() with the clicks made in one test. ChatRows.bind rebinds an
 * existing row, which shows that nothing of the earlier message survives. Tests that touch
 * transfers, friends or the message table use login, server, saveFriend and waitFor from
 * TestSupport.
 */
package com.sk.weichat.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.pay.TransferMoneyDetailActivity;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.SecretKeyUtil;
import com.sk.weichat.view.chatHolder.ChatRows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Chat rows made by the factory from messages, as the chat list shows them.
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest extends TestSupport {
    /**
     * The fixed local user and chat partner. msg picks the recipient from these: a message from
     * PEER goes to ME, and any other sender goes to PEER.
     */
    private static final String ME = "me1";
    private static final String PEER = "peer1";
    private AppCompatActivity host;
    /**
     * Sink for the row callbacks. JUnit makes a new instance per test, so the list starts empty,
     * and its toString order is the click order, e.g. [text:..., textLong:..., long:...].
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A fully set-up activity gives rows a themed context, and shadowOf(host) can then capture
        // the activities they start.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The packet id comes from the content hash, so two messages with equal content share a packet
     * id. The send time is fixed, and the encrypted-reply test relies on it when it derives the
     * key from time plus packet id.
     */
    private static ChatMessage msg(int type, String from, String content) {
        ChatMessage m = new ChatMessage();
        m.setType(type);
        m.setFromUserId(from);
        m.setToUserId(PEER.equals(from) ? ME : PEER);
        m.setFromUserName("用户" + from);
        m.setContent(content);
        m.setPacketId("pk" + content.hashCode());
        m.setTimeSend(1_700_000_000_000L);
        return m;
    }

    private View row(ChatMessage m) {
        return ChatRows.create(host, m, ME, PEER, calls);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private int color(int res) {
        return host.getColor(res);
    }

    /**
     * Pops the oldest started intent, so each call consumes one launch, in order.
     */
    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void textWithLinkEmojiAndSizeHandsClicksOn() {
        // Font size setting 2 should give an 18sp text size; the check below multiplies 18 by
        // scaledDensity.
        PreferenceUtil.putInt(host, "font_size", 2);
        View row = row(msg(1, PEER, "看 https://example.com [微笑]"));
        TextView tv = row.findViewById(R.id.chat_text);
        // The bracket token in the raw content is replaced by an emoji, and the URL stays as text
        // carrying exactly one URLSpan.
        assertEquals("看 https://example.com \uD83D\uDE0A", tv.getText().toString());
        assertEquals(18f * host.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01f);
        assertEquals(1, ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class).length);
        // Click and long click on the text, and long click on the bubble, each report the raw
        // content rather than the rendered emoji text.
        tv.performClick();
        tv.performLongClick();
        row.findViewById(R.id.chat_warp_view).performLongClick();
        String raw = "看 https://example.com [微笑]";
        assertEquals("[text:" + raw + ", textLong:" + raw + ", long:" + raw + "]", calls.toString());

        ChatMessage burn = msg(1, PEER, "阅后即焚");
        // A read-and-burn message hides its content behind a red placeholder until
        // setSendRead(true). After that, a fresh row shows the text.
        burn.setIsReadDel(true);
        View hidden = row(burn);
        assertEquals("点击查看（阅后即焚）", text(hidden, R.id.chat_text));
        assertEquals(color(R.color.redpacket_bg), color(hidden, R.id.chat_text));
        burn.setSendRead(true);
        assertEquals("阅后即焚", text(row(burn), R.id.chat_text));
    }

    @Test
    public void systemUserBracketLinesAreRowsAndOnlyWholeBracketsClick() {
        // Content from sender 1200 is split per line into rows of l_s. Only a line that is one
        // whole bracket pair is clickable and reports its inner text: 【充值】 fires text:充值, while
        // 【A】【B】 and the plain first line return false from performClick.
        ViewGroup lines = row(msg(1, "1200", "请选择：\n【充值】\n【A】【B】")).findViewById(R.id.l_s);
        assertEquals(3, lines.getChildCount());
        assertEquals("【A】【B】", ((TextView) lines.getChildAt(2)).getText().toString());
        assertTrue(lines.getChildAt(1).performClick());
        assertFalse(lines.getChildAt(2).performClick());
        assertFalse(lines.getChildAt(0).performClick());
        assertEquals("[text:充值]", calls.toString());
        assertEquals(color(R.color.blue), ((TextView) lines.getChildAt(1)).getCurrentTextColor());
        // Rebinding a bracket row to an ordinary message must bring chat_text back and empty l_s;
        // otherwise a recycled row would show stale lines.
        View recycled = row(msg(1, "1200", "【充值】"));
        ChatRows.bind(recycled, msg(1, PEER, "你好"));
        assertEquals("你好", text(recycled, R.id.chat_text));
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.chat_text).getVisibility());
        assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.l_s)).getChildCount());
        // From another sender, or without both brackets, the text stays one text view.
        assertEquals("【充值】", text(row(msg(1, PEER, "【充值】")), R.id.chat_text));
        assertEquals(View.VISIBLE, row(msg(1, "1200", "【充值")).findViewById(R.id.chat_text).getVisibility());

        // System.in and System.out are swapped so that printBracketedInput reads the three fixed
        // lines. Both are restored in finally, so a failure does not leak the streams into other
        // tests.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("a [x] b [y z]\nnone\n[]\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            new com.sk.weichat.view.chatHolder.TextHolder().printBracketedInput();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Each bracketed part becomes its own output line: "a [x] b [y z]" gives x and y z, "none"
        // gives nothing, and "[]" gives an empty line. Carriage returns are stripped so the check
        // holds with either line separator.
        assertEquals("x\ny z\n\n", printed.toString().replace("\r", ""));
    }

    /**
     * A type 12 reply whose object id carries the quoted message as JSON.
     */
    private ChatMessage reply(ChatMessage quoted) {
        ChatMessage m = msg(12, PEER, "回复你");
        m.setObjectId(quoted.toJsonString());
        return m;
    }

    @Test
    public void replyShowsDecryptedQuoteAndHandsReplyClick() throws Exception {
        ChatMessage quoted = msg(1, ME, "x");
        quoted.setIsEncrypt(1);
        // The key comes from the quoted message's send time plus its packet id, the same inputs
        // the row uses when the quote is marked encrypted. The quote therefore renders decrypted,
        // as sender name, colon and plain text.
        quoted.setContent(encrypt("密文原句", SecretKeyUtil.generate(quoted.getTimeSend() + quoted.getPacketId())));
        View row = row(reply(quoted));
        assertEquals("回复你", text(row, R.id.chat_text));
        assertEquals("用户me1: 密文原句", text(row, R.id.chat_text_replay));
        // Tapping the quote reports the reply's own content, not the quoted content.
        row.findViewById(R.id.chat_text_replay).performClick();
        assertEquals("[reply:回复你]", calls.toString());
    }

    @Test
    public void quotedMessageDecryptionRules() throws Exception {
        ChatMessage wrongKey = msg(1, PEER, "x");
        wrongKey.setIsEncrypt(1);
        // With a key derived from other inputs, decryption yields no text, and the quote falls
        // back to the stored Base64 content.
        wrongKey.setContent(encrypt("秘密", SecretKeyUtil.generate("other")));
        assertEquals("用户peer1: " + wrongKey.getContent(), text(row(reply(wrongKey)), R.id.chat_text_replay));
        // A type 12 message without an object id hides the quote view.
        assertEquals(View.GONE, row(msg(12, PEER, "无引用")).findViewById(R.id.chat_text_replay).getVisibility());
    }

    // As CryptoUtil.decrypt reads it: Base64(iv + AES/CBC/PKCS5 bytes); the iv here is zeros.
    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(new byte[16]));
        byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String article(String title, String img, String url) {
        // Builds one article JSON object by concatenation, so titles and urls must not contain
        // quotes. A null img leaves the img key out, which the broken-card case uses.
        return "{\"title\":\"" + title + "\"" + (img == null ? "" : ",\"img\":\"" + img + "\"") + ",\"url\":\"" + url + "\"}";
    }

    @Test
    public void articleCardHeaderListAndLinks() {
        // Three articles: the first becomes the card header, and a bubble click opens its url. The
        // other two fill the list, so adapter index 1 is the third article.
        View row = row(msg(11, PEER, "[" + article("头条", "h.png", "https://a/0") + "," + article("第二篇", "2.png", "https://a/1")
                + "," + article("Third", "3.png", "https://a/2") + "]"));
        assertEquals("头条", text(row, R.id.chat_title));
        ListView list = row.findViewById(R.id.chat_item_content);
        assertEquals(2, list.getAdapter().getCount());
        row.findViewById(R.id.chat_warp_view).performClick();
        assertEquals("https://a/0", next().getStringExtra("url"));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Third", text(second, R.id.textimg_title_tv));
        second.findViewById(R.id.textimg_rootview).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://a/2", web.getStringExtra("url"));

        // When a later article lacks img, the header still shows but the list gets no adapter at
        // all.
        View broken = row(msg(11, PEER, "[" + article("只有头", "h.png", "https://b/0") + "," + article("缺图", null, "https://b/1") + "]"));
        assertEquals("只有头", text(broken, R.id.chat_title));
        assertNull(((ListView) broken.findViewById(R.id.chat_item_content)).getAdapter());
    }

    private ChatMessage transfer(String from, String money, String desc, String id) {
        // A transfer row takes the amount from the content, the description from the file path and
        // the server transfer id from the object id.
        ChatMessage m = msg(13, from, money);
        m.setFilePath(desc);
        m.setObjectId(id);
        return m;
    }

    @Test
    public void transferAmountDescriptionAndDetail() throws Exception {
        String self = login("13700000001", "pw").userId;
        String other = server.addUser("13700000002", "pw", null, "乙").userId;
        // A transfer registered on the test server with status 2, which the detail screen must
        // receive unchanged.
        String id = server.addTransfer(other, self, "88", "", 2);
        View row = ChatRows.create(host, transfer(other, "88", "房租", id), self, other, calls);
        // 88 is shown as 88.00, while 0.5 below stays 0.5; the two asserts pin both formats.
        assertEquals("88.00元", text(row, R.id.chat_text_money));
        assertEquals("房租", text(row, R.id.chat_text_desc));
        row.findViewById(R.id.chat_warp_view).performClick();
        // The detail lookup reaches the server asynchronously, so the test waits until an activity
        // start is queued.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent detail = next();
        assertEquals(TransferMoneyDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject shown = JSON.parseObject(detail.getStringExtra("transfer_detail"));
        assertEquals(id, shown.getString("id"));
        assertEquals(88, shown.getDoubleValue("money"), 0);
        assertEquals(2, shown.getIntValue("status"));

        // An id the server does not know gives a toast instead of the detail screen. A null
        // description on a received transfer falls back to 转账给你.
        View unknown = ChatRows.create(host, transfer(other, "0.5", null, "nope"), self, other, calls);
        assertEquals("0.5元", text(unknown, R.id.chat_text_money));
        assertEquals("转账给你", text(unknown, R.id.chat_text_desc));
        unknown.findViewById(R.id.chat_warp_view).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("转账记录不存在", ShadowToast.getTextOfLatestToast());

        Friend friend = new Friend();
        friend.setUserId(other);
        friend.setNickName("乙");
        friend.setRemarkName("老乙");
        // Once the recipient is saved as a friend, an own transfer with an empty description names
        // them by remark name, not nickname.
        saveFriend(self, friend);
        ChatMessage mine = transfer(self, "12.30", "", id);
        mine.setToUserId(other);
        View own = ChatRows.create(host, mine, self, other, calls);
        assertEquals("转账给老乙", text(own, R.id.chat_text_desc));
        // Rebinding to a recipient who is not a friend leaves the description empty.
        mine.setToUserId("13700000009");
        ChatRows.bind(own, mine);
        assertEquals("", text(own, R.id.chat_text_desc));
    }

    @Test
    public void shakePlaysOnceAndMarksRead() {
        ChatMessage shake = msg(14, PEER, "shake");
        // The message is saved first so that the row's read mark reaches the message table; the
        // query at the end checks this.
        ChatMessageDao.getInstance().saveMessage(ME, PEER, shake);
        // The first row for an unplayed shake starts the animation and flags the message
        // downloaded. A second row for the same message therefore does not play it.
        AnimationDrawable first = (AnimationDrawable) ((ImageView) row(shake).findViewById(R.id.chat_image)).getBackground();
        assertTrue(first.isRunning());
        assertTrue(shake.isDownload());
        AnimationDrawable again = (AnimationDrawable) ((ImageView) row(shake).findViewById(R.id.chat_image)).getBackground();
        assertFalse(again.isRunning());
        // The stored JSON is parsed back to confirm that send-read was persisted, not only set on
        // the object.
        try (android.database.Cursor cursor = com.sk.weichat.db.SQLiteHelper.getDatabase().rawQuery(
                "SELECT data FROM chat_message WHERE packet_id = ?", new String[]{shake.getPacketId()})) {
            assertTrue(cursor.moveToFirst());
            assertTrue(new ChatMessage(cursor.getString(0)).isSendRead());
        }
    }

    @Test
    public void systemMessageActionColourAndExtraText() {
        ChatMessage red = msg(10, PEER, "张三领取了你的");
        // With file size 83, the row appends 红包 to the content and colours it from offset 7, the
        // length of the original content. The rest keeps the system text colour.
        red.setFileSize(83);
        View row = row(red);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.chat_content_tv)).getText();
        assertEquals("张三领取了你的红包", text.toString());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(7, text.getSpanStart(span));
        assertEquals(0xFFEB9F4F, span.getForegroundColor());
        assertEquals(color(R.color.system_default_text_color), color(row, R.id.chat_content_tv));
        // setExtraText appends the given text in parentheses after the built sentence.
        ChatRows.setExtraText(row, "abc");
        assertEquals("张三领取了你的红包(abc)", text(row, R.id.chat_content_tv));

        Friend friend = new Friend();
        friend.setUserId(PEER);
        // A friend record with status 2 for the sender turns the invite into a black 去确认 prompt.
        // Once the message is flagged downloaded, a new row shows 已确认 instead.
        friend.setStatus(2);
        saveFriend(ME, friend);
        ChatMessage invite = msg(10, PEER, "邀请入群，");
        View confirm = row(invite);
        assertEquals("邀请入群，去确认", text(confirm, R.id.chat_content_tv));
        assertEquals(color(R.color.app_black), color(confirm, R.id.chat_content_tv));
        invite.setDownload(true);
        assertEquals("邀请入群，已确认", text(row(invite), R.id.chat_content_tv));
    }

    @Test
    public void chatKeyRequestSentByOthersOnly() {
        // Tapping a key request from ME only shows a toast.
        TextView own = row(msg(15, ME, "k1")).findViewById(R.id.tv_bottom);
        own.performClick();
        assertEquals("不能给自己发送群聊密钥", ShadowToast.getTextOfLatestToast());

        ChatMessage request = msg(15, PEER, "k2");
        View row = row(request);
        assertEquals("用户peer1 请求获取群聊密钥", text(row, R.id.request_tv));
        // Handling a peer's request sets file size to 2. A new row for the same message is then
        // grey and has no click listener, so it cannot be handled twice.
        row.findViewById(R.id.tv_bottom).performClick();
        assertEquals(2, request.getFileSize());
        TextView handled = row(request).findViewById(R.id.tv_bottom);
        assertEquals(color(R.color.Grey_500), handled.getCurrentTextColor());
        assertFalse(handled.hasOnClickListeners());

        Friend group = new Friend();
        group.setUserId(PEER);
        // A saved record for PEER with the lost-chat-key flag blocks the send: a toast appears and
        // file size stays 0.
        group.setIsLostChatKeyGroup(1);
        saveFriend(ME, group);
        ChatMessage lost = msg(15, PEER, "k3");
        row(lost).findViewById(R.id.tv_bottom).performClick();
        assertEquals("你的群聊密钥已丢失，无法发送", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lost.getFileSize());
    }
}
